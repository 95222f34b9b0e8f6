/*
 * Supplies ViewPager pages for a list of media items, inflating one page per position. Image items
 * show the picture with the play button hidden. Any other item shows a thumbnail plus a play
 * button that opens the video in an external player. The ispinned flag chooses both the uploads
 * folder and which field (media_url or file) completes each URL. instantiateItem returns the
 * inflated view itself as the page key, which is why isViewFromObject compares the two directly
 * and destroyItem removes that same view.
 */
package py.com.linco.abitapp.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.squareup.picasso.Picasso
import py.com.linco.abitapp.R
import py.com.linco.abitapp.model.PostMediaModel

class DisplayVideoImagesAdapter(
    var mediaList: List<PostMediaModel>,
    var context: Context,
    var ispinned:Boolean
) : PagerAdapter() {
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }


    /**
     * The page key is cast to FrameLayout, so the inflated layout's root must be a FrameLayout or
     * the cast throws.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as FrameLayout)
    }

    override fun getCount(): Int {
        return mediaList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.custom_display_images_videos, container, false)
        val mainImage = view.findViewById<ImageView>(R.id.imgMain)
        val imgPlay = view.findViewById<ImageView>(R.id.imgPlay)
        // Only the exact, case-sensitive value "Image" takes the image branch; every other media
        // type is treated as a video.
        if(mediaList.get(position).media_type.equals("Image")){
            var postImageUrl = ""
            // Pinned items build the URL from the Information_media folder and media_url, while
            // others use post_images and file.
            if(ispinned){
                postImageUrl =
                     "https://admin.sample-app.example/uploads/Information_media/" + mediaList.get(position).media_url
            }else{
                postImageUrl =
                     "https://admin.sample-app.example/uploads/post_images/" + mediaList.get(position).file
            }
            Picasso.get().load(postImageUrl).placeholder(R.drawable.img_placeholder).into(mainImage)
            imgPlay.visibility = View.GONE
        }else{
            var videoThumb  = ""
            // Thumbnails use thumbnail_url in both cases, and only the folder changes with
            // ispinned.
            if(ispinned){
                videoThumb = "https://admin.sample-app.example/uploads/Information_media/" +mediaList.get(position).thumbnail_url
            }else{
                videoThumb = "https://admin.sample-app.example/uploads/post_video_thumbnail/" +mediaList.get(position).thumbnail_url
            }
            Picasso.get().load(
                videoThumb
            ).placeholder(R.drawable.img_placeholder).into(mainImage)
            imgPlay.visibility = View.VISIBLE
            // Play the video in an external player
            imgPlay.setOnClickListener {
                if(ispinned){
                    val str_url =
                         "https://admin.sample-app.example/uploads/Information_media/"  + mediaList.get(position).media_url
                    val videoUri = Uri.parse(
                        str_url
                    )
                    val intent = Intent(Intent.ACTION_VIEW, videoUri)
                    // setDataAndType sets the URI and the video/mp4 type together, so other apps
                    // are offered the video by MIME type; startActivity throws
                    // ActivityNotFoundException if no installed app accepts it.
                    intent.setDataAndType(videoUri, "video/mp4")
                    context.startActivity(intent)
                }else{
                    val str_url =
                         "https://admin.sample-app.example/uploads/post_video/" + mediaList.get(position).file
                    val videoUri = Uri.parse(
                        str_url
                    )
                    val intent = Intent(Intent.ACTION_VIEW, videoUri)
                    intent.setDataAndType(videoUri, "video/mp4")
                    context.startActivity(intent)
                }
            }


        }
        // The page has to be added to the container here before the same view is handed back as
        // its key.
        container.addView(view)
        return view
    }
}
