/*
 * Declares a marker annotation that is kept at runtime, so reflection can see it.
 */
package fs.stigma.driver.ui.designSystem.extension

@Retention(AnnotationRetention.RUNTIME)
annotation class DeviceScreenPreviews
