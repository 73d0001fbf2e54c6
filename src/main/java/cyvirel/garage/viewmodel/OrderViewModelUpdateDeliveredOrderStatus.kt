/*
 * Exposes updateDeliveredOrderLiveData of a specific OrderViewModel through a mutable property
 * reference, so callers can read the LiveData or replace it without calling the model directly.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OrderViewModelUpdateDeliveredOrderStatus(model: OrderViewModel) : MutablePropertyReference0(model) {
    override fun getName(): String? {
        return "updateDeliveredOrderLiveData"
    }

    override fun getSignature(): String? {
        return "getUpdateDeliveredOrderLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer? {
        return Reflection.getOrCreateKotlinClass(OrderViewModel::class.java)
    }

    /**
     * Returns the LiveData object itself, not the value it currently holds.
     */
    override fun get(): Any? {
        return (receiver as OrderViewModel).updateDeliveredOrderLiveData
    }

    override fun set(value: Any?) {
        (receiver as OrderViewModel).updateDeliveredOrderLiveData = value as MutableLiveData<*>
    }
}
