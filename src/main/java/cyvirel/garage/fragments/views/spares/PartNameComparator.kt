/*
 * Orders a mixed list of SkuBaseModel entries for display, comparing part names case-insensitively
 * in the default locale, with a null name treated as empty.
 */
package cyvirel.garage.fragments.views.spares

import cyvirel.garage.api.response.spares.SearchedSkuModel
import cyvirel.garage.api.response.spares.Sku
import cyvirel.garage.api.response.spares.SkuBaseModel
import java.util.Locale

// Searched SKUs come before plain SKUs; entries of the same kind are ordered by part name
internal object PartNameComparator : Comparator<SkuBaseModel> {
    override fun compare(lhs: SkuBaseModel, rhs: SkuBaseModel): Int {
        // Example: searched "Brake" against plain "axle" gives -1 whatever the names, while two
        // plain SKUs "Brake" and "axle" compare "brake" to "axle", a positive result.
        return if (lhs is SearchedSkuModel && rhs is Sku) {
            -1
        } else if (lhs is SearchedSkuModel && rhs is SearchedSkuModel) {
            (lhs.partName ?: "").toLowerCase(Locale.getDefault())
                .compareTo((rhs.partName ?: "").toLowerCase(Locale.getDefault()))
        } else if (lhs is Sku && rhs is SearchedSkuModel) {
            1
        } else {
            ((lhs as Sku).partName ?: "").toLowerCase(Locale.getDefault()).compareTo(
                ((rhs as Sku).partName ?: "").toLowerCase(
                    Locale.getDefault()
                )
            )
        }
    }
}
