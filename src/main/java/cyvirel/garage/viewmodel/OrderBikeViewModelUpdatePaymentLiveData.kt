/*
 * Binds paymentLiveData of a single OrderBikeViewModel as a mutable property reference. Metadata
 * methods report its name, JVM getter signature and owning class, and get and set pass through to
 * the view model held as receiver.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

@Suppress(
    names = arrayOf("UNCHECKED_CAST")
)
internal class OrderBikeViewModelUpdatePaymentLiveData(model: OrderBikeViewModel) :
    MutablePropertyReference0(model) {
    override fun getName(): String {
        return "paymentLiveData"
    }

    override fun getSignature(): String {
        return "getPaymentLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer {
        // The owner is always the OrderBikeViewModel class, whatever subclass the receiver may be.
        return Reflection.getOrCreateKotlinClass(OrderBikeViewModel::class.java)
    }

    override operator fun get(): kotlin.Any? {
        return (receiver as OrderBikeViewModel).paymentLiveData
    }


    override operator fun set(value: kotlin.Any?) {
        (receiver as OrderBikeViewModel).paymentLiveData = (value as MutableLiveData<*>)
    }

}
