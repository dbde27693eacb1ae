package fs.stigma.driver.data.utils.time

import java.text.SimpleDateFormat
import java.util.Locale

enum class DateTimeFormat(val simpleDateFormat: SimpleDateFormat) {
    /**
     * SimpleDateFormat reads S as milliseconds, so 123 ms prints as .123.
     */
    FULL_DATE_TIME(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US))
}
