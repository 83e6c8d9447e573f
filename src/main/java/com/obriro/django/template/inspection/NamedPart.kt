/*
 * Holds a string value with a text range, compared field by field.
 */
package com.obriro.django.template.inspection

import com.intellij.openapi.util.TextRange

internal data class NamedPart(val value: String, val range: TextRange)
