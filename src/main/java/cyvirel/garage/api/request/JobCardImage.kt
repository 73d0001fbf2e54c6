/*
 * Mirrors a job card image record for Gson, whose property names differ from the snake_case keys.
 */
package cyvirel.garage.api.request

import android.net.Uri
import com.google.gson.annotations.SerializedName

class JobCardImage {
    @SerializedName("id")
    var id = 0

    @SerializedName("jobcard_id")
    var jobCardId = 0

    @SerializedName("images_url")
    var imagesUrl: String? = null

    @SerializedName("image_name")
    var imageName: String? = null

    @SerializedName("order_id")
    var orderId: String? = null

    @SerializedName("is_post_image")
    var isPostImage = 0

    @SerializedName("isSelected")
    var selected = false
    var uri: Uri? = null
}
