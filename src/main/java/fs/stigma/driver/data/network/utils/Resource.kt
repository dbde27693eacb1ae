package fs.stigma.driver.data.network.utils

/**
 * Covariant out T lets Loading, typed Nothing, fit any Resource type.
 */
sealed interface Resource<out T> {
    data class Success<T>(val data: T) : Resource<T>

    data object Loading : Resource<Nothing>
}
