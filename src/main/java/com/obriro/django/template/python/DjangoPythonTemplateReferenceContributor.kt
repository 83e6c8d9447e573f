/*
 * Attaches template references to Python string literals that name Django templates. One provider,
 * registered for every string literal, drops interpolated, empty and module-less literals, then
 * asks DjangoPythonTemplateSemantics whether the literal is a supported template argument or a
 * template-view attribute. A matching literal gets one reference, or two when its value contains
 * '#'.
 */
package com.obriro.django.template.python

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.util.TextRange
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.util.ProcessingContext
import com.jetbrains.python.psi.PyStringLiteralExpression

class DjangoPythonTemplateReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(
            PlatformPatterns.psiElement(PyStringLiteralExpression::class.java),
            object : PsiReferenceProvider() {
                override fun getReferencesByElement(
                    element: PsiElement,
                    context: ProcessingContext,
                ): Array<PsiReference> {
                    val literal = element as? PyStringLiteralExpression ?: return PsiReference.EMPTY_ARRAY
                    if (literal.isInterpolated || literal.stringValue.isEmpty()) return PsiReference.EMPTY_ARRAY
                    if (ModuleUtilCore.findModuleForPsiElement(literal) == null) return PsiReference.EMPTY_ARRAY
                    // The semantics checks can hit indexes; while indexes are not ready the
                    // literal is treated as a non-template, so it gets no references instead of
                    // throwing.
                    val isTemplateLiteral = try {
                        DjangoPythonTemplateSemantics.isSupportedTemplateLiteral(literal) ||
                            DjangoPythonTemplateSemantics.isDjangoTemplateViewAttribute(literal)
                    } catch (e: IndexNotReadyException) {
                        false
                    }
                    if (!isTemplateLiteral) return PsiReference.EMPTY_ARRAY
                    val range = ElementManipulators.getValueTextRange(literal)
                    // The offset is in literal.text coordinates, like the value range, and the
                    // search starts at the value so a '#' before it is skipped.
                    val hash = literal.text.indexOf('#', range.startOffset)
                    // A '#' inside the value splits it into two references around the separator.
                    if ('#' in literal.stringValue && hash < range.endOffset && range.startOffset <= hash) {
                        // For the text 'a.html#b' with quotes, the range is 1..9 and hash is 7,
                        // giving 8..9 for "b" and 1..7 for "a.html", the second flagged true.
                        return arrayOf(
                            DjangoPythonTemplateReference(literal, literal.stringValue, TextRange(hash + 1, range.endOffset)),
                            DjangoPythonTemplateReference(literal, literal.stringValue, TextRange(range.startOffset, hash), true),
                        )
                    }
                    // With no '#', a single reference gets no explicit range.
                    return arrayOf(DjangoPythonTemplateReference(literal, literal.stringValue))
                }
            },
        )
    }
}
