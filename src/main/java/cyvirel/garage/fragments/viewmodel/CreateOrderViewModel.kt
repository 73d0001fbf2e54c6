/*
 * Declares a view model that adds nothing to BaseViewModel's application and repository setup.
 */
package cyvirel.garage.fragments.viewmodel

import android.app.Application

import cyvirel.garage.api.APIRepository
import cyvirel.garage.network.BaseViewModel

class CreateOrderViewModel(app: Application, apiRepo: APIRepository) :
    BaseViewModel(app, apiRepo)
