/*
 * Looks up user-facing texts by key in the messages.DjangoBundle resource bundle and fills in the
 * given parameters; @JvmStatic lets Java call message statically.
 */
package com.obriro.django

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.DjangoBundle"

object DjangoBundle : DynamicBundle(DjangoBundle::class.java, BUNDLE) {

    @JvmStatic
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
        getMessage(key, *params)
}
