// Stand-in for Firebase (com.google.firebase), because Firebase is not served by the registry.
// Entry point that the analytics and firestore stand-ins hang their extension properties on.
package com.google.firebase

object Firebase
