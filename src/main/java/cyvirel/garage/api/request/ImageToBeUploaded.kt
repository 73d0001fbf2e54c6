/*
 * Describes one image queued for upload, counting its failed upload attempts.
 */
package cyvirel.garage.api.request

data class ImageToBeUploaded(
    val imageType: String? = "",
    val fileName: String,
    val filePath: String,
    var failedUploadCount: Int = 0
)
