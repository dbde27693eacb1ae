/*
 * Defines Resource states and a Flow extension that wraps each upstream value in them, with
 * Loading emitted before any value.
 */
package fs.stigma.driver.data.network.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

sealed interface Resource<out T> {
    data class Success<T>(val data: T) : Resource<T>

    data object Loading : Resource<Nothing>
}

/**
 * Example: an upstream emitting 1 then 2 yields Loading, Success(1), Success(2).
 */
fun <T> Flow<T>.asResult(): Flow<Resource<T>> {
    return this
        .map<T, Resource<T>> { Resource.Success(it) }
        .onStart { emit(Resource.Loading) }
        // Errors end the flow without emitting anything further.
        .catch { }
}
