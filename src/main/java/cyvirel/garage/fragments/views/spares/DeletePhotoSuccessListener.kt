/*
 * After a successful storage delete, hides the loader, then removes the photo at position from the
 * SKU at select and redraws that row, using the indexes captured when the dialog was confirmed.
 */
package cyvirel.garage.fragments.views.spares

import android.view.View
import com.google.android.gms.tasks.OnSuccessListener
import cyvirel.garage.R
import cyvirel.garage.api.response.spares.SearchedSkuModel

internal class DeletePhotoSuccessListener(private val outer: DeleteNewPhotoClickListener) : OnSuccessListener<Void> {
    override fun onSuccess(voidObj: Void?) {
        outer.fragment
            .view
            ?.findViewById<View>(R.id.fragmentMaterialLoaderXSF)
            ?.visibility = View.GONE
        // If the indexes no longer fit the lists, the exception is swallowed and nothing changes.
        try {
            (outer.fragment.dataList.get(outer.select) as SearchedSkuModel).spareImages.removeAt(
                outer.position
            )
            outer.fragment.dataAdapter.notifyItemChanged(
                outer.select
            )
        } catch (e: Exception) {
        }
    }
}
