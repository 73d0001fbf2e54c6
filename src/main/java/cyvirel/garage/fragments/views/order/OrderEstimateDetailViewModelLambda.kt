/*
 * Builds a SparesViewModel through Koin's getViewModel, tied to the given lifecycle owner, each
 * time it is invoked. Being a Function0<ViewModel>, it can be handed to code that expects a
 * view-model factory.
 */
package cyvirel.garage.fragments.views.order

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import cyvirel.garage.fragments.viewmodel.SparesViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class OrderEstimateDetailViewModelLambda(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ViewModel> {
    /**
     * The override narrows the return type from ViewModel to SparesViewModel, so callers get the
     * concrete type without a cast.
     */
    override operator fun invoke(): SparesViewModel {
        return owner.getViewModel(SparesViewModel::class, qualifier, parameters)
    }
}
