package kg.gti.jointech.module.sdk.api

import kg.gti.jointech.module.sdk.model.AuthResult
import kg.gti.jointech.module.sdk.model.ConnectionResult
import kg.gti.jointech.module.sdk.model.DeviceCommand
import kg.gti.jointech.module.sdk.model.DeviceCredentials
import kg.gti.jointech.module.sdk.model.DeviceInfo
import kg.gti.jointech.module.sdk.model.DeviceResponse
import kg.gti.jointech.module.sdk.model.UpdateProgress
import kg.gti.jointech.module.sdk.types.DeviceError
import kg.gti.jointech.module.sdk.types.DomainDeviceType
import kg.gti.jointech.module.sdk.types.ErrorHandlingStrategy

/**
 * Adapter interface for device-specific implementations
 */
interface DeviceAdapter {
    
    /**
     * Plugin version
     */
    val version: String
    
    /**
     * Device type identifier
     */
    val deviceType: DomainDeviceType
    
    /**
     * Human-readable device name
     */
    val deviceName: String
    
    /**
     * List of supported country codes
     */
    val supportedCountries: List<String>
    
    /**
     * Authenticate with device using provided credentials
     */
    suspend fun authenticate(credentials: DeviceCredentials): Result<AuthResult>
    
    /**
     * Connect to device using MAC address
     */
    suspend fun connect(macAddress: String): Result<ConnectionResult>
    
    /**
     * Disconnect from device
     */
    suspend fun disconnect(): Result<Unit>
    
    /**
     * Get current device information
     */
    suspend fun getDeviceInfo(): Result<DeviceInfo>
    
    /**
     * Get device firmware version
     */
    suspend fun getFirmwareVersion(): Result<String>
    
    /**
     * Get battery level
     */
    suspend fun getBatteryLevel(): Result<Int>
    
    /**
     * Send command to device based on CommandType
     */
    suspend fun sendCommand(command: DeviceCommand): Result<DeviceResponse>
    
    /**
     * Set vibration sensor settings
     */
    suspend fun setVibrationSettings(inMove: Int, stop: Int): Result<Unit>
    
    /**
     * Set periodic transmission interval
     */
    suspend fun setInterval(minutes: Int, seconds: Int): Result<Unit>
    
    /**
     * Synchronize device time with UTC
     */
    suspend fun synchronizeTime(utc: String): Result<Unit>
    
    /**
     * Update device firmware
     */
    suspend fun updateFirmware(firmwareData: ByteArray): Result<UpdateProgress>
    
    /**
     * Handle device-specific errors and return recovery strategy
     */
    fun handleError(error: DeviceError): ErrorHandlingStrategy
}
