/*
 * Exposes the orderEstimateUpdateLiveData property of one OrderViewModel as a mutable property
 * reference, so a holder can read or replace that LiveData through the reference alone.
 */
package cyvirel.garage.viewmodel

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * The model passed in becomes the bound receiver, which get and set later cast back to
 * OrderViewModel.
 */
internal class OrderViewModelOrderEstimateUpdateStatus(model: OrderViewModel) : MutablePropertyReference0(model) {
    override fun getName(): String? {
        return "orderEstimateUpdateLiveData"
    }

    override fun getSignature(): String? {
        return "getOrderEstimateUpdateLiveData()Landroidx/lifecycle/MutableLiveData;"
    }

    override fun getOwner(): KDeclarationContainer? {
        return Reflection.getOrCreateKotlinClass(OrderViewModel::class.java)
    }

    override fun get(): Any? {
        return (receiver as OrderViewModel).orderEstimateUpdateLiveData
    }

    override fun set(value: Any?) {
        (receiver as OrderViewModel).orderEstimateUpdateLiveData = value as MutableLiveData<*>
    }
}
