/*
 * Declares the app's web service calls for Retrofit, which builds the implementation at runtime.
 * Every method POSTs a Gson JsonObject body to the same PHP script, and only the Service query
 * value picks the server operation. Each method returns an unexecuted Call<JsonObject>. Nothing is
 * sent until the caller runs execute() or enqueue(), and the reply comes back as raw JSON that the
 * caller must read by key.
 */
package py.com.linco.abitapp.ws

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The paths are relative, so Retrofit joins them to the base URL of the instance that created this
 * interface. A Call runs only once, so a retry needs clone().
 */
interface ApiInterface {
    /**
     * Request body keys are not typed here, so a missing or misspelled key is not caught at
     * compile time and only shows up in the server's reply.
     */
    @POST("Services_multi_language.php?Service=LoginWithTwilio")
    fun loginUser(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=VerifyOTPWithTwilio")
    fun verifyOTP(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=getUserDetails")
    fun getUserDetail(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=updateDeviceTokenForAndroid")
    fun updateDeviceToken(@Body requestData: JsonObject): Call<JsonObject>


    /**
     * Month, year and all-property statements (getStatementMonthReport, getStatementYearReport and
     * getSatatementOfAccountReports) are separate services that differ only in their Service
     * value.
     */
    @POST("Services_multi_language.php?Service=getUserStatementForSelectedProperty")
    fun getProfileStatement(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=editProfile")
    fun editProfileUrl(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=getAccountStatement")
    fun getStatementMonthReport(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=getCollectionRecords")
    fun getCollectionReport(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=getSalesRecords")
    fun getSaleReportData(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=getBudgetRecords")
    fun getBudgetData(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=getExpenseRecords")
    fun getExpenseReport(@Body requestData: JsonObject): Call<JsonObject>

    /**
     * Bookings use separate list, area list, add, edit and delete services, each with its own
     * Service value and its own expected body.
     */
    @POST("Services_multi_language.php?Service=getBookingList")
    fun getBookingList(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=getAreaList")
    fun getBookingArea(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=addBookingWithArea")
    fun addBookingApi(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=editBookingForArea")
    fun editBookingApi(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=deleteBooking")
    fun deleteBookingApi(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=getAccountStatementofAllProperties")
    fun getSatatementOfAccountReports(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=Logout")
    fun logout(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=getAccountStatementForYear")
    fun getStatementYearReport(@Body requestData: JsonObject): Call<JsonObject>


    @POST("Services_multi_language.php?Service=getAllPropertiesForAllLocations")
    fun getAllProperties(@Body requestData: JsonObject): Call<JsonObject>

    /**
     * Post services cover listing by type, liking, deleting and flagging. The query string is
     * fixed, so the type filter and any ids must travel in the body.
     */
    @POST("Services_multi_language.php?Service=getAllPostByType")
    fun getAllPostByType(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=addPostLike")
    fun likePost(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=deletePost")
    fun deletePost(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=markPostasInAppropriate")
    fun markPostAsInAppropriate(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=getAllInformations")
    fun getAllInformation(@Body requestData: JsonObject): Call<JsonObject>

    @POST("Services_multi_language.php?Service=searchInformation")
    fun searchInformation(@Body requestData: JsonObject): Call<JsonObject>



}
