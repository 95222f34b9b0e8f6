/*
 * A base activity for the app's screens. On creation it draws the window edge to edge under a
 * transparent status bar with dark icons and a primary-colored navigation bar, and it keeps the
 * application's API client. Its base context is wrapped in LocaleManager's locale, and a
 * configuration change reapplies that locale and rebuilds the activity.
 */
package py.com.linco.abitapp.base

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.MutableLiveData
import py.com.linco.abitapp.MyApplication
import py.com.linco.abitapp.R
import py.com.linco.abitapp.helpers.LocaleManager
import py.com.linco.abitapp.ws.ApiInterface
import java.io.File

open class BaseActivity : AppCompatActivity() {
    private var transaction: FragmentTransaction? = null
    private var apiInterface: ApiInterface? = null
    var myDirectory: File? = null
    val propertyObserval: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
    var TAG = "tag"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            window.navigationBarColor = resources.getColor(R.color.colorPrimary)

            val decorView = window.decorView
            // These flags let content extend behind the status bar while insets stay stable, and
            // the light flag switches status icons to dark for the transparent bar.
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            window.statusBarColor = Color.TRANSPARENT

        }

        apiInterface = MyApplication.instance.apiClient
    }

    fun addFragment(container_id: Int, fragment: Fragment, tag: String, addtoBackstack: Boolean) {
        transaction = this.supportFragmentManager.beginTransaction()
        transaction!!.add(container_id, fragment, tag)
        // With addtoBackstack true, the tag also names the back stack entry, so Back removes the
        // fragment.
        if (addtoBackstack)
            transaction!!.addToBackStack(tag)
        transaction!!.commit()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.setLocale(this)
        // Recreating runs attachBaseContext again, so views reload with the locale's resources.
        recreate()
    }

    /**
     * This runs before onCreate, so onCreate's resource lookups already use the locale.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleManager.setLocale(base))
    }
}
