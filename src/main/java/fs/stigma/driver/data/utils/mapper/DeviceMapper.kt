package fs.stigma.driver.data.utils.mapper

import fs.stigma.driver.data.model.device.DeviceDto
import fs.stigma.driver.data.model.device.DeviceType
import fs.stigma.driver.data.model.device.LastLocationStatus
import fs.stigma.driver.data.model.device.TrackingOperator
import fs.stigma.driver.domain.model.network.device.DomainDevice
import fs.stigma.driver.domain.model.network.device.DomainDeviceDto
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.domain.model.network.device.DomainLastLocationStatus
import fs.stigma.driver.domain.model.network.device.DomainTrackingOperator

class DeviceMapper {
    fun toDomainDevice(
        device: DeviceDto?,
        error: String? = null
    ) = DomainDevice(
        device?.toDomainDeviceDto(),
        error
    )

    private fun DeviceDto.toDomainDeviceDto() = DomainDeviceDto(
        id = id,
        type = toDomainDeviceType(type),
        lastBattery = lastBattery,
        mac = mac,
        activeShipmentId = activeShipmentId,
        lastLocationStatus = lastLocationStatus?.map { it.toDomain() },
        lastLocationDateTime = lastLocationDateTime,
        trackingOperator = trackingOperator?.toDomain(),
        password = password
    )

    /**
     * Public, so it can map a type on its own. Because this when is an expression over an enum
     * with no else, adding a constant to DeviceType fails compilation here until a branch is
     * added; e.g. DeviceType.AGAT maps to DomainDeviceType.AGAT.
     */
    fun toDomainDeviceType(type: DeviceType) = when(type) {
        DeviceType.JOINTECH_709A -> DomainDeviceType.JOINTECH_709A
        DeviceType.PN_01 -> DomainDeviceType.PN_01
        DeviceType.TOPFLYTECH -> DomainDeviceType.TOPFLYTECH
        DeviceType.JOINTECH -> DomainDeviceType.JOINTECH
        DeviceType.AGAT -> DomainDeviceType.AGAT
    }

    /**
     * Covers alarms, warnings, events, wake-up reasons and lock statuses. Constants are matched by
     * name, not by ordinal, so reordering either enum leaves results unchanged, but a new constant
     * needs a branch here.
     */
    private fun LastLocationStatus.toDomain() = when(this) {
        LastLocationStatus.ALARM_LOCK_HACKED -> DomainLastLocationStatus.ALARM_LOCK_HACKED
        LastLocationStatus.ALARM_ILLEGAL_OPEN_ATTEMPT -> DomainLastLocationStatus.ALARM_ILLEGAL_OPEN_ATTEMPT
        LastLocationStatus.ALARM_LOW_BATTERY -> DomainLastLocationStatus.ALARM_LOW_BATTERY
        LastLocationStatus.ALARM_LOCK_CUT -> DomainLastLocationStatus.ALARM_LOCK_CUT
        LastLocationStatus.ALARM_MOTOR_FAIL -> DomainLastLocationStatus.ALARM_MOTOR_FAIL
        LastLocationStatus.ALARM_OUTDATED_SOFTWARE_VERSION -> DomainLastLocationStatus.ALARM_OUTDATED_SOFTWARE_VERSION
        LastLocationStatus.ALARM_ILLEGAL_UNLOCK -> DomainLastLocationStatus.ALARM_ILLEGAL_UNLOCK
        LastLocationStatus.WARNING_OUT_OF_ROUTE -> DomainLastLocationStatus.WARNING_OUT_OF_ROUTE
        LastLocationStatus.WARNING_NO_SIGNAL -> DomainLastLocationStatus.WARNING_NO_SIGNAL
        LastLocationStatus.WARNING_CONNECTION_LOST -> DomainLastLocationStatus.WARNING_CONNECTION_LOST
        LastLocationStatus.EVENT_LOCK_AUTO -> DomainLastLocationStatus.EVENT_LOCK_AUTO
        LastLocationStatus.EVENT_UNLOCKING -> DomainLastLocationStatus.EVENT_UNLOCKING
        LastLocationStatus.EVENT_PASSWORD_UNLOCK -> DomainLastLocationStatus.EVENT_PASSWORD_UNLOCK
        LastLocationStatus.EVENT_SWIPE_VEHICLE_CARD -> DomainLastLocationStatus.EVENT_SWIPE_VEHICLE_CARD
        LastLocationStatus.EVENT_SWIPE_AUTH_CARD -> DomainLastLocationStatus.EVENT_SWIPE_AUTH_CARD
        LastLocationStatus.EVENT_VIBRATION -> DomainLastLocationStatus.EVENT_VIBRATION
        LastLocationStatus.EVENT_GEO_FENCE_IN -> DomainLastLocationStatus.EVENT_GEO_FENCE_IN
        LastLocationStatus.EVENT_GEO_FENCE_OUT -> DomainLastLocationStatus.EVENT_GEO_FENCE_OUT
        LastLocationStatus.EVENT_GPS_MODULE_FAIL -> DomainLastLocationStatus.EVENT_GPS_MODULE_FAIL
        LastLocationStatus.EVENT_ANTENNA_FAIL -> DomainLastLocationStatus.EVENT_ANTENNA_FAIL
        LastLocationStatus.RTC_TIMING_WAKE_UP -> DomainLastLocationStatus.RTC_TIMING_WAKE_UP
        LastLocationStatus.VIBRATION_MOTION_WAKE_UP -> DomainLastLocationStatus.VIBRATION_MOTION_WAKE_UP
        LastLocationStatus.BACK_COVER_OPENED_WAKE_UP -> DomainLastLocationStatus.BACK_COVER_OPENED_WAKE_UP
        LastLocationStatus.LOCK_ROPE_CUT_WAKE_UP -> DomainLastLocationStatus.LOCK_ROPE_CUT_WAKE_UP
        LastLocationStatus.CHARGING_WAKE_UP -> DomainLastLocationStatus.CHARGING_WAKE_UP
        LastLocationStatus.SWIPE_CARD_WAKE_UP -> DomainLastLocationStatus.SWIPE_CARD_WAKE_UP
        LastLocationStatus.LORA_WAKE_UP -> DomainLastLocationStatus.LORA_WAKE_UP
        LastLocationStatus.SMS_OR_CALLING_VIP_WAKE_UP -> DomainLastLocationStatus.SMS_OR_CALLING_VIP_WAKE_UP
        LastLocationStatus.SMS_OR_CALLING_NON_VIP_WAKE_UP -> DomainLastLocationStatus.SMS_OR_CALLING_NON_VIP_WAKE_UP
        LastLocationStatus.BLUETOOTH_COMMANDS_WAKE_UP -> DomainLastLocationStatus.BLUETOOTH_COMMANDS_WAKE_UP
        LastLocationStatus.STATUS_LOCK_OPENED -> DomainLastLocationStatus.STATUS_LOCK_OPENED
        LastLocationStatus.STATUS_LOCK_CLOSED -> DomainLastLocationStatus.STATUS_LOCK_CLOSED
        LastLocationStatus.STATUS_LOCK_UNSEALED -> DomainLastLocationStatus.STATUS_LOCK_UNSEALED
        LastLocationStatus.STATUS_LOCK_SEALED -> DomainLastLocationStatus.STATUS_LOCK_SEALED
        LastLocationStatus.STATUS_SEAL_DEACTIVATED -> DomainLastLocationStatus.STATUS_SEAL_DEACTIVATED
        LastLocationStatus.STATUS_LOCK_ROPE_IS_REMOVED -> DomainLastLocationStatus.STATUS_LOCK_ROPE_IS_REMOVED
        LastLocationStatus.STATUS_LOCK_ROPE_IS_INSERTED -> DomainLastLocationStatus.STATUS_LOCK_ROPE_IS_INSERTED
        LastLocationStatus.STATUS_SLEEP_MODE -> DomainLastLocationStatus.STATUS_SLEEP_MODE
    }

    /**
     * The tracking operator uses the same by-name pairing; a new TrackingOperator constant must
     * get a branch here to compile.
     */
    private fun TrackingOperator.toDomain() = when (this) {
        TrackingOperator.BY_BTS -> DomainTrackingOperator.BY_BTS
        TrackingOperator.RU_CRCP -> DomainTrackingOperator.RU_CRCP
        TrackingOperator.KZ_ISTT -> DomainTrackingOperator.KZ_ISTT
        TrackingOperator.KG_GPTI -> DomainTrackingOperator.KG_GPTI
        TrackingOperator.AM_ARM_GPS -> DomainTrackingOperator.AM_ARM_GPS
    }
}
