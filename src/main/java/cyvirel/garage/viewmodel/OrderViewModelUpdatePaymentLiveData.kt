/*
 * Wraps paymentLiveData on one OrderViewModel as a mutable property reference, giving read and
 * replace access to that LiveData via the bound model.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OrderViewModelUpdatePaymentLiveData(model: OrderViewModel) : MutablePropertyReference0(model) {
    override fun getName(): String? {
        return "paymentLiveData"
    }

    override fun getSignature(): String? {
        return "getPaymentLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer? {
        return Reflection.getOrCreateKotlinClass(OrderViewModel::class.java)
    }

    override fun get(): Any? {
        return (receiver as OrderViewModel).paymentLiveData
    }

    /**
     * Replacing the LiveData swaps the object, so observers of the old instance stop getting
     * updates.
     */
    override fun set(value: Any?) {
        (receiver as OrderViewModel).paymentLiveData = value as MutableLiveData<*>
    }
}
