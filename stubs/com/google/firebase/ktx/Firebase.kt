/* Plain stand-in for Firebase's Kotlin entry point, the receiver of the Firebase extensions. */
package com.google.firebase.ktx

object Firebase
