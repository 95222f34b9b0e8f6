/*
 * Serializable post with author, text, date, like and report counters and integer flags, carrying
 * its attached media.
 */
package py.com.linco.abitapp.model

import java.io.Serializable

class PostModel : Serializable {
    var id: String? = null
    var manager_id: String? = null
    var user_id: String? = null
    var first_name: String? = null
    var last_name: String? = null
    var status: String? = null
    var post_desc: String? = null
    var created_date: String? = null
    var is_liked: Int? = 0
    var is_private: Int? = 0
    var likes_count: Int? = 0
    var inappropriate_count: Int? = 0
    var is_inappropriated: Int? = 0
    /**
     * Starts as an empty list, so media can be added directly.
     */
    var post_media: MutableList<PostMediaModel> = ArrayList()

}
