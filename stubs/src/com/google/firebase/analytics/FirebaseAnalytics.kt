// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), because it is not
// served by the registry. The app only obtains the instance; one instance is kept per process.
package com.google.firebase.analytics

import com.google.firebase.Firebase

class FirebaseAnalytics internal constructor() {
    companion object {
        internal val instance = FirebaseAnalytics()
    }
}

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
