/*
 * Shows the media items passed in the launching intent under "post_obj" in a view pager, and hands
 * the adapter the "is_pinned" flag; nothing is shown when the extra is absent.
 */
package py.com.linco.abitapp.activity.information

import android.os.Bundle

import kotlinx.android.synthetic.main.activity_display_images_and_video.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.adapter.DisplayVideoImagesAdapter
import py.com.linco.abitapp.base.BaseActivity
import py.com.linco.abitapp.model.PostMediaModel

class DisplayImagesAndVideoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_images_and_video)
        initView()
    }

    private fun initView() {
        if (intent != null){
            if (intent.hasExtra("post_obj")){
                val listOfVideoImages : MutableList<PostMediaModel> = intent.getParcelableArrayListExtra("post_obj")!!
                // The pinned flag is false when the caller did not put it, and the same value goes
                // to the adapter for every item.
                val isPinned : Boolean = intent.getBooleanExtra("is_pinned", false)
                for (x in listOfVideoImages.indices){
                    viewPagerSlider.adapter = DisplayVideoImagesAdapter(listOfVideoImages, this@DisplayImagesAndVideoActivity, isPinned)

                }
            }
        }

    }
}
