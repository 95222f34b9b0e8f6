/*
 * Shows one image whose location comes in the "IMAGE" intent extra, using a shared image/video
 * layout with its play button hidden; Picasso loads the picture after the layout is inflated.
 */
package py.com.linco.abitapp.activity.reportModuleActivites

import android.os.Bundle
import android.view.View

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.custom_display_images_videos.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.base.BaseActivity

class DisplayExpenseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_display_images_videos)
        displayImage()
    }

    /**
     * method to display the image passed in the intent using Picasso, hiding the play button
     */
    private fun displayImage() {
        // Without the extra nothing is loaded and the play button keeps its layout visibility.
        if (intent != null && intent.hasExtra("IMAGE")) {
            val img = intent.getStringExtra("IMAGE")
            imgPlay.visibility = View.GONE
            Picasso.get().load(img).placeholder(R.drawable.img_placeholder).into(imgPost)
        }
    }
}
