/*
 * Shows one pinned information item that arrives in the intent under "pinned_obj": its title, its
 * HTML description, a pin icon, a pager of images and videos with a page indicator, and a list of
 * PDF attachments. onCreate sets the PDF list's layout manager and the toolbar before it reads the
 * intent, because getIntentData fills the views and attaches the PDF adapter at once. Entry and
 * exit both use the horizontal slide animation.
 */
package py.com.linco.abitapp.activity.information

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_information_detail.*

import py.com.linco.abitapp.R
import py.com.linco.abitapp.adapter.PdfAdapter
import py.com.linco.abitapp.adapter.PostSlidingImageAndVideoAdapter
import py.com.linco.abitapp.base.BaseActivity
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.AnimationHelper.AnimationType
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.PinnedModel
import py.com.linco.abitapp.model.PostMediaModel

class InformationDetailActivity : BaseActivity() {

    /**
     * Filled once from the item's info_pdf and given to the PDF adapter.
     */
    private val listOfPdf : MutableList<PostMediaModel> = ArrayList()
    private var pdfAdapter: PdfAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnimationHelper.animateActivityEnter(this, AnimationType.SLIDE_HORIZONTAL)
        setContentView(R.layout.activity_information_detail)

        recyclerViewPDF.layoutManager = LinearLayoutManager(this)
        setUpToolbar()
        getIntentData()
    }

    private fun getIntentData() {
        if (intent != null) {
            if (intent.hasExtra("pinned_obj")) {
                // The cast throws if the extra is not a PinnedModel.
                val postObj: PinnedModel = intent.getSerializableExtra("pinned_obj") as PinnedModel
                val isPinned: Int? = postObj.is_pinned
                // The pin icon is set only when is_pinned is exactly 1; null or any other value
                // keeps the layout's default image.
                if (isPinned != null) {
                    if (isPinned == 1) {
                        imgRight.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_pinned))
                    }
                }

                txtHeaderInfo.text = postObj.title
                val text = postObj.description
                // The description is parsed as HTML in legacy mode (flag 0); a null description
                // throws here.
                txtDetail.text = HtmlCompat.fromHtml(text!!, 0)

                // The pager takes 40% of the device height and its adapter gets 35%: on a 2000 px
                // tall device that is 800 px and 700 px.
                viewPagerPinnedImages.layoutParams.height = HelperMethod.getDeviceHeight(this)* 40/100
                Log.e("PATHFOTUTL", "" + postObj.info_media.size)
                listOfPdf.addAll(postObj.info_pdf)
                setUpRecyclview()


                // With no media the whole media frame is gone, so the pager and indicator take no
                // space.
                if (postObj.info_media.size > 0) {
                    flMedia.visibility = View.VISIBLE
                    viewPagerPinnedImages.adapter = PostSlidingImageAndVideoAdapter(
                        postObj.info_media,
                        this,
                        true,
                        true,
                        HelperMethod.getDeviceHeight(this) * 35/100
                    )
                    pageIndicator.setViewPager(viewPagerPinnedImages)
                    pageIndicator.setFillColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    pageIndicator.setStrokeColor(ContextCompat.getColor(this, R.color.color_white))
                } else flMedia.visibility = View.GONE
            }
        }
    }

    private fun setUpRecyclview() {
        // The first call creates and attaches the adapter; any later call only refreshes the one
        // already attached.
        if (pdfAdapter == null) {
            pdfAdapter = PdfAdapter(this, listOfPdf)
            recyclerViewPDF.adapter = pdfAdapter
        } else {
            pdfAdapter?.notifyDataSetChanged()
        }
    }

    private fun setUpToolbar() {
        txtTitle.text = getString(R.string.details)
        imgLeft.setOnClickListener { onBackPressed() }
    }

    /**
     * The exit slide runs after the activity finishes, so it mirrors the entry slide.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AnimationHelper.animateActivityExit(this, AnimationType.SLIDE_HORIZONTAL)
    }

}
