/*
 * Presents updateOrderPaymentLiveData of one OrderViewModel as a mutable property reference; get
 * and set reach the same model instance passed to the constructor.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OrderViewModelUpdateOrderPaymentStatus(model: OrderViewModel) : MutablePropertyReference0(model) {
    override fun getName(): String? {
        return "updateOrderPaymentLiveData"
    }

    /**
     * The descriptor names the getter and its MutableLiveData return type, so it must change if
     * that property is renamed.
     */
    override fun getSignature(): String? {
        return "getUpdateOrderPaymentLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer? {
        return Reflection.getOrCreateKotlinClass(OrderViewModel::class.java)
    }

    override fun get(): Any? {
        return (receiver as OrderViewModel).updateOrderPaymentLiveData
    }

    override fun set(value: Any?) {
        (receiver as OrderViewModel).updateOrderPaymentLiveData = value as MutableLiveData<*>
    }
}
