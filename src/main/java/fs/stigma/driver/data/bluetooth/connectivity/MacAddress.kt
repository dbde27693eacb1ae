/*
 * Wraps a MAC address string: form inserts a colon after every two characters, while new keeps the
 * input exactly as given.
 */
package fs.stigma.driver.data.bluetooth.connectivity

@JvmInline
value class MacAddress
private constructor(val value: String) {
    companion object{
        fun form(mac: String) : MacAddress = MacAddress(mac.formatMac())
        fun new(mac: String) : MacAddress = MacAddress(mac)
    }
}

/**
 * Pairs characters, so "A1B2C3" gives "A1:B2:C3"; with an odd length the last substring runs past
 * the end, and the caught exception makes the result empty.
 */
private fun String.formatMac(): String = try{
    StringBuilder().apply {
        for (i in 0..lastIndex step 2){
            append(substring(i, i + 2))
            if (i < length - 2)
                append(":")
        }
    }.toString()
}catch (e: Exception){
    ""
}
