package fs.stigma.driver.data.bluetooth.utils.tft

/**
 * One record of a Topflytech reply, as TftUtil.parseRespContent reads it: state is 1 when the
 * device asked, controlCode is the low nibble of the control byte, queryIndex the command, and
 * isPreKey marks a needed reply. A record of type 2 carries errorCode instead of data.
 */
class BleRespData(
    var state: Int,
    var controlCode: Byte,
    var data: ByteArray? = null,
    var queryIndex: Int,
    var isPreKey: Boolean,
    var type: Int = 0
) {
    var errorCode: Byte = 0
}
