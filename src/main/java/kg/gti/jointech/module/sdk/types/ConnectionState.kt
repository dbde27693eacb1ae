package kg.gti.jointech.module.sdk.types

/**
 * Connection state of a device: the app's own link states
 */
typealias ConnectionState = fs.stigma.driver.data.bluetooth.connectivity.ConnectionState
