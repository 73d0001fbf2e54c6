/*
 * Pairs a message, passed to BaseEventBusModel, with a signature Bitmap in a mutable property.
 */
package cyvirel.driver.fragments.eventbus

import android.graphics.Bitmap

import cyvirel.garage.base.BaseEventBusModel

class SignatureEvent(msg: String, signature: Bitmap) : BaseEventBusModel(msg) {
    var signature = signature
}
