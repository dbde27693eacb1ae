// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), because it is not served
// by the registry. Documents added to a collection are kept in memory, in the order they were
// added, in CollectionReference.documents, where a test can read them.
package com.google.firebase.firestore

import com.google.firebase.Firebase

class FirebaseFirestore internal constructor() {
    private val collections = mutableMapOf<String, CollectionReference>()

    @Synchronized
    fun collection(collectionPath: String): CollectionReference =
        collections.getOrPut(collectionPath) { CollectionReference(collectionPath) }

    companion object {
        internal val instance = FirebaseFirestore()
    }
}

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.instance

class CollectionReference internal constructor(val path: String) {
    private val stored = mutableListOf<Map<String, Any?>>()

    /** Copies of every document added so far. */
    val documents: List<Map<String, Any?>>
        @Synchronized get() = stored.toList()

    @Synchronized
    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        stored.add(HashMap(data))
        return Task(DocumentReference("$path/${stored.size}"), null)
    }
}

class DocumentReference internal constructor(val path: String)

/** An already finished task: listeners are called at once with its result or its failure. */
class Task<T> internal constructor(private val result: T?, private val exception: Exception?) {
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        if (exception == null) listener(result as T)
        return this
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> {
        exception?.let(listener)
        return this
    }
}
