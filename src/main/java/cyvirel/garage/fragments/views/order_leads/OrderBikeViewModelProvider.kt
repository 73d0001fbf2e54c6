/*
 * Deferred factory that, when invoked, obtains the OrderBikeViewModel for the given lifecycle
 * owner from Koin, handing over the optional qualifier and parameter definition untouched.
 */
package cyvirel.garage.fragments.views.order_leads

import androidx.lifecycle.LifecycleOwner
import cyvirel.garage.viewmodel.OrderBikeViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class OrderBikeViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val function: ParametersDefinition?
) : () -> OrderBikeViewModel {
    override fun invoke(): OrderBikeViewModel {
        return owner.getViewModel(OrderBikeViewModel::class, qualifier, function)
    }
}
