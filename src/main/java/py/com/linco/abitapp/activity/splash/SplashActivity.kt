package py.com.linco.abitapp.activity.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import py.com.linco.abitapp.MyApplication
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.home.HomeActivity
import py.com.linco.abitapp.activity.login.LoginActivity
import py.com.linco.abitapp.base.BaseActivity
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.ws.ApiInterface

class SplashActivity : BaseActivity() {
    private lateinit var apiInterface: ApiInterface
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        apiInterface = MyApplication.instance.apiClient

        // Handler() binds to this thread's looper, which is the main one when the activity is
        // made, so navigation runs on the UI thread after a fixed 3000 ms delay.
        handler.postDelayed(
            { // This method will be executed once the timer is over
                splashNavigation()
            },
            3000
        )
    }

    override fun onDestroy() {
        // Leaving the splash before the delay ends cancels the navigation.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun splashNavigation() {

        if (HelperMethod.getBooleanPreferenceWithDefaultVal(this, "pref_is_login", false)) {

            var user = HelperMethod.getPreferenceObjectJson(this, "loggedin_user_data", UserModel::class.java) as UserModel
            val intent = Intent(this@SplashActivity, HomeActivity::class.java)
            startActivity(intent)
            // finish() drops the splash from the back stack, so Back from the next screen does not
            // return here.
            finish()

        } else {

            val intent = Intent(this@SplashActivity, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }

    }
}
