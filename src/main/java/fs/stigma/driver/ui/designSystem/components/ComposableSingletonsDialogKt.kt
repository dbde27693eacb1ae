package fs.stigma.driver.ui.designSystem.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object `ComposableSingletonsDialogKt` {
  internal val `lambda$1196390051`: @Composable () -> Unit = {
    Text("Команда успешно отправлена")
  }

  internal val `lambda$_334688990`: @Composable () -> Unit = {
    Text("test")
  }

  /**
   * The body is passed as the stored lambda above rather than written inline.
   */
  internal val `lambda$1242360365`: @Composable () -> Unit = {
    InformationDialogWithButtons(
      "Предупреждение",
      `lambda$_334688990`,
      "Настройки",
      "Закрыть",
      {},
      {}
    )
  }

  /**
   * The braces placeholder is literal text here and is never filled in.
   */
  internal val `lambda$_880644682`: @Composable () -> Unit = {
    Text("Текущий статус грузоперевозки {текущий статус} не позволяет выполнять команды на открытие замков.")
  }

  internal val `lambda$_558693222`: @Composable () -> Unit = {
    ErrorDialog("Действия с ЭПУ недоступны", `lambda$_880644682`, {})
  }

  internal val `lambda$1277554600`: @Composable () -> Unit = {
    Text("ТестТестТест")
  }

  /**
   * Retry and close buttons both have empty handlers.
   */
  internal val `lambda$_151296625`: @Composable () -> Unit = {
    ErrorDialogWithButtons(
      "Ошибка",
      `lambda$1277554600`,
      "Повторить",
      "Закрыть",
      {},
      {}
    )
  }
}
