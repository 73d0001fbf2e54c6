/*
 * Reacts to each ResultState from an estimate update by always hiding the loader first, then
 * either reloading the estimate or showing an error toast. A Success, or a Failure carrying code
 * 204, resets the fragment's running total and both lists, hides the package section and
 * relaunches the estimate fetch. Any other Failure only shows its message. All other states are
 * ignored. The observer reads and writes the fragment's shared fields (mTotal, lists, adapters,
 * searchJob), so it must only run while the fragment's view exists, because requireView throws
 * otherwise.
 */
package cyvirel.garage.fragments.views.order

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.coroutineScope
import cyvirel.garage.R
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.CommonUtils
import kotlinx.coroutines.launch

internal class OrderEstimateObserver(private val fragment: OrderEstimateFragment) : Function1<ResultState,Unit> {

    override fun invoke(state: ResultState) {
        // The loader is hidden for every state, including ignored ones, before the branch may show
        // it again.
        fragment.hideLoader()
        when (state) {
            is ResultState.Success -> {
                CommonUtils.showToast(
                    fragment.activity,
                    fragment.getString(R.string.estimate_updated)
                )

                // The total is zeroed and the lists cleared so the reloaded estimate is summed
                // from scratch rather than added onto the old figures.
                fragment. mTotal = 0.0
                fragment.packageList.clear()
                fragment.servicesList.clear()
                fragment. packageListAdapter.notifyDataSetChanged()
                fragment.serviceListAdapter.notifyDataSetChanged()
                val packageWrapper: ConstraintLayout =
                    fragment.requireView().findViewById(R.id.packageWrapper)
                // The package section stays hidden until the reloaded data arrives.
                packageWrapper.visibility = View.GONE
                fragment.showLoader()
                // Any fetch still running from an earlier trigger is cancelled, so only the newest
                // request keeps running in this fragment.
                fragment.searchJob?.cancel()
                // The job runs in the lifecycle's coroutine scope, so it is cancelled when the
                // lifecycle is destroyed.
                fragment.searchJob = fragment.lifecycle.coroutineScope.launch {
                    fragment. orderViewModel.getOrderEstimate(fragment.paramMap)
                }
            }
            is ResultState.Failure -> {
                // A 204 response counts as a successful update and reloads the estimate
                if (state.errorCode == 204) {
                    CommonUtils.showToast(
                        fragment.activity,
                        fragment.getString(R.string.estimate_updated)
                    )
                    fragment. mTotal = 0.0
                    fragment.packageList.clear()
                    fragment.servicesList.clear()
                    fragment. packageListAdapter.notifyDataSetChanged()
                    fragment.serviceListAdapter.notifyDataSetChanged()
                    val packageWrapper: ConstraintLayout =
                        fragment.requireView().findViewById(R.id.packageWrapper)
                    packageWrapper.visibility = View.GONE
                    fragment.showLoader()
                    fragment.searchJob?.cancel()
                    fragment.searchJob = fragment.lifecycle.coroutineScope.launch {
                        fragment. orderViewModel.getOrderEstimate(fragment.paramMap)
                    }
                } else CommonUtils.showToast(fragment.activity, state.errorMessage)
            }
            else -> {}
        }
    }
}
