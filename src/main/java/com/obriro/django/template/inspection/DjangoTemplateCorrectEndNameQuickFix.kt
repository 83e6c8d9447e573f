/*
 * Quick fix that replaces a closing tag's mismatched name with the expected one by editing the
 * document directly. It checks that the name is still at the reported range before changing
 * anything, then commits the document so the PSI sees the edit.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager

/** Rewrites a mismatched closing-tag name so it matches [expectedName]. */
class DjangoTemplateCorrectEndNameQuickFix(private val currentName: String, private val expectedName: String) : LocalQuickFix {
    override fun getFamilyName(): String = DjangoBundle.message("django.template.quickfix.correct.end.name.family")

    override fun getName(): String = DjangoBundle.message("django.template.quickfix.correct.end.name", expectedName)

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        val element = descriptor.psiElement.takeIf { it.isValid } ?: return
        val range = descriptor.textRangeInElement ?: return
        // If edits since the report changed the text at this range, the fix becomes a no-op
        // instead of overwriting unrelated text.
        if (range.substring(element.text) != currentName) return
        val document = PsiDocumentManager.getInstance(project).getDocument(element.containingFile) ?: return
        // The range is relative to the element, so the element's offset is added: an element at 40
        // with name range 12..15 replaces document offsets 52..55.
        document.replaceString(element.textOffset + range.startOffset, element.textOffset + range.endOffset, expectedName)
        PsiDocumentManager.getInstance(project).commitDocument(document)
    }
}
