/*
 * Supplies an OrderViewModel tied to a lifecycle owner as a no-argument function.
 */
package cyvirel.garage.activities

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import cyvirel.garage.viewmodel.OrderViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class OrderViewModelProvider2(private val owner: LifecycleOwner,
                              private val qualifier: Qualifier? = null,
                              private val parameters: (() -> DefinitionParameters)? = null
) : Function0<ViewModel> {
    /**
     * Each call asks Koin for the OrderViewModel scoped to owner, passing the optional qualifier
     * and parameters through.
     */
    override operator fun invoke(): ViewModel {
        return owner.getViewModel(OrderViewModel::class, qualifier, parameters)
    }
}
