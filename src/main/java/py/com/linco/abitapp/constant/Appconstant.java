/*
 * Collects app-wide constants in one place: keys for intent extras and stored preferences, date
 * patterns, request codes, report indices and small value groups. The nested annotation types
 * carry no behavior. Their fields are implicitly public static final, so they act as named groups
 * of constants such as Language.SPANISH or AdapterViewType.Empty.
 */
package py.com.linco.abitapp.constant;

public class Appconstant {

    public static final String SUPPORT_LINK =  "https://www.condo-app.example/contactenos.html";
    public static final String TERMS_CONDITION =  "https://www.condo-app.example/terminos-de-uso.html";

    /**
     * Server timestamps follow the first pattern and the second renders them for display, where
     * MMM gives a month abbreviation that depends on the formatter's locale.
     */
    public static final String DATE_FORMATE_OF_SERVER = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMATE_OF_POST = "dd MMM,yyyy HH:mm:ss";

    public static final String DEVICE_TYPE = "android";
    public static final String PDF_LINK = "pdf_link";
    public static final String NAVIGATE_TAB = "tab_index";
    public static final String folderName = "ImagesAndVideo";
    public static final String INTENT_POST_OBJ = "post_obj";
    public static final String INTENT_PINNED_OBJ = "pinned_obj";

    public static final String NOTIFICATION_TYPE = "type";
    public static final String CURRENCY = "currency";

    public static final String PREF_KEY_TOKEN = "device_token";
    public static final String PREF_LOCATION_ID = "location_id";
    public static final String PREF_PROPERTY_ID = "property_id";
    public static final String INTENT_IS_PINNED = "is_pinned";

    public static final String INTENT_WEB_PAGE = "web_page";
    public static final String INTENT_WEB_PAGE_NAME = "web_page_name";
    public static final String INTENT_REPORT_POSITION = "reportPosition";
    public static final String INTENT_REPORT_NAME = "reportName";
    public static final String PREF_IS_LOGIN = "pref_is_login";
    public static final String PREF_USER_DATA = "loggedin_user_data";
    public static final String PREF_KEY_LANGUAGE = "language";
    public static final String PREF_PROPERY_OBJ = "property";

    public static final String INTENT_PHONE_NUMBER = "phone_number";
    public static final String INTENT_CC = "country_code";
    /**
     * Same string as PREF_LOCATION_ID, so both names address the identical key.
     */
    public static final String INTENT_LOCATION_ID = "location_id";
    public static final String INTENT_SMS_CODE = "sms_code";
    public static final String INTENT_REQUEST_ID = "request_id";
    public static final String INTENT_BOOK_OBJ = "bokking obj";

    public @interface ReportType {
        String YEAR = "year";
        String MONTH = "month";
    }

    /**
     * Declared as boxed Integer, so these are not compile-time constants and can't be case labels
     * in a switch; compare them with equals or unbox them first.
     */
    public static final Integer Budget_report = 0;
    public static final Integer Sale_report = 1;
    public static final Integer Expence_report = 2;
    public static final Integer Collection_report = 3;
    public static final Integer Statement_report = 4;


    public @interface Language {
        String SPANISH = "Spanish";
        String ENGLISH = "English";
    }

    public @interface EventMeeting {
        String meeting_room = "Meeting room";
        String event_hall = "Event Hall";
    }



    /**
     * Together with the two codes declared after MediaType, these take the distinct values 101 to
     * 105, so each request can be told apart when its result comes back.
     */
    public static final Integer REQEST_COUNTRT_CODE = 101;
    public static final Integer REQEST_ADD_POST = 102;
    public static final Integer REQEST_EDIT_POST = 103;

    public @interface MediaType {
        String video_type = "Video";
        String image_type = "Image";
    }
    public static final Integer MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE= 104;
    public static final Integer VIDEO_PLAYER_ACTIVITY= 105;

    /**
     * Plain int fields here are compile-time constants, so unlike the Integer codes above they can
     * serve as switch labels; the three values are distinct.
     */
    public @interface AdapterViewType {
        int Content = 1;
        int Loading = 2;
        int Empty = 3;
    }



}
