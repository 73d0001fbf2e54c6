/*
 * Event bus message carrying a mutable CarUser reference, with an empty base string.
 */
package cyvirel.garage.fragments.eventbus

import cyvirel.garage.api.createorder.CarUser
import cyvirel.garage.base.BaseEventBusModel

class UserAddedEvent(var carUser: CarUser) : BaseEventBusModel("")
