#!/bin/sh
# Dev-time: regenerate tools/deps.xml (paste into pom.xml <dependencies>).
# --force pins versions that are missing from the registry (Maven Central) or that must not float.
cd "$(dirname "$0")" && python3 lockdeps.py \
 --force androidx.exifinterface:exifinterface:1.3.2 \
 --force androidx.lifecycle:lifecycle-extensions:2.2.0 \
 --force org.jetbrains.kotlinx:kotlinx-coroutines-core:1.6.4 \
 --force org.jetbrains.kotlin:kotlin-stdlib:1.7.22 \
 org.jetbrains.kotlin:kotlin-stdlib:1.7.22 org.jetbrains.kotlin:kotlin-stdlib-jdk8:1.7.22 org.jetbrains.kotlin:kotlin-android-extensions-runtime:1.7.22 \
 org.jetbrains.kotlinx:kotlinx-coroutines-core:1.6.4 org.jetbrains.kotlinx:kotlinx-coroutines-android:1.6.4 \
 androidx.appcompat:appcompat:1.3.1 com.google.android.material:material:1.4.0 androidx.constraintlayout:constraintlayout:2.0.4 \
 androidx.recyclerview:recyclerview:1.2.1 androidx.swiperefreshlayout:swiperefreshlayout:1.1.0 androidx.cardview:cardview:1.0.0 \
 androidx.coordinatorlayout:coordinatorlayout:1.1.0 androidx.fragment:fragment-ktx:1.3.6 androidx.core:core-ktx:1.5.0 \
 androidx.lifecycle:lifecycle-livedata-ktx:2.2.0 androidx.lifecycle:lifecycle-viewmodel-ktx:2.3.1 androidx.lifecycle:lifecycle-runtime-ktx:2.3.1 \
 androidx.room:room-runtime:2.3.0 androidx.multidex:multidex:2.0.1 io.insert-koin:koin-androidx-viewmodel:2.0.1 \
 org.greenrobot:eventbus:3.2.0 com.google.code.gson:gson:2.8.9 com.squareup.moshi:moshi:1.12.0 com.squareup.retrofit2:retrofit:2.9.0 \
 com.squareup.retrofit2:converter-gson:2.9.0 com.jakewharton.retrofit:retrofit2-kotlin-coroutines-adapter:0.9.2 \
 com.squareup.okhttp3:okhttp:4.9.3 com.squareup.okhttp3:logging-interceptor:4.9.3 com.github.bumptech.glide:glide:4.12.0 \
 com.jakewharton.timber:timber:4.7.1 com.google.firebase:firebase-messaging:22.0.0 com.google.android.play:core:1.9.0 \
 > deps.xml
