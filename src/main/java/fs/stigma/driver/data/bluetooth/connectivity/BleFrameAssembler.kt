/*
 * Pulls one parenthesized frame at a time out of a shared text accumulator, discarding any noise
 * that comes before it.
 */
package fs.stigma.driver.data.bluetooth.connectivity

/**
 * Extracts a complete BLE device frame `(...)` from an accumulator and consumes it.
 *
 * A device response can split across several notifications and even break
 * apart in the middle of a `(...)` block, so chunks are accumulated first.
 *
 * Contract:
 *  - Returns the complete first `(...)` segment found, INCLUDING parentheses.
 *    Content before the opening parenthesis is discarded.
 *  - Consumes the accumulator up to (and including) the closing `)`.
 *  - If a `(` exists but `)` has not arrived yet, keeps accumulating.
 *  - If no `(` serves as a start anchor, clears the buffer to prevent
 *    unbounded growth from a misaligned stream.
 */
internal fun StringBuilder.takeBleFrame(): String? {
    val start = indexOf("(")
    if (start < 0) {
        setLength(0)
        return null
    }
    val end = indexOf(")", start)
    if (end < 0) {
        // Drops leading noise so the buffer begins at the partial frame; for example, "xx(AB"
        // becomes "(AB".
        if (start > 0) delete(0, start)
        return null
    }
    // For example, "z(AB)(C" gives start 1 and end 4, returns "(AB)" and leaves "(C" for the next
    // call.
    val frame = substring(start, end + 1)
    delete(0, end + 1)
    return frame
}
