/*
 * Event that carries the InsuranceCompany the user selected.
 */
package cyvirel.garage.eventbus

import cyvirel.garage.api.response.InsuranceCompany
import cyvirel.garage.base.BaseEventBusModel

class InsuranceCompanySelectedEvent(var selectedInsuranceCompany: InsuranceCompany) : BaseEventBusModel("")
