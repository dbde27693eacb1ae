/*
 * Seal models that ResponseParser can decode; AGAT uses the same rules as JOINTECH_709A.
 */
package fs.stigma.driver.data.bluetooth.connectivity

enum class SealType {
    JOINTECH_709A,
    JOINTECH_701,
    TOPFLYTECH,
    AGAT,
    ATELEMATICS
}
