package fs.stigma.driver.data.utils.logger.firebase

import android.os.Build
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.firestore
import fs.stigma.driver.data.utils.preference.PreferenceManager
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.domain.utils.logger.FirebaseLogger
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class FirebaseLoggerImpl(
    preferenceManager: PreferenceManager
) : FirebaseLogger {
    companion object {
        private const val NETWORK_COLLECTION_NAME = "SD_network"
        private const val SCAN_COLLECTION_NAME = "SD_communication"
        private const val SYSTEM_COLLECTION_NAME = "SD_system"
    }

    val db: FirebaseFirestore = Firebase.firestore

    /**
     * Read once at construction; if the stored user id changes later, records from this instance
     * keep the old value until a new logger is created.
     */
    val userId = preferenceManager.getUserId()

    override fun addNetworkLog(url: String, code: Int, error: String) {
        // ISO_DATE_TIME needs a zone to format an Instant; with UTC the text ends in Z, and all
        // three methods use the same format.
        val dateTime = DateTimeFormatter.ISO_DATE_TIME
            .withZone(ZoneOffset.UTC)
            .format(Instant.now())

        val networkErrorLog = hashMapOf(
            "userId" to userId,
            "url" to url,
            "code" to code,
            "errorDetails" to error,
            "mobileName" to Build.MANUFACTURER,
            "mobileModel" to Build.MODEL,
            "utc" to dateTime
        )

        db.collection(NETWORK_COLLECTION_NAME)
            .add(networkErrorLog)
            .addOnFailureListener { exception -> }
            .addOnSuccessListener { documentRef -> }
    }

    override fun addCommunicationLog(
        deviceId: String?,
        command: String,
        commandConfig: String,
        type: DomainDeviceType?,
        error: String
    ) {
        val dateTime = DateTimeFormatter.ISO_DATE_TIME
            .withZone(ZoneOffset.UTC)
            .format(Instant.now())

        val communicationErrorLog = hashMapOf(
            "userId" to userId,
            "deviceId" to deviceId,
            "deviceCommand" to command,
            "commandConfig" to commandConfig,
            "deviceType" to type,
            "errorDetails" to error,
            "mobileModel" to Build.MODEL,
            "mobileName" to Build.MANUFACTURER,
            "utc" to dateTime
        )

        db.collection(SCAN_COLLECTION_NAME)
            .add(communicationErrorLog)
            .addOnFailureListener { exception -> }
            .addOnSuccessListener { documentRef -> }
    }

    override fun addSystemLog(
        tag: String,
        exception: Exception,
        additionalData: Map<String, Any?>
    ) {
        val dateTime = DateTimeFormatter.ISO_DATE_TIME
            .withZone(ZoneOffset.UTC)
            .format(Instant.now())

        // Typed Any? so nullable extra values can be merged in; additionalData is added after the
        // base fields, so a key such as utc or userId overwrites them.
        val systemErrorLog = hashMapOf<String, Any?>(
            "userId" to userId,
            "tag" to tag,
            "message" to (exception.message ?: "Unknown error"),
            "stackTrace" to Log.getStackTraceString(exception),
            "type" to exception::class.java.simpleName,
            "mobileModel" to Build.MODEL,
            "mobileName" to Build.MANUFACTURER,
            "utc" to dateTime
        )

        // Add additional metadata if provided
        systemErrorLog.putAll(additionalData)

        db.collection(SYSTEM_COLLECTION_NAME)
            .add(systemErrorLog)
            .addOnFailureListener { e -> }
            .addOnSuccessListener { documentRef -> }
    }
}
