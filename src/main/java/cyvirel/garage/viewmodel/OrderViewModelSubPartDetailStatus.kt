/*
 * Wraps subPartDetailLiveData on one OrderViewModel as a mutable property reference; every read
 * and write goes to the model given at construction.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OrderViewModelSubPartDetailStatus(model: OrderViewModel) : MutablePropertyReference0(model) {
    override fun getName(): String? {
        return "subPartDetailLiveData"
    }

    override fun getSignature(): String? {
        return "getSubPartDetailLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    /**
     * The owner is the OrderViewModel class itself, the class that declares the property.
     */
    override fun getOwner(): KDeclarationContainer? {
        return Reflection.getOrCreateKotlinClass(OrderViewModel::class.java)
    }

    override fun get(): Any? {
        return (receiver as OrderViewModel).subPartDetailLiveData
    }

    override fun set(value: Any?) {
        (receiver as OrderViewModel).subPartDetailLiveData = value as MutableLiveData<*>
    }
}
