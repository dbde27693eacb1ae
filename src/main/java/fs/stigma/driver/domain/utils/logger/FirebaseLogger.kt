/*
 * Declares a logging contract for caught exceptions, failed network calls and device command
 * errors, with a shared set of API paths in the companion object.
 */
package fs.stigma.driver.domain.utils.logger

import fs.stigma.driver.domain.model.network.device.DomainDeviceType

interface FirebaseLogger {
  fun addSystemLog(tag: String, exception: Exception, additionalData: Map<String, Any?> = emptyMap())

  fun addNetworkLog(url: String, code: Int, error: String)

  fun addCommunicationLog(
    deviceId: String?,
    command: String,
    commandConfig: String,
    type: DomainDeviceType?,
    error: String,
  )

  companion object {
    // Read-only set of six endpoint paths shared by every implementer.
    val loggedEndpoints = setOf(
      "/driver-app/devices/find-by-id",
      "/driver-app/devices/find-by-mac",
      "/driver-app/login",
      "/driver-app/shipments/current",
      "/driver-app/storages/find-by-code",
      "/mobile-app-versions/driver/search",
    )
  }
}
