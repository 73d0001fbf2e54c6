/*
 * Gives a readable and writable property reference to orderInvoiceGenerateLiveData on a single
 * OrderViewModel; name, signature and owner describe the property, while get and set act on the
 * bound model.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OrderViewModelOrderInvoiceGenerateStatus(model: OrderViewModel) : MutablePropertyReference0(model) {
    override fun getName(): String? {
        return "orderInvoiceGenerateLiveData"
    }

    /**
     * JVM getter descriptor: getter name, empty argument list, then the MutableLiveData return
     * type.
     */
    override fun getSignature(): String? {
        return "getOrderInvoiceGenerateLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer? {
        return Reflection.getOrCreateKotlinClass(OrderViewModel::class.java)
    }

    override fun get(): Any? {
        return (receiver as OrderViewModel).orderInvoiceGenerateLiveData
    }

    override fun set(value: Any?) {
        (receiver as OrderViewModel).orderInvoiceGenerateLiveData = value as MutableLiveData<*>
    }
}
