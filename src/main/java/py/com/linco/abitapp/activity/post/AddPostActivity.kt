/*
 * Lets the logged-in user create a post, or edit one passed in the intent, with one to three media
 * items, a description and a private flag. onCreate sizes three fixed media slots, loads the user,
 * wires the clicks and then fills the slots from an incoming post. tempselectionResultModel
 * decides what each slot shows: entry i is drawn in slot i, across the parallel image, close and
 * play view lists. Gallery picks append entries, close buttons remove them and record server ids
 * in removeId, and publishing validates before handing the list and form values to
 * AsyncMultipartCall.
 */
package py.com.linco.abitapp.activity.post

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.coursion.freakycoder.mediapicker.galleries.Gallery
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLConnection

import kotlinedemo.com.demoappkotlin.helpers.AlertPopUP

import py.com.linco.abitapp.MyApplication
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.home.HomeActivity
import py.com.linco.abitapp.base.BaseActivity
import py.com.linco.abitapp.constant.Appconstant
import py.com.linco.abitapp.helpers.AnimationHelper
import py.com.linco.abitapp.helpers.AsyncMultipartCall
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.model.ImageModel
import py.com.linco.abitapp.model.PostModel
import py.com.linco.abitapp.model.UserModel
import py.com.linco.abitapp.ws.ApiInterface

class AddPostActivity : BaseActivity() {

    /**
     * Taken from the application object in onCreate.
     */
    lateinit private var apiInterface: ApiInterface

    /**
     * Side of each media slot in pixels, 20% of the device width; on a 1080 px wide screen this is
     * 216.
     */
    private var imgWidthHeight: Int = 0
    /**
     * Side of the user's avatar, 10% of the device width; 108 px on a 1080 px screen.
     */
    private var imgUserWidthHeight: Int = 0
    private var userModel: UserModel? = null

    /**
     * Request code that onActivityResult matches to recognise the gallery's answer.
     */
    private val OPEN_MEDIA_PICKER = 1
    /**
     * Raw paths from the latest gallery result only; each new result replaces it.
     */
    private var selectionResult: List<String> = ArrayList()
    /**
     * Ordered media for the post. Entries loaded from an edited post carry a server id and an http
     * path, while picked ones have a null id and a local path. openGallery caps the picker at 3
     * minus the current size, which keeps the count at three or less.
     */
    private var tempselectionResultModel: MutableList<ImageModel> = ArrayList()

    /**
     * Slot views in slot order; index i here matches index i in the close and play lists.
     */
    private val imgArrayView: MutableList<ImageView> = ArrayList()
    private val imgCloseArrayView: MutableList<ImageView> = ArrayList()
    private val imgPlayArrayView: MutableList<ImageView> = ArrayList()
    // Ids of media removed from the post, sent along when editing
    private var removeId: MutableList<String> = ArrayList()

    /**
     * Non-null only in edit mode; its id goes to the edit request.
     */
    private var postObj: PostModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnimationHelper.animateActivityEnter(
            this, AnimationHelper.AnimationType.SLIDE_HORIZONTAL
        )
        setContentView(R.layout.activity_add_post)
        apiInterface = MyApplication.instance.apiClient

        // Both slot and avatar sizes must be known before setUpLayout and the frame sizing below
        // use them.
        imgWidthHeight = HelperMethod.getDeviceWidth(this) * 20 / 100
        imgUserWidthHeight = HelperMethod.getDeviceWidth(this) * 10 / 100

        imgArrayView.add(findViewById(R.id.img1))
        imgArrayView.add(findViewById(R.id.img2))
        imgArrayView.add(findViewById(R.id.img3))

        imgCloseArrayView.add(findViewById(R.id.img1Close))
        imgCloseArrayView.add(findViewById(R.id.img2Close))
        imgCloseArrayView.add(findViewById(R.id.img3Close))

        imgPlayArrayView.add(findViewById(R.id.imgPlay1))
        imgPlayArrayView.add(findViewById(R.id.imgPlay2))
        imgPlayArrayView.add(findViewById(R.id.imgPlay3))


        // Close buttons stay hidden until a slot holds media.
        findViewById<ImageView>(R.id.img1Close).visibility = View.GONE
        findViewById<ImageView>(R.id.img2Close).visibility = View.GONE
        findViewById<ImageView>(R.id.img3Close).visibility = View.GONE

        findViewById<FrameLayout>(R.id.fl1).layoutParams.width = imgWidthHeight
        findViewById<FrameLayout>(R.id.fl1).layoutParams.height = imgWidthHeight
        findViewById<FrameLayout>(R.id.fl2).layoutParams.width = imgWidthHeight
        findViewById<FrameLayout>(R.id.fl2).layoutParams.height = imgWidthHeight
        findViewById<FrameLayout>(R.id.fl3).layoutParams.width = imgWidthHeight
        findViewById<FrameLayout>(R.id.fl3).layoutParams.height = imgWidthHeight

        findViewById<LinearLayout>(R.id.imgLayout).background.setColorFilter(
            Color.parseColor("#F6F6F6"), PorterDuff.Mode.SRC_OVER
        )
        // Order matters. setUpLayout loads the placeholder into every slot and reads userModel,
        // then manageEditIntent loads server media into the same views. Picasso lets the latest
        // request for a view win, so reversing them would leave placeholders showing.
        setUpToolBar()
        setUpLayout()
        manageClick()
        manageEditIntent()
    }

    /**
     * Switches the screen to edit mode when "post_obj" is present. It fills the description with
     * the cursor at its end, sets the checkbox, and relabels the button "update". manageClick
     * later reads that label to choose the edit request.
     */
    private fun manageEditIntent() {
        if (intent != null) {
            if (intent.hasExtra("post_obj")) {
                postObj = intent.getSerializableExtra("post_obj") as PostModel
                findViewById<EditText>(R.id.edtDesc).setText(postObj!!.post_desc)
                findViewById<EditText>(R.id.edtDesc).setSelection(findViewById<EditText>(R.id.edtDesc).text.toString().length)
                // Checked for any is_private value other than the PUBLIC constant.
                findViewById<CheckBox>(R.id.chkPublish).isChecked =
                    postObj!!.is_private.toString() != HelperMethod.PostPrivate.PUBLIC
                findViewById<Button>(R.id.btnPublish).setText(resources.getString(R.string.update))
                // Media i goes into slot i, so the post's media count must not exceed the three
                // slots.
                if (postObj!!.post_media.size > 0) {
                    for (i in 0 until postObj!!.post_media.size) {
                        val imagePath : String
                        // Images load from their stored file name; any other type loads its
                        // thumbnail and shows the play overlay.
                        if(postObj!!.post_media[i].media_type=="Image"){
                            imagePath="https://admin.media-host.example/uploads/post_images/"+postObj!!.post_media[i].file.toString()
                            Log.e("Path",imagePath)
                            Picasso.get().load(imagePath).placeholder(R.drawable.ic_add_image)
                                .into(imgArrayView[i])
                        }else{
                            imagePath="https://admin.media-host.example/uploads/post_video_thumbnail/"+postObj!!.post_media[i].thumbnail_url.toString()
                            Log.e("Path",imagePath)
                            Picasso.get().load(imagePath).placeholder(R.drawable.ic_add_image)
                                .into(imgArrayView[i])
                            imgPlayArrayView[i].visibility=View.VISIBLE
                        }

                        imgCloseArrayView[i].visibility = View.VISIBLE

                        // The full http address is kept as the path so that
                        // displaySelectedImageInView can tell server media by its "http" prefix
                        // when slots are redrawn.
                        val obj = ImageModel()
                        obj.isFromServer = true
                        obj.id = postObj!!.post_media[i].id
                        obj.path = imagePath
                        obj.type=postObj!!.post_media[i].media_type!!
                        tempselectionResultModel.add(obj)

                    }
                }

            }
        }
    }

    /**
     * Single-button alert used by isValidate for each failed check.
     */
    private fun showAlertForValidation(message: String) {
        AlertPopUP.showAlertCustom(
            this, getString(R.string.app_name),
            message, AnimationHelper.AnimationType.FADE, getString(R.string.ok), null, true, null
        )
    }


    /**
     * Non-cancelable dialog whose OK button returns RESULT_OK with the POST tab index to the
     * caller and closes this screen with the slide-out transition.
     */
    fun showSuccessAlert(message: String) {
        val dialogs = Dialog(this)
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogs.setCancelable(false)
        dialogs.setContentView(R.layout.custom_app_alert)
        val txtAlertMsg = dialogs.findViewById(R.id.txtMessageAlert) as TextView

        txtAlertMsg.text = message
        val btnOk = dialogs.findViewById<TextView>(R.id.btnOK)
        val rlMain = dialogs.findViewById<RelativeLayout>(R.id.rlMain)

        rlMain.background.setColorFilter(Color.parseColor("#ffffffff"), PorterDuff.Mode.SRC_OVER)


        btnOk.setOnClickListener {
            dialogs.dismiss()
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("tab_index", HelperMethod.HomeTabs.POST)
            setResult(RESULT_OK, intent)
            finish()
            overridePendingTransition(R.anim.translate, R.anim.slide_left_to_right)
        }

        dialogs.show()

        val window = dialogs.window
        // Dialog width is 80% of the device width, e.g. 864 px on a 1080 px screen, with height
        // wrapping the message.
        window!!.setLayout(HelperMethod.getDeviceWidth(this) * 80 / 100, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Checks media first, then the trimmed description, and alerts only the first failure; a
     * description of spaces alone fails.
     */
    private fun isValidate(): Boolean {
        if (tempselectionResultModel.size == 0) {
            showAlertForValidation(getString(R.string.select_image))
            return false
        }
        if (findViewById<EditText>(R.id.edtDesc).text.toString().trim().isEmpty()) {
            showAlertForValidation(getString(R.string.enter_desc))
            return false
        }
        return true
    }

    private fun manageClick() {

        // After validation and a connectivity check, the button label decides the request.
        // "publish" sends an add request with the location preference and language. Any other
        // label sends an edit request with the post id and removed media ids. Both send status
        // PENDING and the privacy from the checkbox.
        findViewById<Button>(R.id.btnPublish).setOnClickListener {
            if (isValidate()) {
                if (HelperMethod.isConnected(this)) {
                    Log.e("TEXTDESC", findViewById<EditText>(R.id.edtDesc).text.toString().trim())
                    if (findViewById<Button>(R.id.btnPublish).text.toString() == getString(R.string.publish)) {
                        // userModel was set in setUpLayout during onCreate, before any click can
                        // arrive.
                        AsyncMultipartCall(
                            this@AddPostActivity,
                            tempselectionResultModel,
                            userModel!!.id.toString(),
                            HelperMethod.PostStatus.PENDING,
                            findViewById<EditText>(R.id.edtDesc).text.toString().trim(),
                            if (findViewById<CheckBox>(R.id.chkPublish).isChecked) {
                                HelperMethod.PostPrivate.PRIVATE
                            } else {
                                HelperMethod.PostPrivate.PUBLIC
                            },
                            true,
                            "Services_multi_language.php?Service=addNewPost",
                            HelperMethod.getPreference(this@AddPostActivity,"location_id"),
                            HelperMethod.getCurrentLanguage(this@AddPostActivity)
                        ).execute()
                    } else {
                        // Removed server ids joined by commas, e.g. ids 12 and 15 give "12,15".
                        val imageIds = TextUtils.join(",", removeId)
                        AsyncMultipartCall(
                            this@AddPostActivity,
                            tempselectionResultModel,
                            userModel!!.id.toString(),
                            HelperMethod.PostStatus.PENDING,
                            findViewById<EditText>(R.id.edtDesc).text.toString().trim(),
                            if (findViewById<CheckBox>(R.id.chkPublish).isChecked) {
                                HelperMethod.PostPrivate.PRIVATE
                            } else {
                                HelperMethod.PostPrivate.PUBLIC
                            },
                            true,
                            "Services_multi_language.php?Service=editPost",
                            postObj!!.id,
                            imageIds,
                            HelperMethod.getPreference(this@AddPostActivity,"location_id"),
                            HelperMethod.getCurrentLanguage(this@AddPostActivity)
                        ).execute()
                    }
                } else {
                    HelperMethod.showInternetPopup(this)
                }
            }
        }
        // Each close button records the entry's server id, if any, since picked media has no id.
        // It then drops the entry and redraws. Later entries shift down: with A, B, C, closing
        // slot 1 leaves B and C in slots 1 and 2 and resets slot 3.
        findViewById<ImageView>(R.id.img1Close).setOnClickListener {
            tempselectionResultModel[0].id?.let { removeId.add(it) }
            tempselectionResultModel.remove(tempselectionResultModel[0])
            removeImages()
        }
        findViewById<ImageView>(R.id.img2Close).setOnClickListener {
            tempselectionResultModel[1].id?.let { removeId.add(it) }
            tempselectionResultModel.remove(tempselectionResultModel[1])
            removeImages()
        }
        findViewById<ImageView>(R.id.img3Close).setOnClickListener {
            tempselectionResultModel[2].id?.let { removeId.add(it) }
            tempselectionResultModel.remove(tempselectionResultModel[2])
            removeImages()
        }

        // Every slot opens the same picker, because new media is appended to the end of the list
        // whatever slot was tapped.
        findViewById<ImageView>(R.id.img1).setOnClickListener {
            openGallery()
        }

        findViewById<ImageView>(R.id.img2).setOnClickListener {
            openGallery()
        }

        findViewById<ImageView>(R.id.img3).setOnClickListener {
            openGallery()
        }

    }

    /**
     * http paths load by URL only when afterRmeove is true; every other case treats the path as a
     * local file. Images load directly, while videos load a generated thumbnail and show the play
     * overlay.
     */
    private fun displaySelectedImageInView(
        tempselectionResult: ImageModel,
        imgView: ImageView,
        imgPlay: ImageView,
        afterRmeove: Boolean
    ) {
        if (tempselectionResult.path!!.startsWith("http", true) && afterRmeove) {
            Picasso.get().load(tempselectionResult.path).into(imgView)
            imgPlay.visibility = if (tempselectionResult.type != "Image") {
                View.VISIBLE
            } else {
                View.GONE
            }
        } else {
            val uri = Uri.fromFile(File(tempselectionResult.path))
            Log.d("MyApp", "Image URI : $uri")
            if (tempselectionResult.type == "Image") {
                Picasso.get().load(File(uri.path)).into(imgView)
                imgPlay.visibility = View.GONE
            } else {
                Picasso.get().load(getVideoThumbnail(uri)).into(imgView)
                imgPlay.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Redraws all three slots from the list after a removal, drawing entries first and then
     * resetting the empty slots.
     */
    private fun removeImages() {
        for (i in 0 until tempselectionResultModel.size) {
            Log.e("TEST12", tempselectionResultModel[i].path + " : " + imgArrayView[i].id)
            imgCloseArrayView[i].visibility = View.VISIBLE
            displaySelectedImageInView(tempselectionResultModel[i], imgArrayView[i], imgPlayArrayView[i], true)
        }
        // The inclusive range resets the remaining slots. With one entry it clears indices 1 and
        // 2, and with three entries 3..2 is empty.
        for (i in tempselectionResultModel.size..2) {
            Picasso.get().load(R.drawable.ic_add_image).into(imgArrayView[i])
            imgPlayArrayView[i].visibility = View.GONE
            imgCloseArrayView[i].visibility = View.GONE
        }
    }

    /**
     * Sizes the avatar, puts the placeholder in every slot and loads the logged-in user saved as
     * JSON in preferences. The shown name is the username, or first and last name when the
     * username is null.
     */
    private fun setUpLayout() {
        findViewById<ImageView>(R.id.imgUser).layoutParams.width = imgUserWidthHeight
        findViewById<ImageView>(R.id.imgUser).layoutParams.height = imgUserWidthHeight

        for (i in 0 until imgArrayView.size) {
            Picasso.get().load(R.drawable.ic_add_image).placeholder(R.drawable.ic_add_image)
                .into(imgArrayView[i])
        }

        userModel =
            HelperMethod.getPreferenceObjectJson(this, "loggedin_user_data", UserModel::class.java) as UserModel
        findViewById<TextView>(R.id.txtUname).text = if (userModel!!.username != null) {
            userModel!!.username
        } else {
            "${userModel!!.first_name} ${userModel!!.last_name}"
        }
    }

    /**
     * Without read permission this only requests it, so the user must tap again once it is
     * granted. With three entries it does nothing. Otherwise maxSelection limits the picker to the
     * free slots, e.g. 2 when one slot is filled.
     */
    private fun openGallery() {
        if (isReadStoragePermissionGranted()) {
            if (tempselectionResultModel.size != 3) {
                val intent = Intent(this, Gallery::class.java)
                intent.putExtra("title", "Select media")
                intent.putExtra("mode", 1)
                intent.putExtra("maxSelection", 3 - tempselectionResultModel.size)
                startActivityForResult(intent, OPEN_MEDIA_PICKER)
                Log.e("AddPost", "Open gallery")
            }
        }
    }

    /**
     * Both the back icon and the cancel text go through onBackPressed, so either one plays the
     * exit animation.
     */
    private fun setUpToolBar() {
        findViewById<TextView>(R.id.txtRight).text = getString(R.string.cancel)
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.add_post)

        findViewById<ImageView>(R.id.imgLeft).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.txtRight).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each picked path becomes a new entry with a null id, typed "Image" or "Video" by its
        // file name.
        if (requestCode == OPEN_MEDIA_PICKER && resultCode == Activity.RESULT_OK && data != null) {
            selectionResult = data.getStringArrayListExtra("result")!!
            for (i in 0 until selectionResult.size) {
                val obj: ImageModel = ImageModel()
                obj.id = null
                obj.path = selectionResult[i].toString()
                val filePath = File(selectionResult[i]).path

                if (isImageFile(filePath)) {
                    obj.type = "Image"
                } else {
                    obj.type = "Video"
                }
                tempselectionResultModel.add(obj)
            }
            // Redraws every local entry in its slot, including earlier picks. Server entries are
            // skipped and keep the picture already loaded for them.
            for (i in 0 until tempselectionResultModel.size) {
                if (!tempselectionResultModel[i].path.toString().startsWith("http")) {
                    displaySelectedImageInView(tempselectionResultModel[i], imgArrayView[i], imgPlayArrayView[i], false)
                    imgCloseArrayView[i].visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * guessContentTypeFromName works from the file extension alone. "clip.jpg" gives image/jpeg
     * and returns true, while an unknown extension gives null and returns false, so the caller
     * treats it as a video.
     */
    private fun isImageFile(path: String): Boolean {
        val mimeType = URLConnection.guessContentTypeFromName(path)
        return mimeType != null && mimeType.startsWith("image")
    }


    /**
     * Builds a mini-size frame from the file path and saves it through getImageUri so Picasso can
     * load it as a Uri.
     */
    private fun getVideoThumbnail(uri: Uri): Uri? {
        // This is null when no frame can be extracted; the slot then shows no picture.
        val bmThumbnail = ThumbnailUtils.createVideoThumbnail(uri.path, MediaStore.Images.Thumbnails.MINI_KIND)
        return bmThumbnail?.let { getImageUri(it) }
    }

    /**
     * insertImage writes the bitmap into the device's shared image store and returns its content
     * address, so each call adds a new picture there.
     */
    private fun getImageUri(inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }


    private fun isReadStoragePermissionGranted(): Boolean {
        // Runtime permission checks exist from API 23; below that, the permission is granted at
        // install.
        return if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                // Request code 3 is the one onRequestPermissionsResult compares against.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    3
                )
                false
            }
        } else {
            true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 3) {
            val key = grantResults[0]
        } else if (requestCode == Appconstant.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val imageIds = TextUtils.join(",", removeId)
                AsyncMultipartCall(
                    this@AddPostActivity,
                    tempselectionResultModel,
                    userModel!!.id.toString(),
                    HelperMethod.PostStatus.PENDING,
                    findViewById<EditText>(R.id.edtDesc).text.toString().trim(),
                    if (findViewById<CheckBox>(R.id.chkPublish).isChecked) {
                        HelperMethod.PostPrivate.PRIVATE
                    } else {
                        HelperMethod.PostPrivate.PUBLIC
                    },
                    true,
                    "Services_multi_language.php?Service=editPost",
                    postObj!!.id,
                    imageIds,
                    HelperMethod.getPreference(this@AddPostActivity,"location_id"),
                    HelperMethod.getCurrentLanguage(this)
                ).execute()
            } else {
                Toast.makeText(this, "You can't edit post", Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * The exit animation is set after super.onBackPressed so that it applies to the closing
     * transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AnimationHelper.animateActivityExit(
            this, AnimationHelper.AnimationType.SLIDE_HORIZONTAL
        )
    }
}
