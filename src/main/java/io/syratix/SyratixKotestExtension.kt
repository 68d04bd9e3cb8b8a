/*
 * Builds one pooled SyratixContext from system properties before the project starts and closes it
 * after all specs finish. Kotest must call beforeProject before instantiate, since the lateinit
 * context is read there. Specs receive the shared context either through a one-argument primary
 * constructor or through a declared property of that type, and the context's report is registered
 * as an extension on each spec built.
 */
package io.syratix

import io.syratix.config.SyratixConfig
import io.kotest.core.extensions.ConstructorExtension
import io.kotest.core.listeners.AfterProjectListener
import io.kotest.core.listeners.BeforeProjectListener
import io.kotest.core.spec.Spec
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.typeOf

class SyratixKotestExtension : BeforeProjectListener, ConstructorExtension, AfterProjectListener {
  lateinit var context: SyratixContext

  override suspend fun beforeProject() {
    val config = SyratixConfig.fromSystemProperties()

    context = SyratixContext.PooledDrivers(config)
  }

  override fun <T : Spec> instantiate(clazz: KClass<T>): Spec? {
    val ctor = clazz.primaryConstructor!!
    val contextType = typeOf<SyratixContext>()

    // Spec has a constructor that takes an SyratixContext as its only arg
    if (ctor.parameters.size == 1 && ctor.parameters.first().type == contextType) {
      return ctor.call(context).apply {
        extensions(context.report)
      }
    }

    // Spec has an SyratixContext prop
    val contextProp = clazz.declaredMemberProperties
      .firstOrNull { it.returnType == contextType }
    // This branch calls the primary constructor with no arguments and needs the matched property
    // to be mutable so that its setter can be called.
    if (contextProp != null) {
      return ctor.call().apply {
        (contextProp as KMutableProperty<*>).setter.call(this, context)
        extensions(context.report)
      }
    }

    // Returning null leaves the spec for other constructor extensions or Kotest's default
    // construction to create.
    return null
  }

  override suspend fun afterProject() {
    // Closes the one context that every spec shared, once the whole project has run.
    context.close()
  }
}
