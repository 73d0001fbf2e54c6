/*
 * Deferred factory that, when invoked, fetches the OrderLeadsViewModel for the given lifecycle
 * owner via Koin, with the optional qualifier and parameter definition passed straight through.
 */
package cyvirel.garage.fragments.views.order_leads

import androidx.lifecycle.LifecycleOwner
import cyvirel.garage.viewmodel.OrderLeadsViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class OrderLeadsViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val function: ParametersDefinition?
) : () -> OrderLeadsViewModel {
    override fun invoke(): OrderLeadsViewModel {
        return owner.getViewModel(OrderLeadsViewModel::class, qualifier, function)
    }
}
