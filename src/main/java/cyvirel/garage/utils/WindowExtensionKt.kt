@file:JvmName("WindowExtensionKt")

package cyvirel.garage.utils

import android.view.Window

/**
 * Read-only. It reads the current mode from the window's layout attributes.
 */
val Window.softInputMode: Int get() = attributes.softInputMode
