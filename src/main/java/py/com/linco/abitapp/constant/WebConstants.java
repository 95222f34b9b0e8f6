/*
 * Defines how the app addresses its backend and which names it uses in that exchange. Media
 * prefixes are absolute and end in a slash, so appending a stored file name to one gives a full
 * file address. Every URL_ constant is the private ENDPOINT_URL followed by a service name, a path
 * with no leading slash that sits relative to BASE_URL. The remaining strings name request
 * parameters and response fields, and SUCCESS and FAIL give the numeric status values.
 */
package py.com.linco.abitapp.constant;

public class WebConstants {
    /**
     * The string ends in the query prefix, so whatever follows becomes the Service parameter's
     * value; for example URL_LOGOUT comes out as Services_multi_language.php?Service=Logout.
     */
    private static final String ENDPOINT_URL = "Services_multi_language.php?Service=";
    /**
     * The trailing slash is part of each prefix, so callers append only the file name; adding
     * another slash would double it.
     */
    public static final String AREA_ICONS_URL = "https://admin.condo-app.example/uploads/area_attachments/";
    public static final String POST_IMAGE_URL = "https://admin.condo-app.example/uploads/post_images/";
    public static final String POST_VIDEO_URL = "https://admin.condo-app.example/uploads/post_video/";
    public static final String POST_VIDEO_IMAGE_URL = "https://admin.condo-app.example/uploads/post_video_thumbnail/";
    public static final String PDF_URL = "https://admin.condo-app.example/uploads/Information_media/";

    public static final String EXPENSE_URL = "https://admin.condo-app.example/uploads/expense_attachments/";

    public static final String MEDIA_BASE_URL = "https://admin.condo-app.example/";
    public static final String SERVER_URL = "https://api.condo-app.example/";
    /**
     * Alias of SERVER_URL; its trailing slash lets each relative URL_ path be appended or resolved
     * beneath it without dropping the last path segment.
     */
    public static final String BASE_URL = SERVER_URL ;


    //response keys
    public static final String RESPONSE_STATUS = "status";
    /**
     * Keys read from the server's response, which can share text with parameter keys below, such
     * as request_id and sms_code, without conflict since they apply to different directions.
     */
    public static final String RESPONSE_SMS_CODE = "sms_code";
    public static final String RESPONSE_OTP = "verify_otp";
    public static final String RESPONSE_USER = "user";
    public static final String RESPONSE_REQUEST_ID = "request_id";
    public static final String RESPONSE_PROPERTIES = "property";
    public static final String RESPONSE_INFO = "information";
    public static final String RESPONSE_DATA = "data";
    public static final String RESPONSE_PINNED = "pinned_info";
    public static final String RESPONSE_BOOKING_LIST = "booking_list";
    public static final String RESPONSE_BOOKING_CONFIG = "booking_config";
    public static final String RESPONSE_BOOKING_AREA = "booking_area";
    public static final String RESPONSE_STATEMENT = "statement";
    public static final String RESPONSE_BOOKING_STATMENT = "booking_statement";
    public static final String RESPONSE_STATMENT_COLLECTION = "statement_collection";
    public static final String RESPONSE_ACCOUNT = "account";
    public static final String RESPONSE_POST = "posts";
    public static final String RESPONSE_MESSAGE = "message";
    public static final String RESPONSE_BUDGET = "budget";
    public static final String RESPONSE_SALE = "sales";
    public static final String RESPONSE_EXPENSE = "expense";
    public static final String RESPONSE_COLLECTION = "collection";


    //param keys
    public static final String USER_ID = "user_id";
    public static final String PARAM_PHONE_NUMBER = "phone_number";
    public static final String COUNTRY_CODE = "country_code";
    public static final String PARAM_SMS_CODE = "sms_code";
    public static final String PARAM_REQUEST_ID = "request_id";
    public static final String MANAGER_ID = "manager_id";

    public static final String PARAM_DEVICE_TOKEN = "device_token";
    public static final String PARAM_DEVICE_TYPE = "device_type";

    public static final String SEARCH_TEXT = "search_text";
    public static final String IS_LIKED = "is_liked";
    public static final String POST_ID = "post_id";
    public static final String IS_INAPPROPRIATED = "is_inappropriated";
    public static final String PROPERTY_ID = "property_id";
    public static final String LOCATION_ID = "location_id";
    public static final String BOOKING_DATE = "booking_date";
    public static final String BOOKING_OUT_TIME = "out_time";
    public static final String BOOKING_IN_TIME = "in_time";
    public static final String BOOKING_ID = "booking_id";
    public static final String BOOKING_FEE = "booking_fee";

    public static final String AREA_NAME = "area_name";
    public static final String USER_LANGUAGE = "user_language";
    public static final String REPORT_TYPE = "report_type";
    public static final String REPORT_DATE = "report_date";
    /**
     * USER_ROAL and USER_ROLE hold the same string, so either sends the identical user_role
     * parameter.
     */
    public static final String USER_ROAL = "user_role";
    public static final String USER_ROLE = "user_role";

    public static final String POST_DESCRIPTION = "post_desc";
    public static final String POST_TYPE = "type";
    /**
     * The trailing [] follows the PHP form convention, under which several parts sent under this
     * one name arrive at the script as an array, allowing more than one media file per post.
     */
    public static final String POST_MEDIA = "post_media[]";
    /**
     * Same text as RESPONSE_STATUS; this one names an outgoing post field, the other a field read
     * back.
     */
    public static final String POST_STATUS = "status";
    public static final String POSTPRIVATE = "is_private";
    public static final String REMOVAL_ID = "removal_id";

    /**
     * Only 1 and 0 are named; a status holding any other number equals neither constant.
     */
    public static final int SUCCESS = 1;
    public static final int FAIL = 0;

    /**
     * ENDPOINT_URL is a compile-time constant, so each of these concatenations is too and javac
     * inlines the result into calling classes; changing ENDPOINT_URL needs those callers
     * recompiled.
     */
    public static final String URL_LIKE_POST =  ENDPOINT_URL+ "addPostLike";
    public static final String URL_INAPPROPRIATE_POST =  ENDPOINT_URL + "markPostasInAppropriate";
    public static final String URL_LOGIN =  ENDPOINT_URL + "LoginWithTwilio";
    public static final String URL_VERIFY_OTP =  ENDPOINT_URL + "VerifyOTPWithTwilio";
    public static final String URL_UPDATE_DT =  ENDPOINT_URL + "updateDeviceTokenForAndroid";
    public static final String URL_GET_INFORMATION =  ENDPOINT_URL + "getAllInformations";
    public static final String URL_GET_ALL_POST_BY_TYPE =  ENDPOINT_URL + "getAllPostByType";
    public static final String URL_GET_BUDGET_REPORT =  ENDPOINT_URL + "getBudgetRecords";
    public static final String URL_GET_EXPENSE_REPORT =  ENDPOINT_URL + "getExpenseRecords";
    public static final String URL_GET_SALE_REPORT =  ENDPOINT_URL + "getSalesRecords";
    public static final String URL_GET_COLLECTION_REPORT =  ENDPOINT_URL + "getCollectionRecords";
    /**
     * Month and year statements use separate services; this is the month variant and
     * URL_GET_STATEMENT_YEAR_REPORT the year one.
     */
    public static final String URL_GET_STATEMENT_MONTH_REPORT =  ENDPOINT_URL + "getAccountStatement";
    public static final String URL_LOGOUT =  ENDPOINT_URL + "Logout";
    public static final String URL_ADD_NEW_POST =  ENDPOINT_URL + "addNewPost";
    public static final String URL_GET_USER_DETAIL =  ENDPOINT_URL + "getUserDetails";
    public static final String URL_DELETE_POST =  ENDPOINT_URL + "deletePost";
    public static final String URL_EDIT_POST =  ENDPOINT_URL + "editPost";
    public static final String URL_GET_PROFILE_STATEMENT =  ENDPOINT_URL + "getUserStatementForSelectedProperty";
    public static final String URL_GET_BOOKINGLIST =  ENDPOINT_URL + "getBookingList";
    public static final String URL_ADD_BOOKING =  ENDPOINT_URL + "addBookingWithArea";
    public static final String URL_GET_AREA_LIST =  ENDPOINT_URL + "getAreaList";
    public static final String URL_EDIT_BOOKING =  ENDPOINT_URL + "editBookingForArea";
    public static final String URL_DELETE_BOOKING =  ENDPOINT_URL +"deleteBooking";
    public static final String URL_GET_PROPERTIES =  ENDPOINT_URL + "getAllPropertiesForAllLocations";
    public static final String URL_EDIT_PROFILE =  ENDPOINT_URL + "editProfile";
    public static final String URL_GET_STATEMENT_YEAR_REPORT =  ENDPOINT_URL + "getAccountStatementForYear";
    public static final String URL_STATEMENT_OF_ACCOUNT_REPORTS =  ENDPOINT_URL + "getAccountStatementofAllProperties";
    /**
     * Like every URL_ entry this is only a relative path; it needs BASE_URL in front before a
     * request can reach the server.
     */
    public static final String URL_SEARCH_INFORMATION =  ENDPOINT_URL + "searchInformation";

}
