/*
 * Hides the fragment's loader when a photo's storage delete fails, leaving the photo in the list;
 * if the fragment has no view by then, nothing happens.
 */
package cyvirel.garage.fragments.views.spares

import android.view.View
import com.google.android.gms.tasks.OnFailureListener
import cyvirel.garage.R

internal class DeletePhotoFailureListener(private val outer: DeleteNewPhotoClickListener) : OnFailureListener {
    override fun onFailure(excObj: Exception) {
        outer.fragment.view
            ?.findViewById<View>(R.id.fragmentMaterialLoaderXSF)
            ?.visibility = View.GONE
    }
}
