/*
 * Shows a web page inside the app with a back-arrow toolbar. onCreate runs setUpToolBar before
 * loadWebView because the toolbar step reads the title and URL from the launching intent's extras.
 * It stores the URL in url, and loadWebView then loads it. Both link-handling overrides load the
 * clicked address in the same WebView and return true, so navigation never leaves the app.
 */
package py.com.linco.abitapp.activity.home

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_open_web_view.*
import py.com.linco.abitapp.R

class OpenWebViewActivity : AppCompatActivity() {
    /**
     * Stays null unless the intent carries a "web_page" extra.
     */
    var url: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_web_view)
        setUpToolBar()
        loadWebView()
    }

    private fun loadWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.setWebViewClient(object : WebViewClient() {
            // Older string-based overload; the request-based overload below serves Android N and
            // later.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                view?.loadUrl(url)
                return true
            }

            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                view.loadUrl(request.url.toString())
                return true
            }
        })
        webView.loadUrl(url)
    }

    private fun setUpToolBar() {
        toolbar.setNavigationIcon(R.drawable.arrow_back)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        // The title is set only when the URL extra is present, so a missing URL also leaves the
        // default title.
        if (intent != null && intent.hasExtra("web_page")) {
            val txtTitle = findViewById<View>(R.id.txtTitle) as TextView
            txtTitle.text = intent.getStringExtra("web_page_name")
            url = intent.getStringExtra("web_page")
        }
    }

}
