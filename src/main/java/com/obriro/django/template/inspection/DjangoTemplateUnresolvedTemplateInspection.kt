/*
 * Reports Django template references inside filter expressions that do not resolve, offering a
 * create-template quick fix. It runs only once the template roots lookup for the file is complete,
 * so partially indexed roots produce no warnings. Each reference that is not a file part gets a
 * message built from its own text, and registerIfUnresolved decides whether to report it.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.template.psi.DjangoTemplateFilterExpression
import com.obriro.django.template.psi.DjangoTemplateReference
import com.obriro.django.template.resolve.DjangoTemplateRootsProvider
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

/** Warns about Django template references that cannot be resolved. */
class DjangoTemplateUnresolvedTemplateInspection : DjangoTemplateInspection() {
    override fun inspectFile(file: PsiFile, holder: ProblemsHolder) {
        if (!canResolveReferences(file)) return

        val virtualFile = file.virtualFile ?: return
        // An index that is not ready counts as an incomplete lookup, so the inspection stays
        // silent instead of failing.
        val isLookupComplete = try {
            DjangoTemplateRootsProvider.getInstance(file.project).isLookupComplete(virtualFile)
        } catch (_: IndexNotReadyException) {
            false
        }
        if (!isLookupComplete) return

        // All filter expressions anywhere in the file are scanned, not only top-level ones.
        PsiTreeUtil.findChildrenOfType(file, DjangoTemplateFilterExpression::class.java)
            .asSequence()
            .flatMap { expression ->
                expression.references.asSequence().filterIsInstance<DjangoTemplateReference>()
            }
            .filterNot { it.filePart }
            .forEach { reference ->
                val expressionText = reference.element.text
                // The message quotes only the reference's range within the element text. For
                // element text `"a/b.html"|x` it quotes the part that range covers.
                val problemMessage =
                    DjangoBundle.message(
                        "django.template.inspection.unresolved.template.problem",
                        reference.rangeInElement.substring(expressionText),
                    )
                // The lambda builds the quick fix from the reference's element and template name.
                registerIfUnresolved(holder, reference, problemMessage) {
                    DjangoCreateTemplateQuickFix.forMissingTemplate(
                        reference.element,
                        reference.templateName,
                    )
                }
            }
    }
}
