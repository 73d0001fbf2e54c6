/*
 * Provides a mutable property reference to updateTaxTypeLiveData on one OrderViewModel, so a
 * holder can read the current LiveData or assign a new one.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OrderViewModelUpdateTaxTypeStatus(model: OrderViewModel) : MutablePropertyReference0(model) {
    override fun getName(): String? {
        return "updateTaxTypeLiveData"
    }

    override fun getSignature(): String? {
        return "getUpdateTaxTypeLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer? {
        return Reflection.getOrCreateKotlinClass(OrderViewModel::class.java)
    }

    override fun get(): Any? {
        return (receiver as OrderViewModel).updateTaxTypeLiveData
    }

    /**
     * A null or non-MutableLiveData value fails the cast before any assignment.
     */
    override fun set(value: Any?) {
        (receiver as OrderViewModel).updateTaxTypeLiveData = value as MutableLiveData<*>
    }
}
