/*
 * Provides remarkUpdateLiveData of one OrderBikeViewModel as a bound read-write property
 * reference. Its name, JVM getter signature and owner class identify the property, and get and set
 * act on the view model supplied at construction.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

@Suppress(
    names = arrayOf("UNCHECKED_CAST")
)
internal class OrderBikeViewModelUpdateRemarkUpdateLiveDataStatus(model: OrderBikeViewModel) :
    MutablePropertyReference0(model) {
    override fun getName(): String {
        return "remarkUpdateLiveData"
    }

    override fun getSignature(): String {
        // The descriptor's return type, MutableLiveData, matches the type that set requires.
        return "getRemarkUpdateLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(OrderBikeViewModel::class.java)
    }

    override operator fun get(): kotlin.Any? {
        return (receiver as OrderBikeViewModel).remarkUpdateLiveData
    }


    override operator fun set(value: kotlin.Any?) {
        (receiver as OrderBikeViewModel).remarkUpdateLiveData = (value as MutableLiveData<*>)
    }

}
