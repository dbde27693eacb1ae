/*
 * Tracking operators, decoded into DeviceDto's optional trackingOperator field by constant name.
 */
package fs.stigma.driver.data.model.device

enum class TrackingOperator {
    BY_BTS,
    RU_CRCP,
    KZ_ISTT,
    KG_GPTI,
    AM_ARM_GPS,
}
