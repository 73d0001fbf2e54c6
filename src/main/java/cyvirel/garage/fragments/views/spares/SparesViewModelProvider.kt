/*
 * Produces a SparesViewModel for the given lifecycle owner through Koin's getViewModel, passing
 * the optional qualifier and parameters on; as a Function0 it can serve as a lazy factory.
 */
package cyvirel.garage.fragments.views.spares

import androidx.lifecycle.LifecycleOwner
import cyvirel.garage.fragments.viewmodel.SparesViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SparesViewModelProvider(
            private val owner: LifecycleOwner,
            private val qualifier: Qualifier?,
            private val parameters: ParametersDefinition?
        ) : Function0<SparesViewModel> {
            override fun invoke(): SparesViewModel =
                owner.getViewModel(SparesViewModel::class, qualifier, parameters)
        }
