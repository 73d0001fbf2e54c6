package cyvirel.garage.api.response

import com.google.firebase.storage.StorageReference

/**
 * A photo shown in a photo list: either one already in Firebase storage (imageRef) or a picked
 * file not yet uploaded (imageUri). fileName is the name it is uploaded under. It is built by the
 * app, not read from the server.
 */
data class CarImage(
    var imageRef: StorageReference? = null,
    var imageUri: String? = null,
    var fileName: String? = null,
    var hideDeleteButton: Boolean = false
)
