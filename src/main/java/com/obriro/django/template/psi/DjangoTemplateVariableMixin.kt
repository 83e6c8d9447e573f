/*
 * Gives a dotted variable one reference per dot-separated segment, and each reference carries the
 * full segment list plus its own index. A leading, trailing or doubled dot creates an empty
 * segment, and then the variable yields no references at all.
 */
package com.obriro.django.template.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiReference

abstract class DjangoTemplateVariableMixin(node: ASTNode) : ASTWrapperPsiElement(node) {
    override fun getReferences(): Array<PsiReference> {
        val parts = text.split('.')
        if (parts.any { it.isEmpty() }) return PsiReference.EMPTY_ARRAY
        var offset = 0
        return parts.mapIndexed { index, part ->
            val range = TextRange(offset, offset + part.length)
            // Skips the dot, so "user.name" gives ranges 0..4 and 5..9.
            offset = range.endOffset + 1
            DjangoTemplateVariableReference(this as DjangoTemplateVariable, parts, index, range)
        }.toTypedArray()
    }
}

private fun isValidVariableSegment(value: String): Boolean {
    val first = value.firstOrNull() ?: return false
    return (first == '_' || first.isLetter()) && value.drop(1).all { it == '_' || it.isLetterOrDigit() }
}
