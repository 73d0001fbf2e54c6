/*
 * The activity starts one chooser for a result in onCreate, and onActivityResult turns whatever
 * comes back into files in the cache, sets the result and finishes. Gallery answers arrive as
 * content uris, several in clipData or one in data. A camera answer without a uri is a Bitmap in
 * the extras under "data". copy and save both name their file through newFile.
 */
package cyvirel.garage.images

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import java.io.File

/**
 * Picks images from the gallery (one or several) or takes one with the camera, copies each into
 * the app's cache and gives back their file paths as a list under EXTRA_IMAGE_PATH.
 */
class ImagePicker : Activity() {

    companion object {
        const val EXTRA_IMAGE_PATH = "image_path"
        const val EXTRA_MULTIPLE = "multiple"
        private const val PICK = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity is already waiting for the chooser's answer, so starting it again
        // would open a second chooser.
        if (savedInstanceState != null) return
        // The caller's EXTRA_MULTIPLE decides whether the gallery may return several images; it
        // defaults to false.
        val gallery = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getBooleanExtra(EXTRA_MULTIPLE, false))
        // The camera capture is offered beside the gallery apps without an output uri, so it
        // answers with a small Bitmap in the extras.
        val chooser = Intent.createChooser(gallery, null)
            .putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(Intent(MediaStore.ACTION_IMAGE_CAPTURE)))
        startActivityForResult(chooser, PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val paths = ArrayList<String>()
        if (resultCode == RESULT_OK && data != null) {
            val clip = data.clipData
            // clipData is checked first because a multiple pick lists its uris there; a single
            // pick gives data.data; the camera gives only the Bitmap.
            when {
                // An item whose stream cannot be opened makes copy return null and is skipped, so
                // three picks with one unreadable give two paths.
                clip != null -> (0 until clip.itemCount).forEach { copy(clip.getItemAt(it).uri)?.let(paths::add) }
                data.data != null -> copy(data.data!!)?.let(paths::add)
                data.extras?.get("data") is Bitmap -> paths.add(save(data.extras?.get("data") as Bitmap))
            }
        }
        // When nothing was copied, including a cancelled chooser, the result is RESULT_CANCELED;
        // otherwise the paths go back as an ArrayList<String> extra.
        if (paths.isEmpty()) setResult(RESULT_CANCELED)
        else setResult(RESULT_OK, Intent().putExtra(EXTRA_IMAGE_PATH, paths))
        finish()
    }

    /**
     * nanoTime keeps names apart when several images are copied in one loop, and mkdirs creates
     * the picked folder on first use.
     */
    private fun newFile(): File =
        File(File(cacheDir, "picked").apply { mkdirs() }, "IMG_${System.nanoTime()}.jpg")

    private fun copy(uri: Uri): String? {
        val input = contentResolver.openInputStream(uri) ?: return null
        val file = newFile()
        // use closes both streams even if copyTo throws; the exception is not caught here, so it
        // leaves onActivityResult.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.absolutePath
    }

    private fun save(bitmap: Bitmap): String {
        val file = newFile()
        // JPEG at quality 90 of 100.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }
}
