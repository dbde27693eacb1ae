package kg.gti.jointech.module.sdk.types

/**
 * Device types a plugin can create adapters for
 */
enum class DomainDeviceType {
    KG_SEAL
}
