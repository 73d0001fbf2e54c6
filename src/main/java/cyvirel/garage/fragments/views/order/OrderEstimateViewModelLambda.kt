/*
 * Builds an OrderViewModel through Koin's getViewModel for the given lifecycle owner, qualifier
 * and parameters whenever it is invoked, as a Function0<ViewModel> usable as a view-model factory.
 */
package cyvirel.garage.fragments.views.order

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import cyvirel.garage.viewmodel.OrderViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class OrderEstimateViewModelLambda(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ViewModel> {
    /**
     * The return type is narrowed to OrderViewModel, so callers need no cast.
     */
    override operator fun invoke(): OrderViewModel {
        return owner.getViewModel(OrderViewModel::class, qualifier, parameters)
    }
}
