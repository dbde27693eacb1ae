/*
 * Holds dialog body lambdas and dialog compositions on a singleton object. The text lambdas are
 * defined as separate fields and passed by reference as the body slot of the information and error
 * dialogs, each of which gets fixed titles, button labels and empty callbacks.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object ComposableSingletonsDialogKt {
  internal val commandSentText: @Composable () -> Unit = {
    Text("Команда успешно отправлена")
  }

  internal val warningText: @Composable () -> Unit = {
    Text("test")
  }

  /**
   * Passes warningText as the body composable, then the two button labels, then two empty
   * callbacks.
   */
  internal val informationDialogSample: @Composable () -> Unit = {
    InformationDialogWithButtons(
      "Предупреждение",
      warningText,
      "Настройки",
      "Закрыть",
      {},
      {}
    )
  }

  internal val statusForbidsCommandsText: @Composable () -> Unit = {
    Text("Текущий статус грузоперевозки {текущий статус} не позволяет выполнять команды на открытие замков.")
  }

  internal val errorDialogSample: @Composable () -> Unit = {
    ErrorDialog("Действия с ЭПУ недоступны", statusForbidsCommandsText, {})
  }

  internal val errorText: @Composable () -> Unit = {
    Text("ТестТестТест")
  }

  internal val errorDialogWithButtonsSample: @Composable () -> Unit = {
    ErrorDialogWithButtons(
      "Ошибка",
      errorText,
      "Повторить",
      "Закрыть",
      {},
      {}
    )
  }
}
