/*
 * Holds a seal's status and builds it from text read off an NFC tag. parse strips STX characters
 * from both ends and splits on semicolons into key:value pairs. It copies the known keys into a
 * fresh SealInfo; unknown keys are ignored and absent keys keep the defaults.
 */
package ru.taltatia.nfc.pn01

data class SealInfo(
    var serialNumber: Int? = 0,
    var batteryPercentage: Int = 0,
    var isLocked: Boolean = false,
    var isPinInserted: Boolean = false,
    var imei: String? = null,
    var version: String? = null
)

fun SealInfo.parse(data: String?): SealInfo {
    val keyValueList = HashMap<String, String>()

    if (data.isNullOrEmpty()) {
        throw IllegalStateException("Empty data")
    }

    // Strip STX framing characters before splitting into "key:value" pairs
    val varsList: List<String> = data.trim('\u0002').split(";".toRegex())

    if (varsList.isEmpty()) {
        throw IllegalStateException("Empty NFC data")
    }

    varsList.forEach { variable ->
        val index = variable.indexOf(":")

        // Pieces without a colon, such as the empty piece after a trailing semicolon, are skipped.
        if (index == -1) return@forEach

        val key = variable.substring(0, index)
        // Only the first colon splits, so "SW:1:2" gives the value "1:2".
        val value = variable.substring(index + 1, variable.length)

        // If a key repeats, the first value is kept.
        if(keyValueList[key] == null) {
            keyValueList[key] = value
        }
    }

    /**
     * enSN replaces any SN value, so it wins when both are present.
     */
    if(keyValueList.containsKey("enSN")) {
        keyValueList.put("SN", keyValueList.getValue("enSN"))
    }

    val sealInfo = SealInfo()

    if(keyValueList.containsKey("IME")) {
        sealInfo.apply {
            imei = keyValueList["IME"]
        }
    }

    if(keyValueList.containsKey("BAT")) {
        sealInfo.apply {
            // A non-numeric battery value becomes 0.
            batteryPercentage = keyValueList["BAT"]?.toIntOrNull() ?: 0
        }
    }

    if(keyValueList.containsKey("LCK")) {
        sealInfo.apply {
            // Only the exact value "1" counts; "0", "true" or anything else gives false.
            isLocked = keyValueList["LCK"] == "1"
        }
    }

    if(keyValueList.containsKey("SN")) {
        sealInfo.apply {
            serialNumber = keyValueList["SN"]?.toInt()
        }
    }

    if(keyValueList.containsKey("PIN")) {
        sealInfo.apply {
            isPinInserted = keyValueList["PIN"] == "1"
        }
    }

    if(keyValueList.containsKey("SW")) {
        sealInfo.apply {
            version = keyValueList["SW"]
        }
    }

    return sealInfo
}
