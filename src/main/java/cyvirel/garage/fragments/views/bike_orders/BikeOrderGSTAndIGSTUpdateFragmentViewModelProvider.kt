/*
 * Function object that returns an OrderBikeViewModel for the given lifecycle owner through Koin,
 * passing on the optional qualifier and parameters.
 */
package cyvirel.garage.fragments.views.bike_orders

import androidx.lifecycle.LifecycleOwner

import cyvirel.garage.viewmodel.OrderBikeViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class BikeOrderGSTAndIGSTUpdateFragmentViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> OrderBikeViewModel {
    /**
     * Each call performs the Koin lookup again rather than keeping the result.
     */
    override operator fun invoke(): OrderBikeViewModel =
        owner.getViewModel(OrderBikeViewModel::class, qualifier, parameters)
}
