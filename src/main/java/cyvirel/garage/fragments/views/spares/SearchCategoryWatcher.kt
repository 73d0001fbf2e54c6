/*
 * Debounces search-bar edits for the fragment it is given. Each edit cancels the pending
 * searchJob, hides tvRefresh2, shows the loader and empties dataList. It then launches a job in
 * the fragment's lifecycle scope that waits one second and calls searchCategories. Fragment fields
 * are read and written directly, so dataAdapter must exist before the watcher is attached.
 */
package cyvirel.garage.fragments.views.spares

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.coroutineScope
import cyvirel.garage.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class SearchCategoryWatcher(private val fragment: SearchSpareCategoriesFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(searchString: Editable?) {
        fragment.searchJob?.cancel()
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tvRefresh2).visibility =
            View.GONE
        fragment.showLoader()
        fragment.dataList.clear()
        fragment.dataAdapter.notifyDataSetChanged()
        fragment.searchJob = fragment.lifecycle.coroutineScope.launch {
            // With a null Editable nothing is searched and the loader stays shown.
            searchString?.let {
                // Debounce typing before searching
                delay(1000)
                val requiredParams = HashMap<String, Any>()
                requiredParams["order_id"] = fragment.orderId
                requiredParams["car_id"] = fragment.carId
                requiredParams["search_string"] = searchString.toString()
                fragment.sparesViewModel.searchCategories(requiredParams)
            }
        }
    }
}
