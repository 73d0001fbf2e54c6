/*
 * Exposes updateDeliveredOrderLiveData of one OrderBikeViewModel as a bound read-write property
 * reference. The constructor fixes that view model as the receiver, getName, getSignature and
 * getOwner identify the property, and get and set forward straight to it.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

@Suppress(
    names = arrayOf("UNCHECKED_CAST")
)
internal class OrderBikeViewModelUpdateDeliveredOrderStatus(model: OrderBikeViewModel) :
    MutablePropertyReference0(model) {
    override fun getName(): String {
        return "updateDeliveredOrderLiveData"
    }

    override fun getSignature(): String {
        return "getUpdateDeliveredOrderLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(OrderBikeViewModel::class.java)
    }

    override operator fun get(): kotlin.Any? {
        // The receiver is the model passed to the constructor, so this cast holds for every
        // instance.
        return (receiver as OrderBikeViewModel).updateDeliveredOrderLiveData
    }


    override operator fun set(value: kotlin.Any?) {
        (receiver as OrderBikeViewModel).updateDeliveredOrderLiveData = (value as MutableLiveData<*>)
    }

}
