/*
 * Reads space-separated Chrome arguments from syratix.chromeArgs, with headless defaults
 * otherwise.
 */
package io.syratix.config

class SyratixConfig(val chromeArgs: List<String>) {
  companion object {
    fun fromSystemProperties() =
      SyratixConfig(System.getProperty("syratix.chromeArgs", "--headless --no-sandbox").split(" "))
  }
}
