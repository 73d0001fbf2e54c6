/*
 * Handles a swipe-to-refresh by clearing the fragment's total, lists and package section, then
 * relaunching the estimate fetch. It uses the same reset-and-reload steps as the update observer,
 * except that it hides the loader instead of showing it.
 */
package cyvirel.garage.fragments.views.order

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.coroutineScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.garage.R
import kotlinx.coroutines.launch

internal class OrderEstimateRefreshListener(private val fragment: OrderEstimateFragment) :

    SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        // State is reset before fetching so totals and rows from the previous load are not carried
        // over.
        fragment.mTotal = 0.0
        fragment.packageList.clear()
        fragment.servicesList.clear()
        fragment.packageListAdapter.notifyDataSetChanged()
        fragment.serviceListAdapter.notifyDataSetChanged()
        val packageWrapper = fragment.requireView().findViewById<ConstraintLayout>(R.id.packageWrapper)
        packageWrapper.visibility = View.GONE
        fragment.hideLoader()
        // Cancelling the old searchJob keeps an earlier fetch from finishing after this one.
        fragment.searchJob?.cancel()
        fragment.searchJob = fragment.lifecycle.coroutineScope.launch {
            fragment.orderViewModel.getOrderEstimate(fragment.paramMap)
        }
    }
}
