/*
 * Turns the repository's version list into an update verdict for the running build. Loading is
 * passed on as Loading. On success, an error message wins first, then missing content. After that,
 * the force-update rule is checked. If it does not apply, the first list entry is compared
 * numerically with the build's version name.
 */
package fs.stigma.driver.domain.usecase.update

import fs.stigma.driver.data.network.utils.Resource
import fs.stigma.driver.data.network.utils.asResult
import fs.stigma.driver.domain.model.network.update.DomainAppVersion
import fs.stigma.driver.domain.model.network.update.VersionResult
import fs.stigma.driver.domain.repository.network.UpdateRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CheckForUpdateUseCase(
    private val updateRepository: UpdateRepository
) {

    operator fun invoke(): Flow<VersionResult> = flow {

        updateRepository.getAllVersions().asResult().collect { update ->
            when (update) {
                is Resource.Success -> {
                    val currentVersion = parseVersionName()
                    if (update.data.errorMessage != null) {
                        emit(
                            VersionResult.Error(error = update.data.errorMessage)
                        )
                    } else if (update.data.content == null) {
                        emit(VersionResult.Error("Произошла ошибка"))
                    } else {
                        // When a forced update applies, the first entry is emitted with its
                        // forceUpdate flag set to true, even if the server did not flag it.
                        if (checkForForceUpdate(currentVersion, update.data.content)) {
                            emit(
                                VersionResult.Available(
                                    version = update.data.content.first()
                                        .copy(forceUpdate = true)
                                )
                            )
                        } else {
                            val comparison =
                                compareVersions(update.data.content.first().version, currentVersion)
                            // Positive means the first entry is newer. If the versions are equal
                            // or the entry is older, the result is UpToDate.
                            if (comparison > 0) {
                                emit(
                                    VersionResult.Available(
                                        version = update.data.content.first()
                                    )
                                )
                            } else {
                                emit(VersionResult.UpToDate)
                            }
                        }
                    }
                }

                is Resource.Loading -> emit(VersionResult.Loading)
            }
        }

    }

    /**
     * The current version must match an entry's version string exactly, or no update is forced.
     * Entries with a larger id count as newer. For example, if the current id is 5, newer ids 6, 7
     * and 8 with no flags give three entries, more than two, so the result is true. Ids 6 and 7
     * alone give false unless one of them is flagged.
     */
    private fun checkForForceUpdate(
        currentVersion: String,
        availableVersions: List<DomainAppVersion>
    ): Boolean {
        val version = availableVersions.find {
            it.version == currentVersion
        } ?: return false

        val id = version.id
        val newVersions = availableVersions.filter { it.id > id }

        return (newVersions.any { it.forceUpdate }) || (newVersions.size > 2)
    }

    /** Compares dotted versions part by part as numbers, so 1.10.0 is newer than 1.9.0. */
    private fun compareVersions(first: String, second: String): Int {
        // Non-numeric parts count as 0, so "1.x" compares as 1.0.
        val firstParts = first.split(".").map { it.toIntOrNull() ?: 0 }
        val secondParts = second.split(".").map { it.toIntOrNull() ?: 0 }
        // Missing parts are padded with 0, so 1.3 and 1.3.0 compare equal.
        for (i in 0 until maxOf(firstParts.size, secondParts.size)) {
            val result = firstParts.getOrElse(i) { 0 }.compareTo(secondParts.getOrElse(i) { 0 })
            if (result != 0) return result
        }
        return 0
    }

    private fun parseVersionName(): String {
        // Version name of this build, without any suffix after "-"
        return "1.3.1".split("-").first()
    }
}
