/*
 * Retrofit callback that reads the status field of a successful JSON reply as an int; it ignores
 * unsuccessful replies and failures.
 */
package py.com.linco.abitapp.activity.home

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceTokenUpdateCallback : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful()) {
            response.body()!!["status"].asInt
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {}
}
