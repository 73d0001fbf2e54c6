/*
 * Suspends while the order view model loads the estimate for the fragment's current paramMap.
 */
package cyvirel.garage.fragments.views.order

internal suspend fun OrderEstimateFragment.fetchOrderEstimate() {
    orderViewModel.getOrderEstimate(paramMap)
}
