/*
 * Supplies the pages of a ViewPager that shows a post's media, one page per PostMediaModel, or a
 * single placeholder page when the list is empty. instantiateItem inflates a page, picks photo or
 * video handling by media_type, loads the picture with Picasso into the slide ImageView, and hides
 * the progress spinner once loading ends, whether it worked or not. The isPinnedObject flag
 * chooses which server folder and which model field build each address. isNavigate decides whether
 * tapping a page opens the full-screen viewer. Each page view serves as its own key, so
 * destroyItem just removes the view it is given.
 */
package py.com.linco.abitapp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import com.squareup.picasso.Picasso
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.information.DisplayImagesAndVideoActivity
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.PostMediaModel

/**
 * h is the page height in pixels, paired with the value of HelperMethod.getDeviceWidth as the
 * width when the placeholder and video thumbnails are resized.
 */
class PostSlidingImageAndVideoAdapter(var mediaList: List<PostMediaModel>, var context: Context, var isPinnedObject: Boolean, var isNavigate: Boolean, var h: Int) : PagerAdapter() {

    /**
     * instantiateItem returns the inflated page itself, so a page matches its key only when both
     * are the same object.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        //Allow to used by add View Method
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Expects the root of custom_post_media_item to be a FrameLayout, since the key passed in
        // is the page view returned by instantiateItem.
        container.removeView(`object` as FrameLayout)
    }

    override fun getCount(): Int {
        // if there is no image then it manages single image which is default
        return if (mediaList.size == 0) {
            // Reporting one page for an empty list lets instantiateItem draw the placeholder at
            // position 0 instead of leaving the pager blank.
            1
        } else {
            mediaList.size
        }
    }

    @SuppressLint("InflateParams")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        //Set Inflate on Item Layout
        val pageView = LayoutInflater.from(context).inflate(R.layout.custom_post_media_item, container, false)
        val ivMediaPhoto = pageView.findViewById<ImageView>(R.id.imgSlide)

        // The video icon is shown only for media that is not an image, and it also acts as the
        // play button.
        val ivMediaVideo = pageView.findViewById<ImageView>(R.id.imgVideo)

        val progressCircular=pageView.findViewById<ProgressBar>(R.id.progress_circular)!!

        pageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With navigation on, a tap on a page opens the viewer with the whole list and the
                // pinned flag, not just the tapped item; for an empty list it opens with an empty
                // list.
                if (isNavigate) {
                    val intent = Intent(context, DisplayImagesAndVideoActivity::class.java)
                    intent.putExtra("is_pinned", isPinnedObject)
                    // The list is copied into an ArrayList because this extra only accepts an
                    // ArrayList of Parcelable items.
                    intent.putParcelableArrayListExtra("post_obj", ArrayList(mediaList))
                    context.startActivity(intent)
                }

            }

        })

        // With an empty list, nothing loads from the network, so the placeholder is drawn at
        // device width by h and both the video icon and the spinner are hidden.
        if(mediaList.size==0){
            Picasso.get().load(R.drawable.img_placeholder).centerCrop().resize(HelperMethod.getDeviceWidth(context), h).placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder).into(ivMediaPhoto)

            ivMediaVideo.visibility = View.GONE
            progressCircular.visibility=View.GONE

        }else {
            // The spinner stays visible until one of the Picasso callbacks below fires, and each
            // branch hides it on success and on error alike.
            progressCircular.visibility=View.VISIBLE

            // Only a media_type of exactly "Image" takes the photo path, because the match is
            // case-sensitive; any other value is treated as a video with a thumbnail.
            if (mediaList[position].media_type.equals("Image")) {
                if (isPinnedObject) {
                    // Pinned images load media_url directly at their own size, with no resize.
                    Picasso.get().load("https://admin.media-host.example/uploads/Information_media/" + mediaList[position].media_url).error(R.drawable.img_placeholder)
                            .into(ivMediaPhoto, object : com.squareup.picasso.Callback {
                                override fun onSuccess() {
                                    progressCircular.visibility=View.GONE
                                }

                                override fun onError(e: java.lang.Exception?) {
                                    progressCircular.visibility=View.GONE
                                }

                            })
                } else {
                    // Non-pinned images request a server thumbnail of 80% of device width by 25%
                    // of device height, then resize to the same box with integer division; on a
                    // 1080 by 1920 screen that is (80*1080)/100 = 864 by (25*1920)/100 = 480. The
                    // source is the file field, not media_url.
                    Picasso.get().load("https://api.media-host.example/timthumb.php?w=" + (80 * HelperMethod.getDeviceWidth(context))/100+ "&h=" + (25 * HelperMethod.getDeviceHeight(context))/100+ "&zc=1&src=https://admin.media-host.example/uploads/post_images/" + mediaList[position].file).resize((80 * HelperMethod.getDeviceWidth(context))/100, (25 * HelperMethod.getDeviceHeight(context))/100).error(R.drawable.img_placeholder).into(ivMediaPhoto, object : com.squareup.picasso.Callback {
                        override fun onSuccess() {
                            progressCircular.visibility=View.GONE
                        }

                        override fun onError(e: java.lang.Exception?) {
                            progressCircular.visibility=View.GONE
                        }
                    })
                }

                ivMediaVideo.visibility = View.GONE
            } else {

                if (isPinnedObject) {
                    // Video pages show the thumbnail_url image, requested at device width by h and
                    // center-cropped to that size.
                    Picasso.get().load("https://api.media-host.example/timthumb.php?w=" + HelperMethod.getDeviceWidth(context) + "&h=" + h + "&zc=1&src=https://admin.media-host.example/uploads/Information_media/" + mediaList[position].thumbnail_url).centerCrop().resize(HelperMethod.getDeviceWidth(context), h).error(R.drawable.img_placeholder).into(ivMediaPhoto, object : com.squareup.picasso.Callback {
                        override fun onSuccess() {
                            progressCircular.visibility=View.GONE
                        }

                        override fun onError(e: java.lang.Exception?) {
                            progressCircular.visibility=View.GONE
                        }
                    })
                } else {
                    // Works like the pinned case but reads from the post video thumbnail folder.
                    Picasso.get().load("https://api.media-host.example/timthumb.php?w=" + HelperMethod.getDeviceWidth(context) + "&h=" + h + "&zc=1&src=https://admin.media-host.example/uploads/post_video_thumbnail/" + mediaList[position].thumbnail_url).centerCrop().resize(HelperMethod.getDeviceWidth(context), h).error(R.drawable.img_placeholder).into(ivMediaPhoto, object : com.squareup.picasso.Callback {
                        override fun onSuccess() {
                            progressCircular.visibility=View.GONE
                        }

                        override fun onError(e: java.lang.Exception?) {
                            progressCircular.visibility=View.GONE
                        }
                    })
                }

                ivMediaVideo.visibility = View.VISIBLE
                // Tapping the icon hands the video to whatever app handles ACTION_VIEW for
                // video/mp4.
                ivMediaVideo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (isPinnedObject) {
                            // Pinned videos play from media_url, while the other branch plays the
                            // file field from the post video folder.
                            val uris = Uri.parse("https://admin.media-host.example/uploads/Information_media/" + mediaList[position].media_url)
                            val intents = Intent(Intent.ACTION_VIEW, uris)
                            // setDataAndType sets the MIME type and the URI together, because
                            // setting the type alone would clear the data URI.
                            intents.setDataAndType(uris, "video/mp4")
                            context.startActivity(intents)

                        } else {
                            val uris = Uri.parse("https://admin.media-host.example/uploads/post_video/" + mediaList[position].file)
                            val intents = Intent(Intent.ACTION_VIEW, uris)
                            intents.setDataAndType(uris, "video/mp4")
                            context.startActivity(intents)
                        }

                    }
                })
            }
        }
        //Added View at ViewPager
        container.addView(pageView)
        return pageView

    }
}
