/*
 * Exposes remarkUpdateLiveData of a given OrderViewModel as a mutable property reference; reads
 * and writes go to the model supplied at construction.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OrderViewModelUpdateRemarkUpdateLiveDataStatus(model: OrderViewModel) : MutablePropertyReference0(model) {
    override fun getName(): String? {
        return "remarkUpdateLiveData"
    }

    override fun getSignature(): String? {
        return "getRemarkUpdateLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer? {
        return Reflection.getOrCreateKotlinClass(OrderViewModel::class.java)
    }

    /**
     * The receiver cast cannot fail here, because the constructor accepts only an OrderViewModel.
     */
    override fun get(): Any? {
        return (receiver as OrderViewModel).remarkUpdateLiveData
    }

    override fun set(value: Any?) {
        (receiver as OrderViewModel).remarkUpdateLiveData = value as MutableLiveData<*>
    }
}
