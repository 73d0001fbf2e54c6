/*
 * Handles the answer to a confirm dialog for removing one photo from a searched SKU in
 * SparesFragment. select indexes the fragment's dataList and position indexes that item's
 * spareImages. On the positive button the fragment is flagged for update. A photo without a
 * storage reference is dropped from the list at once. Otherwise the stored object is deleted and
 * the loader is shown until DeletePhotoSuccessListener or DeletePhotoFailureListener hides it.
 */
package cyvirel.garage.fragments.views.spares

import android.content.DialogInterface
import android.view.View
import cyvirel.garage.R
import cyvirel.garage.api.response.spares.SearchedSkuModel

internal class DeleteNewPhotoClickListener(val fragment: SparesFragment, val select: Int, val position: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // Any button other than positive, such as negative or neutral, does nothing.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                fragment.needsUpdate = true
                // Images without a storage reference are only local and can be dropped right away
                if ((fragment.dataList.get(select) as SearchedSkuModel).spareImages.get(position).imageRef == null) {
                    // If select or position no longer fit the lists, the exception is swallowed
                    // and the list stays as it was.
                    try {
                        (fragment.dataList.get(select) as SearchedSkuModel).spareImages.removeAt(position)
                        fragment.dataAdapter.notifyItemChanged(select)
                    } catch (e: Exception) {
                    }
                } else {
                    val deleteTask =
                        (fragment.dataList.get(select) as SearchedSkuModel).spareImages.get(position).imageRef?.delete()
                    if (deleteTask != null) {
                        fragment.requireView()
                            .findViewById<View>(R.id.fragmentMaterialLoaderXSF)
                            .visibility = View.VISIBLE
                        // The listeners receive this listener so they can read fragment, select
                        // and position once the task ends.
                        deleteTask.addOnSuccessListener(
                            DeletePhotoSuccessListener(
                                this
                            )
                        ).addOnFailureListener(
                            DeletePhotoFailureListener(
                                this
                            )
                        )
                    }
                }
            }
        }
    }
}
