package com.obriro.django.template.inspection

import com.obriro.django.template.DjangoTemplateLanguage
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile

/**
 * Common base for Django-template inspections: each rule is written as an [inspectFile] that reports problems
 * on a [ProblemsHolder].
 *
 * Inspections run only on files in the Django-template language (the file-level visitor filters by language).
 */
abstract class DjangoTemplateInspection : LocalInspectionTool() {

    /**
     * The visitor is final and handles only whole files, so each rule runs once per file through
     * `inspectFile`.
     */
    final override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor =
        object : PsiElementVisitor() {
            override fun visitFile(file: PsiFile) {
                // Files in any other language get no inspection.
                if (file.language === DjangoTemplateLanguage) inspectFile(file, holder)
            }
        }

    /**
     * This is called once per Django-template file. Every problem must be reported on `holder`.
     */
    protected abstract fun inspectFile(file: PsiFile, holder: ProblemsHolder)
}
