/*
 * Zero-argument function that resolves an OrderViewModel for the stored lifecycle owner through
 * Koin's getViewModel, passing the stored qualifier and parameters. The lookup runs on each
 * invoke, not at construction.
 */
package cyvirel.garage.fragments.views.order.insurance

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import cyvirel.garage.viewmodel.OrderViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class OrderDetailInsuranceViewModelLookup(
    private val owner:LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
):Function0<ViewModel> {

    override fun invoke() = owner.getViewModel<OrderViewModel>(qualifier, parameters)

}
