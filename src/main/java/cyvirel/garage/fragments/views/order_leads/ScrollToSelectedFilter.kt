/*
 * Delayed task that smooth-scrolls the filter chip RecyclerView to the first chip marked selected.
 * It does nothing if no chip is selected or the fragment's view is gone.
 */
package cyvirel.garage.fragments.views.order_leads

import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R

internal class ScrollToSelectedFilter(private val observer: FilterCountObserver) : Runnable {
    override fun run() {
        var index = 0
        for (item in observer.fragment.filterItemList) {
            if (item.isSelected) {
                observer.fragment.view?.findViewById<RecyclerView>(R.id.rvFiltersOLLF)?.smoothScrollToPosition(index)

                break
            } else {
                index += 1
            }
        }
    }
}
