/*
 * Edits the document text around the operator element that the problem points at, then commits the
 * document so the PSI is rebuilt from the new text. For example, a==b becomes a == b, and a ==b
 * gains only the missing right space.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager

/** Puts a space on each side of the comparison operator [operator] that has none. */
class DjangoTemplateAddComparisonSpacesQuickFix(private val operator: String) : LocalQuickFix {
    override fun getFamilyName(): String = DjangoBundle.message("django.template.quickfix.add.comparison.spaces.family")

    override fun getName(): String = DjangoBundle.message("django.template.quickfix.add.comparison.spaces", operator)

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // The fix stops if the element is gone or no longer reads as the operator, because the
        // file may have changed since the problem was reported.
        val element = descriptor.psiElement.takeIf { it.isValid && it.text == operator } ?: return
        val document = PsiDocumentManager.getInstance(project).getDocument(element.containingFile) ?: return
        val start = element.textRange.startOffset
        val end = element.textRange.endOffset
        val text = document.charsSequence
        // No space is added at the start of the text or, on the right, at its end.
        val needsLeftSpace = start > 0 && !text[start - 1].isWhitespace()
        val needsRightSpace = end < text.length && !text[end].isWhitespace()
        // The right side first, so that the operator's start offset stays valid.
        if (needsRightSpace) document.insertString(end, " ")
        if (needsLeftSpace) document.insertString(start, " ")
        PsiDocumentManager.getInstance(project).commitDocument(document)
    }
}
