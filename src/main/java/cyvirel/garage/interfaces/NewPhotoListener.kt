package cyvirel.garage.interfaces

/**
 * A photo's delete button was pressed in a photo strip; select tells which strip it belongs to.
 */
interface NewPhotoListener {
    fun deleteNewPhoto(position: Int, select: Int)
}
