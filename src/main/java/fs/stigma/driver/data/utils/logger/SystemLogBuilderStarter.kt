/*
 * Begins a log from an empty DTO and sets its type from the domain type; UNKNOWN throws in the
 * mapper.
 */
package fs.stigma.driver.data.utils.logger

import fs.stigma.driver.data.utils.mapper.LogMapper
import fs.stigma.driver.domain.model.network.log.DomainLogType

class SystemLogBuilderStarter {
    val logMapper = LogMapper()
    fun setType(type: DomainLogType)
        = LogParamsStage(
            logMapper.getEmptyDto().copy(type = logMapper.fromDomainLogType(type)))
}
