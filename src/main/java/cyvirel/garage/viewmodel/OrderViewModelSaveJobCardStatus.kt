/*
 * Binds the saveJobCardLiveData property of a given OrderViewModel into a mutable property
 * reference, letting callers fetch the current LiveData or swap in another one.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OrderViewModelSaveJobCardStatus(model: OrderViewModel) : MutablePropertyReference0(model) {
    override fun getName(): String? {
        return "saveJobCardLiveData"
    }

    override fun getSignature(): String? {
        return "getSaveJobCardLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer? {
        return Reflection.getOrCreateKotlinClass(OrderViewModel::class.java)
    }

    override fun get(): Any? {
        return (receiver as OrderViewModel).saveJobCardLiveData
    }

    /**
     * The value must be a MutableLiveData; a null or any other type fails the cast and nothing is
     * assigned.
     */
    override fun set(value: Any?) {
        (receiver as OrderViewModel).saveJobCardLiveData = value as MutableLiveData<*>
    }
}
