@file:JvmName("WindowExtensionKt")

package cyvirel.garage.utils

import android.view.Window

/**
 * Read-only. It reads the current mode from the window's layout attributes.
 */
val Window.softInputMode: Int get() = attributes.softInputMode

// The callers ask for the mode as getSoftInputMode(); the JVM names keep clear of the property's getter.
@JvmName("softInputModeOfWindow")
fun Window.getSoftInputMode(): Int = softInputMode

@JvmName("softInputModeOf")
fun getSoftInputMode(window: Window): Int = window.softInputMode
