/*
 * Declares how device communication errors, caught exceptions and HTTP results are sent to a
 * remote log, and holds a fixed set of endpoint paths.
 */
package fs.stigma.driver.domain.utils.logger

import fs.stigma.driver.domain.model.network.device.DomainDeviceType

interface RemoteLogger {
  fun addCommunicationLog(
    deviceId: String,
    command: String,
    commandConfig: String,
    type: DomainDeviceType,
    error: String
  )
  fun addSystemLog(tag: String, exception: Exception, additionalData: Map<String, Any> = emptyMap())
  /**
   * requestBody defaults to empty, while responseBody must always be passed.
   */
  fun addNetworkLog(url: String, code: Int, requestBody: String = "", responseBody: String)

  companion object {
    // Set lookups match whole strings exactly, so a path with a query string is not found.
    val loggedEndpoints = setOf(
      "/driver-app/devices/find-by-id",
      "/driver-app/devices/find-by-mac",
      "/driver-app/login",
      "/driver-app/shipments/current",
      "/driver-app/storages/find-by-code",
      "/mobile-app-versions/driver/search"
    )
  }
}
