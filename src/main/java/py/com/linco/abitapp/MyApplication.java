package py.com.linco.abitapp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import py.com.linco.abitapp.constant.WebConstants;
import py.com.linco.abitapp.helpers.LocaleManager;
import py.com.linco.abitapp.ws.ApiInterface;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client of the app. The server is WebConstants.BASE_URL unless the system
 * property server.url names another one (it must end with '/').
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    public ApiInterface apiClient;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.INSTANCE.setLocale(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String baseUrl = System.getProperty("server.url");
        if (baseUrl == null || baseUrl.isEmpty()) {
            baseUrl = WebConstants.BASE_URL;
        }
        // Callbacks are delivered on the main thread, where they touch views.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        apiClient = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface.class);
    }
}
