/*
 * Serializable pinned entry with text, counters and privacy flag, keeping media and PDF
 * attachments in two separate lists.
 */
package py.com.linco.abitapp.model

import java.io.Serializable

class PinnedModel : Serializable {
    var id: String? = null
    var title: String? = null
    var description: String? = null
    var likes_count: Int? = 0
    var is_pinned: Int? = 0
    var send_to: String? = null
    var is_private: Int? = 0
    var info_media: MutableList<PostMediaModel> = ArrayList()
    var info_pdf: MutableList<PostMediaModel> = ArrayList()

}
