/*
 * Holds a Chrome driver for tests and saves a screenshot of it after each test. The pooled variant
 * starts one driver per calling thread the first time webDriver is read on that thread, and keeps
 * it in a concurrent map. Close quits every driver in that map. The report listener reads
 * webDriver, so it may start a driver itself.
 */
package io.syratix

import io.kotest.core.listeners.AfterTestListener
import io.kotest.core.test.TestCase
import io.kotest.core.test.TestResult
import io.syratix.config.SyratixConfig
import java.io.Closeable
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.openqa.selenium.OutputType
import org.openqa.selenium.chrome.ChromeDriver
import org.openqa.selenium.chrome.ChromeOptions

sealed class SyratixContext(val config: SyratixConfig) : Closeable {
  abstract val webDriver: ChromeDriver

  val report = object : AfterTestListener {
    override suspend fun afterTest(testCase: TestCase, result: TestResult) {
      // Overwrites any earlier file and creates missing folders, for example
      // target/syratix/io.syratix.ConstructorTest/loads.png for the "loads" test.
      webDriver.getScreenshotAs(OutputType.FILE)
        .copyTo(File("target/syratix", testCase.descriptor.path().value + ".png"), true)
    }
  }

  // One driver per thread, shared across every spec.
  class PooledDrivers(config: SyratixConfig) : SyratixContext(config) {
    private val pool = ConcurrentHashMap<Thread, ChromeDriver>()

    override val webDriver: ChromeDriver
      get() = pool.getOrPut(Thread.currentThread()) {
        ChromeDriver(ChromeOptions().addArguments(config.chromeArgs))
      }

    /**
     * Quits drivers but leaves their entries in the map.
     */
    override fun close() = pool.values.forEach { it.quit() }
  }
}
