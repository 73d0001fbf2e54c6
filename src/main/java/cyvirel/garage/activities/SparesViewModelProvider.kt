/*
 * Supplies a SparesViewModel tied to a lifecycle owner as a no-argument function.
 */
package cyvirel.garage.activities

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import cyvirel.garage.fragments.viewmodel.SparesViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class SparesViewModelProvider(private val owner: LifecycleOwner,
                              private val qualifier: Qualifier? = null,
                              private val parameters: (() -> DefinitionParameters)? = null
) : Function0<ViewModel> {
    /**
     * Each call asks Koin for the SparesViewModel scoped to owner, with the optional qualifier and
     * parameters.
     */
    override operator fun invoke(): ViewModel {
        return owner.getViewModel(SparesViewModel::class, qualifier, parameters)
    }
}
