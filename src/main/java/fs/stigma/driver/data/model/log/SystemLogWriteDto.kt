package fs.stigma.driver.data.model.log

import com.google.gson.annotations.SerializedName

/**
 * Модель передачи на сервер логов системных событий.
 */
data class SystemLogWriteDto(
    @SerializedName("activeShipmentId")
    val activeShipmentId: Int?,
    @SerializedName("type")
    val type: LogType,
    @SerializedName("dateTime")
    val dateTime: String,
    val deviceId: String,
    val intervalCurrent: Int?,
    val intervalOld: Int?,
    val intervalReportSecondsOld: Int?,
    val intervalReportSecondsCurrent: Int?,
    val vibrationCoefficientOld: Int?,
    val vibrationCoefficientCurrent: Int?,
    val alarmVibrationCoefficientOld: Int?,
    val alarmVibrationCoefficientCurrent: Int?
)
