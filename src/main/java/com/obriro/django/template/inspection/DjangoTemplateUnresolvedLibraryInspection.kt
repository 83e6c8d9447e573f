/*
 * Reports each library name element whose LIBRARY-kind Python symbol reference resolves to
 * nothing, after the same dumb-mode and settings gate as the other inspections. No quick fixes are
 * offered, because registerIfUnresolved falls back to its empty default.
 */
package com.obriro.django.template.inspection

import com.obriro.django.DjangoBundle
import com.obriro.django.template.psi.DjangoTemplateLibraryName
import com.obriro.django.template.psi.DjangoTemplatePythonSymbolKind
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil

class DjangoTemplateUnresolvedLibraryInspection : DjangoTemplateInspection() {

    override fun inspectFile(file: PsiFile, holder: ProblemsHolder) {
        if (!canResolveReferences(file)) {
            return
        }

        PsiTreeUtil.findChildrenOfType(file, DjangoTemplateLibraryName::class.java).forEach { name ->
            val reference = name.pythonSymbolReference(DjangoTemplatePythonSymbolKind.LIBRARY)
                ?: return@forEach

            // The message uses the element's whole text, not the reference range.
            registerIfUnresolved(
                holder = holder,
                reference = reference,
                message = DjangoBundle.message(
                    "django.template.inspection.unresolved.library.problem",
                    name.text,
                ),
            )
        }
    }
}
