/*
 * Builds the status filter chips of OrderLeadListFragment from a count result. On success it
 * copies status_counts into listOfFiltersPassed, appends one FilterChipModel per status to
 * filterItemList and refreshes filterChipAdapter. It then schedules ScrollToSelectedFilter and
 * calls apiCall with the fragment's type. On failure it shows the error and replaces the screen
 * with the ORDER_LEAD_COUNT_FRAGMENT made by FragmentFactory.
 */
package cyvirel.garage.fragments.views.order_leads

import android.os.Bundle
import android.os.Handler
import cyvirel.garage.api.request.FilterChipModel
import cyvirel.garage.api.response.CountResponseModel
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.FragmentFactory

internal class FilterCountObserver(internal val fragment: OrderLeadListFragment) : (ResultState) -> Unit {
    override fun invoke(it: ResultState) {
        when (it) {
            is ResultState.Success -> {
                it.data?.let { it1 ->
                    (it1 as? CountResponseModel)?.let {
                        fragment.listOfFiltersPassed.clear()
                        fragment.listOfFiltersPassed.addAll(it.status_counts)
                        for (item in fragment.listOfFiltersPassed) {
                            // A chip is marked selected when its status_id equals selectedFilter.
                            if (item.status_id == fragment.selectedFilter
                            ) {
                                // A null status_name or status_id becomes an empty string. If
                                // selectedFilter matches no status, no chip is selected and the
                                // later scroll does nothing.
                                fragment.filterItemList.add(
                                    FilterChipModel(
                                        item.status_name ?: "",
                                        true,
                                        item.status_id ?: ""
                                    )
                                )
                            } else {
                                fragment.filterItemList.add(
                                    FilterChipModel(
                                        item.status_name ?: "",
                                        false,
                                        item.status_id ?: ""
                                    )
                                )
                            }
                        }
                        fragment.filterChipAdapter.notifyDataSetChanged()
                        // Posted on a Handler for the current thread, the scroll runs at least 300
                        // ms after this observer returns. By then the adapter refresh has been
                        // handled.
                        Handler().postDelayed(ScrollToSelectedFilter(this), 300)
                        // The lead list is requested only after the chips are built, once per
                        // successful count result.
                        fragment.apiCall(fragment.type)
                    }
                }
            }

            is ResultState.Failure -> {
                CommonUtils.showToast(fragment.activity!!, it.errorMessage)
                CommonUtils.replaceFragmentUtil(
                    fragment.activity, FragmentFactory.fragment(
                        "ORDER_LEAD_COUNT_FRAGMENT",
                        Bundle().apply {
                            putString("order_type", fragment.ordertype)
                            putString("type", "Cyvirel Leads")
                            putString("arrival_mode", fragment.arrivalMode)
                            putBoolean("fromNotification", true)
                        }
                    )
                )

            }
        }
    }
}
