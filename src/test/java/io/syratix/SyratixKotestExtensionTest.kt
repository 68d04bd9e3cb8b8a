/*
 * Checks a context passed through the spec constructor, a spec holding the context in a lateinit
 * property, the per-test screenshot, and driver shutdown after the project.
 */
package io.syratix

import io.kotest.core.config.AbstractProjectConfig
import io.kotest.core.spec.style.StringSpec
import io.kotest.matchers.shouldBe
import java.io.File

object ProjectConfig : AbstractProjectConfig() {
  override fun extensions() = listOf(SyratixKotestExtension())
}

const val page = "data:text/html,<title>Hi</title>"

class ConstructorTest(context: SyratixContext) : StringSpec({
  "loads" { context.webDriver.get(page) }
  "reports" {
    context.webDriver.title shouldBe "Hi"
    // This depends on "loads" running first in the same spec.
    File("target/syratix/io.syratix.ConstructorTest/loads.png").exists() shouldBe true
  }
})

class PropertyTest : StringSpec() {
  lateinit var context: SyratixContext

  init {
    "loads" { context.webDriver.get(page) }
  }
}

class CloseTest : StringSpec({
  "quits" {
    val extension = SyratixKotestExtension()
    extension.beforeProject()
    // Reading webDriver starts this thread's driver.
    val driver = extension.context.webDriver
    extension.afterProject()
    // After quit, a ChromeDriver reports a null session id.
    driver.sessionId shouldBe null
  }
})
