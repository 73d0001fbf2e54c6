// Replaces com.google.firebase.ktx.Firebase (firebase-common-ktx, not served by the registry): the object that
// the Kotlin extensions (e.g. Firebase.remoteConfig) hang on.
package com.google.firebase.ktx

object Firebase
