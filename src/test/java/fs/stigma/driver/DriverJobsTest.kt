/*
 * End-to-end tests that start the real app under Robolectric against StubServer and StandInSeal,
 * then work the screens through AppRobot by visible texts and "#N" tap indices. start() resets the
 * seal, starts the server, sets the stigma.url property to the server's address, turns NFC on and
 * waits for the first screen. stop() closes the activity, the server and Koin, so each test gets a
 * fresh graph. Tests change the seal fields or the server's JSON before the step that reads them.
 * Changing them after login or after a send has started comes too late.
 */
package fs.stigma.driver

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Environment
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.clj.fastble.StandInSeal
import com.google.gson.JsonNull
import fs.stigma.driver.data.network.utils.update.ApkCleanupManager
import fs.stigma.driver.domain.model.bluetooth.BluetoothResult
import fs.stigma.driver.domain.model.bluetooth.CommandConfig
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceDto
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.domain.repository.bluetooth.BluetoothRepository
import fs.stigma.driver.ui.dialogs.scan.ScanDialogEvent
import fs.stigma.driver.ui.dialogs.scan.ScanDialogViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.net.URL
import java.time.Instant
import java.util.Base64

/** The driver's jobs, started as a user would: the real App and MainActivity against the stand-in server. */
@RunWith(DriverRunner::class)
class DriverJobsTest {
    /**
     * An empty rule. AppRobot launches MainActivity itself, and the rule is used only to find
     * nodes and to wait.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, whose data JSON
     * the tests edit before login.
     */
    private val server = StubServer()
    private val robot = AppRobot(rule)

    @Before
    fun start() {
        StandInSeal.reset()
        server.start()
        // Set before the activity is launched below, so the address is in place when the app
        // starts.
        System.setProperty("stigma.url", server.baseUrl)
        NfcTagRobot.nfc(ApplicationProvider.getApplicationContext(), enabled = true)
        robot.launch().waitFor("Разбудить ЭПУ")
    }

    @After
    fun stop() {
        robot.scenario?.close()
        server.stop()
        // Koin's global context is stopped so the next test's App can start its own. A second
        // startKoin on a running context would fail.
        stopKoin()
    }

    /**
     * From the first screen, #0 leads to the login form. Key 1111 is the one the server accepts
     * for vehicle 01KG001AA; 9999 is refused.
     */
    private fun login(vehicle: String, key: String) = robot.tap("#0").type("Номер ТС", vehicle).type("Ключ", key).tap("Войти")

    /** Logs the first driver in, puts the update off and picks [command] for the [deviceButton]-th device. */
    private fun chooseCommand(deviceButton: Int, command: String) =
        login("01KG001AA", "1111").waitFor("F-101").tap("Позже").tap("#$deviceButton").tap(command).tap("Продолжить")

    /** Sends [command] to the device found by its typed [number], after the device's [tutorial]. */
    private fun sendByTypedNumber(deviceButton: Int, command: String, number: String, tutorial: AppRobot.() -> Unit = {}) =
        chooseCommand(deviceButton, command).apply(tutorial).tap("#0").type("Введите ID ЭПУ", number).tap("Применить")

    @Test
    fun loginShowsShipmentAndRestartKeepsIt() {
        // A wrong key keeps the login form, so the correct key is typed into the same fields
        // without going back.
        login("01KG001AA", "9999").waitFor("Вы ввели неверный ключ")
        robot.type("Ключ", "1111").tap("Войти").waitFor("F-101")
        val texts = robot.texts()
        listOf("Осмонов Асан Бекович", "Кара-Балта", "JT709A_0000001", "TF_860000000000001", "F-102",
            "Доступна новая версия приложения 1.4.0.").forEach { text -> assertTrue(text, texts.any { text in it }) }

        // A second launch goes straight to the shipment: the session outlives the activity
        // restart, so the first screen's text is absent.
        robot.launch().waitFor("F-101")
        assertFalse("Разбудить ЭПУ" in robot.texts())
    }

    @Test
    fun logoutReturnsToLogin() {
        // On the shipment screen, after the update prompt is put off, #0 is the logout control.
        login("01KG001AA", "1111").waitFor("F-101").tap("Позже").tap("#0").waitFor("Вход в систему")
        robot.launch().waitFor("Разбудить ЭПУ")
    }

    @Test
    fun newVersionDownloadsAndIsRemovedOnceInstalled() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        // The file name carries the offered version 1.4.0. The app is expected to save the package
        // there.
        val apk = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "stigma-driver-1.4.0.apk")
        // The external storage root is set to the folder above Downloads, so the public Downloads
        // path points at the apk's folder.
        ShadowEnvironment.setExternalStorageDirectory(apk.parentFile!!.parentFile!!.toPath())
        login("01KG001AA", "1111").waitFor("Доступна новая версия приложения 1.4.0.").tap("Обновить")
        // Android's download service, played here: fetches the enqueued request into Downloads.
        val downloads = shadowOf(context.getSystemService(DownloadManager::class.java))
        rule.waitUntil(5_000) { downloads.requestCount == 1 }
        // Request IDs 0 to 2 are tried. first throws if none of them holds the enqueued request.
        val id = (0L..2L).first { downloads.getRequest(it) != null }
        val request = shadowOf(downloads.getRequest(id))
        apk.parentFile!!.mkdirs()
        // The bytes are fetched from the request's own URI, so they come from StubServer at the
        // address the app asked for.
        URL(request.uri.toString()).openStream().use { input -> apk.outputStream().use { input.copyTo(it) } }
        // Marking the request successful is what lets the app move on to the install step.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL)
        // Waits until the activity has started an intent with the Android package MIME type, which
        // is the hand-off to the installer.
        rule.waitUntil(5_000) {
            var install: Intent? = null
            robot.scenario!!.onActivity { install = shadowOf(it).peekNextStartedActivity() }
            install?.type == "application/vnd.android.package-archive"
        }
        // The saved file must match the server's base64 apk data byte for byte.
        assertTrue(apk.readBytes().contentEquals(Base64.getDecoder().decode(server.data["apk"].asString)))

        // The first start after the update is installed removes the package.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).longVersionCode += 1
        ApkCleanupManager.cleanupIfNeeded(context)
        assertFalse(apk.exists())
    }

    @Test
    fun cancelledDownloadShowsError() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        login("01KG001AA", "1111").waitFor("Доступна новая версия приложения 1.4.0.").tap("Обновить")
        val downloads = context.getSystemService(DownloadManager::class.java)!!
        rule.waitUntil(5_000) { shadowOf(downloads).requestCount == 1 }
        // Removing the request plays the user cancelling the download.
        downloads.remove((0L..2L).first { shadowOf(downloads).getRequest(it) != null })
        robot.waitFor("Загрузка отменена")
    }

    @Test
    fun versionsCompareByNumberNotText() {
        // Index 1 is the newer version. As text, "1.10.0" sorts before "1.4.0" because '1' comes
        // before '4', yet the dialog must still offer it as newer.
        server.data.getAsJsonArray("versions")[1].asJsonObject.addProperty("version", "1.10.0")
        login("01KG001AA", "1111").waitFor("Доступна новая версия приложения 1.10.0.")
    }

    @Test
    fun upToDateAppShowsNoUpdateDialog() {
        // Dropping index 1 removes the newer entry, so no update is offered after login.
        server.data.getAsJsonArray("versions").remove(1)
        login("01KG001AA", "1111").waitFor("F-101")
        assertFalse("Доступно обновление" in robot.texts())
    }

    @Test
    fun nfcTagOfKnownSealTakesTheCommand() {
        // A tag whose text SN:4001 belongs to a seal the app knows. The unknown-seal test uses
        // SN:9999 instead.
        val seal = NfcTagRobot.seal(byteArrayOf(4, 0, 0, 1), "SN:4001;IME:860000000004001;BAT:80;LCK:1;PIN:1;SW:1.0")
        holdToNfcSeal(seal).waitFor("Ожидайте отправки команды")
        // The second touch is the write: the command reaches the tag only after the app shows its
        // waiting prompt.
        robot.scenario!!.onActivity { seal.tap(it) }
        robot.waitFor("Команда «Разбудить ЭПУ» отправлена")
        // CMD:2 is DeviceCommands.WAKE_UP, followed by the IMEI and the serial read from the tag.
        assertTrue(seal.text(), seal.text().contains("CMD:2;IME:860000000004001;SN:4001"))
    }

    @Test
    fun wakeUpScreenWakesNfcSealWithoutServer() {
        // With the server stopped, the wake-up path must still work from the tag alone.
        server.stop()
        val seal = NfcTagRobot.seal(byteArrayOf(4, 0, 0, 1), "SN:4001;IME:860000000004001;BAT:80;LCK:1;PIN:1;SW:1.0")
        // #2 on the first screen opens the wake-up screen.
        robot.tap("#2").waitFor("Нажмите на кнопку").tap("Разбудить ЭПУ")
        robot.scenario!!.onActivity { seal.tap(it) }
        robot.waitFor("отправлена")
        assertTrue(seal.text(), seal.text().contains("CMD:2;IME:860000000004001;SN:4001"))
    }

    @Test
    fun nfcTagOfUnknownSealShowsError() {
        holdToNfcSeal(NfcTagRobot.seal(byteArrayOf(4, 0, 0, 9), "SN:9999;IME:860000000009999;BAT:80;LCK:1;PIN:1;SW:1.0"))
            .waitFor("Произошла ошибка")
    }

    @Test
    fun nfcSwitchedOffShowsItsDialogUntilSwitchedOn() {
        // NFC is switched off before the relaunch below, so the app sees it off from the start.
        shadowOf(NfcAdapter.getDefaultAdapter(ApplicationProvider.getApplicationContext())).setEnabled(false)
        robot.launch().waitFor("Разбудить ЭПУ")
        chooseCommand(4, "Разбудить ЭПУ").waitFor("требуется включенные возможность работы NFC")
        // Back from the settings with NFC on: the prompt goes.
        shadowOf(NfcAdapter.getDefaultAdapter(ApplicationProvider.getApplicationContext())).setEnabled(true)
        // Moving to STARTED and back to RESUMED plays the return from the settings screen.
        robot.scenario!!.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        // waitForIdle inside the condition lets recomposition run between checks.
        rule.waitUntil(5_000) { rule.waitForIdle(); robot.texts().none { "требуется включенные" in it } }
    }

    @Test
    fun nfcTagWithoutMessageShowsError() {
        // A tag built with a null message carries no text record to read.
        holdToNfcSeal(NfcTagRobot(byteArrayOf(4, 0, 0, 1), null)).waitFor("Не удалось считать тэг")
    }

    private fun holdToNfcSeal(seal: NfcTagRobot): AppRobot {
        // Device button 4 with the wake command, then "Открыть ЭПУ", takes the NFC path and waits
        // for the prompt to hold the phone to the seal.
        chooseCommand(4, "Разбудить ЭПУ").tap("Открыть ЭПУ").waitFor("Поднесите телефон к ЭПУ")
        robot.scenario!!.onActivity { seal.tap(it) }
        return robot
    }

    @Test
    fun emptyLoginIsRefused() {
        // Empty fields are refused at once, and the login title stays on screen.
        robot.tap("#0").tap("Войти").waitFor("Поле не заполнено")
        assertTrue("Вход в систему" in robot.texts())
    }

    @Test
    fun statusThatForbidsCommandsShowsDialog() {
        // The 01KG002BB shipment has a status that forbids commands, so the dialog shows straight
        // after login.
        login("01KG002BB", "2222").waitFor("«В пути» не позволяет выполнять команды")
    }

    @Test
    fun typedNumberWakesJointech709OverBluetoothAndLogs() {
        // Button 1 is the Jointech 709 device; the typed number 0000001 finds JT709A_0000001.
        sendByTypedNumber(1, "Разбудить ЭПУ", "0000001").waitFor("Команда «Разбудить ЭПУ» отправлена")
        rule.waitUntil(5_000) { server.logs.isNotEmpty() }
        assertTrue(server.logs.toString(), server.logs.any { it["deviceId"].asString == "JT709A_0000001" })
        // The log's time is to the millisecond: its fraction is milliseconds, not nanoseconds.
        assertEquals(0, Instant.parse(server.logs[0]["dateTime"].asString).nano % 1_000_000)
    }

    @Test
    fun sealWithoutNotifyCharacteristicShowsError() {
        // The AGAT seal has no notify characteristic, so the send ends on the retry offer.
        StandInSeal.type = StandInSeal.Type.AGAT
        sendByTypedNumber(1, "Разбудить ЭПУ", "0000001").waitFor("Повторить")
    }

    @Test
    fun malformedMacEndsTheSendWithError() {
        // "ABC" cannot be parsed as a MAC address. The other optional fields are null.
        val device = DomainDeviceDto("JT709A_0000001", DomainDeviceType.JOINTECH_709A, null, "ABC", null, null, null, null, null)
        var results = emptyList<BluetoothResult>()
        robot.scenario!!.onActivity { activity ->
            results = runBlocking {
                withTimeout(5_000) {
                    GlobalContext.get().get<BluetoothRepository>()
                        .sendCommand(activity, device, DeviceCommand.WAKE_UP, CommandConfig(), null).toList()
                }
            }
        }
        // Exactly two results: nothing follows once the MAC check fails.
        assertEquals(listOf(BluetoothResult.Loading, BluetoothResult.SystemError("Получен невалидный MAC-адрес")), results)
    }

    @Test
    fun unknownTypedNumberShowsError() {
        // 7777777 matches no device of the shipment, so nothing is found to send to.
        sendByTypedNumber(1, "Разбудить ЭПУ", "7777777").waitFor("Произошла ошибка")
    }

    @Test
    fun missingPasswordFromServerShowsInvalidDataDialog() {
        // A JSON null password must stop the unlock before any command reaches the seal.
        server.data.getAsJsonArray("devices")[0].asJsonObject.add("password", JsonNull.INSTANCE)
        sendByTypedNumber(1, "Открыть замок", "0000001").waitFor("Получен невалидный пароль ЭПУ.")
        assertTrue(StandInSeal.locked)
    }

    @Test
    fun sealOutOfRangeShowsError() {
        // An unreachable seal must end on the retry offer and never show a success text.
        StandInSeal.inRange = false
        sendByTypedNumber(1, "Разбудить ЭПУ", "0000001").waitFor("Повторить")
        assertFalse("Успешно" in robot.texts())
    }

    private fun openJointech701(): AppRobot {
        StandInSeal.type = StandInSeal.Type.JOINTECH_701
        StandInSeal.number = "0000002"
        StandInSeal.mac = "AABBCCDDEE02"
        // This device shows its tutorial first; Далее and Понятно go through it before the number
        // is typed.
        return sendByTypedNumber(2, "Открыть замок", "0000002") { tap("Далее").tap("Понятно") }
    }

    @Test
    fun jointech701OpensAfterItsTutorial() {
        openJointech701().waitFor("Команда «Открыть замок» отправлена")
        assertFalse(StandInSeal.locked)
    }

    @Test
    fun jointech701RefusingPasswordStaysLocked() {
        // The seal's password differs from the one the app sends, so the seal refuses to open.
        StandInSeal.password = "999999"
        openJointech701().waitFor("Команда «Открыть замок» не отправлена")
        assertTrue(StandInSeal.locked)
    }

    private fun openTopflytech(): AppRobot {
        StandInSeal.type = StandInSeal.Type.TOPFLYTECH
        StandInSeal.number = "860000000000001"
        StandInSeal.mac = "AABBCCDDEE03"
        // Found by a 15-digit IMEI, unlike the 7-digit numbers used for the Jointech devices.
        return sendByTypedNumber(3, "Открыть замок", "860000000000001")
    }

    @Test
    fun topflytechOpensFoundByImei() {
        openTopflytech().waitFor("Команда «Открыть замок» отправлена")
        assertFalse(StandInSeal.locked)
    }

    @Test
    fun topflytechRefusingPasswordStaysLocked() {
        // As with the Jointech 701, a password different from the app's keeps the lock closed.
        StandInSeal.password = "000000"
        openTopflytech().waitFor("Команда «Открыть замок» не отправлена")
        assertTrue(StandInSeal.locked)
    }

    /** The wake-up screen's scan without the server: the camera hands the scanned text to the dialog's view model. */
    @Test
    fun scannedJointech709AndAgatWakeWithoutServer() {
        server.stop()
        // The view model is taken from Koin directly and given the scanned text, in place of the
        // camera result.
        val viewModel = GlobalContext.get().get<ScanDialogViewModel>()
        fun scan(type: DomainDeviceType, value: String) {
            robot.scenario!!.onActivity {
                viewModel.onEvent(ScanDialogEvent.Bluetooth.SendCommandOffline(it, DeviceCommand.WAKE_UP, type, value))
            }
            // waitForIdle inside the condition lets the send's coroutines run between checks.
            rule.waitUntil(10_000) { rule.waitForIdle(); viewModel.state.value.bluetoothSuccess.isNotEmpty() }
            assertEquals("Команда «Разбудить ЭПУ» отправлена", viewModel.state.value.bluetoothSuccess)
        }
        // The Jointech 709 is given by its MAC; the AGAT below is given by the number in its name.
        scan(DomainDeviceType.JOINTECH_709A, "AABBCCDDEE01")
        // An AGAT seal is searched by the scanned number in its name.
        StandInSeal.type = StandInSeal.Type.AGAT
        StandInSeal.number = "A1B2"
        StandInSeal.mac = "AABBCCDDEE05"
        scan(DomainDeviceType.AGAT, "A1B2")
    }

    @Test
    fun userGuideOpensAndGoesBack() {
        robot.tap("Руководство пользователя")
        // Waits until the first screen's text is gone, which means the guide is now on top.
        rule.waitUntil(5_000) { "Разбудить ЭПУ" !in robot.texts() }
        // #0 in the guide leads to the wake-up screen.
        robot.tap("#0").waitFor("Разбудить ЭПУ")
        // The guide is not left beneath: Back from the wake-up screen does not reopen it.
        robot.scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        // After Back, the wake-up screen's text must still be shown.
        robot.waitFor("Разбудить ЭПУ")
    }
}
