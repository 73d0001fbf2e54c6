package cyvirel.garage.images

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import cyvirel.garage.App
import java.io.File
import java.io.IOException

/**
 * Image helpers for uploads.
 */
object Utility {
    private const val MAX_SIDE = 1280

    /**
     * Scales the image at uri (a file path or a content/file uri) down to at most 1280 px a side
     * and writes it as a JPEG into the cache; gives back the new file's path.
     */
    fun compressImage(uri: String): String {
        val context = App.applicationContext()
        val parsed = Uri.parse(uri)
        val bytes = if (parsed.scheme == null || parsed.scheme == "file") File(parsed.path ?: uri).readBytes()
        else context.contentResolver.openInputStream(parsed)!!.use { it.readBytes() }
        var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IOException("Unable to decode image: $uri")
        val scale = MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height)
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        }
        val file = File(File(context.cacheDir, "compressed").apply { mkdirs() }, "IMG_${System.nanoTime()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file.absolutePath
    }
}
