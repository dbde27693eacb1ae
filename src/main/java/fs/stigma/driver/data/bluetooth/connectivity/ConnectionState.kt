/*
 * Names four states of a device link, with UNKNOWN kept apart from the other three.
 */
package fs.stigma.driver.data.bluetooth.connectivity

enum class ConnectionState {
    DISCONNECTED, CONNECTED, CONNECTING, UNKNOWN
}
