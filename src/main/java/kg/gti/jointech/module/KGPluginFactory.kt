/*
 * Exposes KG_SEAL as its only supported device type, with fixed plugin metadata. It creates a
 * KGDeviceAdapter bound to the given Context when asked for that type.
 */
package kg.gti.jointech.module

import android.content.Context
import kg.gti.jointech.module.sdk.api.DeviceAdapter
import kg.gti.jointech.module.sdk.api.DevicePluginFactory
import kg.gti.jointech.module.sdk.model.PluginInfo
import kg.gti.jointech.module.sdk.types.DomainDeviceType

/**
 * Factory for creating KG Smart Seal plugin instances
 */
class KGPluginFactory(private val context: Context) : DevicePluginFactory {
    
    override fun getSupportedDeviceTypes(): List<DomainDeviceType> {
        return listOf(DomainDeviceType.KG_SEAL)
    }
    
    override fun getPluginInfo(): PluginInfo {
        return PluginInfo(
            "KG Plugin",
            "1.0.4",
            "KG",
            "KG Team",
            "Plugin for Kyrgyzstan Smart Seal integration"
        )
    }
    
    /**
     * Any type other than KG_SEAL yields null, so callers must handle a missing adapter. Each call
     * builds a fresh adapter instead of reusing one.
     */
    override fun createAdapter(deviceType: DomainDeviceType): DeviceAdapter? {
        return when (deviceType) {
            DomainDeviceType.KG_SEAL -> KGDeviceAdapter(context)
            else -> null
        }
    }
}
