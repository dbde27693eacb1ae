package kg.gti.jointech.module.sdk.api

import kg.gti.jointech.module.sdk.model.PluginInfo
import kg.gti.jointech.module.sdk.types.DomainDeviceType

/**
 * Plugin factory interface for creating device adapters
 */
interface DevicePluginFactory {
    
    /**
     * Get basic plugin information
     */
    fun getPluginInfo(): PluginInfo
    
    /**
     * List of supported device types
     */
    fun getSupportedDeviceTypes(): List<DomainDeviceType>
    
    /**
     * Create device adapter for specified device type
     */
    fun createAdapter(deviceType: DomainDeviceType): DeviceAdapter?
}
