/*
 * Wraps updateOrderPaymentLiveData of one OrderBikeViewModel as a bound mutable property
 * reference. The name, the getter's JVM signature and the owner class describe the property, while
 * get and set read and assign it on the view model given to the constructor.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

@Suppress(
    names = arrayOf("UNCHECKED_CAST")
)
internal class OrderBikeViewModelUpdateOrderPaymentStatus(model: OrderBikeViewModel) :
    MutablePropertyReference0(model) {
    override fun getName(): String {
        return "updateOrderPaymentLiveData"
    }

    override fun getSignature(): String {
        // Getter name plus JVM descriptor, which stays consistent with getName and the
        // MutableLiveData return type.
        return "getUpdateOrderPaymentLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(OrderBikeViewModel::class.java)
    }

    override operator fun get(): kotlin.Any? {
        return (receiver as OrderBikeViewModel).updateOrderPaymentLiveData
    }


    override operator fun set(value: kotlin.Any?) {
        (receiver as OrderBikeViewModel).updateOrderPaymentLiveData = (value as MutableLiveData<*>)
    }

}
