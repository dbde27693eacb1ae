package fs.stigma.driver.domain.model.network.device

/**
 * Тип данных для хранения вернувшейся информации об устройстве либо сообщения об ошибке.
 */
data class DomainDevice(
    val device: DomainDeviceDto?,
    val errorMessage: String?
)
