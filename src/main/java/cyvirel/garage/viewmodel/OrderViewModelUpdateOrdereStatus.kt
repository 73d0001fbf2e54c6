/*
 * Turns the updateOrderLiveData property of a bound OrderViewModel into a mutable property
 * reference that can read or reassign the LiveData.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OrderViewModelUpdateOrdereStatus(model: OrderViewModel) : MutablePropertyReference0(model) {
    override fun getName(): String? {
        // The reported name is updateOrderLiveData, which differs from the class name; get and set
        // use this property.
        return "updateOrderLiveData"
    }

    override fun getSignature(): String? {
        return "getUpdateOrderLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer? {
        return Reflection.getOrCreateKotlinClass(OrderViewModel::class.java)
    }

    override fun get(): Any? {
        return (receiver as OrderViewModel).updateOrderLiveData
    }

    override fun set(value: Any?) {
        (receiver as OrderViewModel).updateOrderLiveData = value as MutableLiveData<*>
    }
}
