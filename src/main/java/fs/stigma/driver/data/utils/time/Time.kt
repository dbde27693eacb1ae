package fs.stigma.driver.data.utils.time

import java.util.Calendar
import java.util.TimeZone

fun getCurrentDateTime(): String {
    val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    // This is a single shared formatter, so setting its zone below also affects every other user
    // of it.
    val format = DateTimeFormat.FULL_DATE_TIME.simpleDateFormat
    // The pattern ends in a literal 'Z', so the output has to be in UTC.
    format.timeZone = calendar.timeZone
    return format.format(calendar.time)
}
