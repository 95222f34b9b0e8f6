/*
 * One media attachment of a post, which can be passed through Java serialization or through an
 * Android Parcel. The parcel constructor reads the eight string fields in exactly the order
 * writeToParcel writes them. CREATOR lets the platform rebuild single instances and arrays.
 */
package py.com.linco.abitapp.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class PostMediaModel : Serializable, Parcelable {
    var id: String? = null
    var post_id: String? = null
    var user_id: String? = null
    var file: String? = null
    var media_url: String? = null
    var thumbnail_url: String? = null
    var media_type: String? = null
    var file_name: String? = null

    constructor()

    /**
     * Read order must match writeToParcel, or values land silently in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        post_id = parcel.readString()
        user_id = parcel.readString()
        file = parcel.readString()
        media_url = parcel.readString()
        thumbnail_url = parcel.readString()
        media_type = parcel.readString()
        file_name = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(post_id)
        parcel.writeString(user_id)
        parcel.writeString(file)
        parcel.writeString(media_url)
        parcel.writeString(thumbnail_url)
        parcel.writeString(media_type)
        parcel.writeString(file_name)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PostMediaModel> {
        override fun createFromParcel(parcel: Parcel): PostMediaModel {
            return PostMediaModel(parcel)
        }

        /**
         * Returns null slots for the caller to fill.
         */
        override fun newArray(size: Int): Array<PostMediaModel?> {
            return arrayOfNulls(size)
        }
    }

}
