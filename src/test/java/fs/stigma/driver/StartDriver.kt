package fs.stigma.driver

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import fs.stigma.driver.data.utils.settings.SettingsService
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import java.io.File

/**
 * The README's start command: the real App and MainActivity under Robolectric, with the stand-in
 * server running and the saved server URL pointing at it. Takes the steps of -Dsteps, separated by
 * ';' (type:LABEL=VALUE, tap:TEXT or tap:#N for the N-th clickable, wait:TEXT, restart), and after
 * each prints the screen's texts and writes target/start/step-N.png.
 */
@RunWith(DriverRunner::class)
class StartDriver {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val server = StubServer().apply { start() }
        System.setProperty("stigma.url", server.baseUrl)
        GlobalContext.get().get<SettingsService>().url = server.baseUrl
        val robot = AppRobot(rule).launch()
        val steps = listOf("start") + System.getProperty("steps").orEmpty().split(';').filter { it.isNotBlank() }
        steps.forEachIndexed { index, step ->
            val (action, argument) = (step.split(':', limit = 2) + "").let { it[0] to it[1] }
            when (action) {
                "type" -> robot.type(argument.substringBefore('='), argument.substringAfter('='))
                "tap" -> robot.tap(argument)
                "wait" -> robot.waitFor(argument)
                "restart" -> robot.launch()
            }
            Thread.sleep(500)
            println("== step $index: $step")
            robot.texts().forEach { println("   $it") }
            println("   png: " + robot.png(File("target/start/step-$index.png")))
        }
        server.stop()
    }
}
