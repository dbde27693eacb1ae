/*
 * Carries the vehicle number and PIN code used to log in.
 */
package fs.stigma.driver.data.model.user

data class LoginRequest(val vehicleNumber: String, val pinCode: String)
