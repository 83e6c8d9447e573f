package com.obriro.django.template

import com.obriro.django.template.resolve.DjangoTemplateRootsProvider
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.LanguageSubstitutor
import com.intellij.util.FileContentUtilCore

/** Parses `.html` files under an enabled Django template root as Django templates. */
class DjangoHtmlLanguageSubstitutor : LanguageSubstitutor() {
    override fun getLanguage(file: VirtualFile, project: Project): Language? =
        DjangoTemplateLanguage.takeIf {
            // The extension check ignores case, so .HTML counts. A disposed project gets no
            // substitution.
            !project.isDisposed && file.extension.equals("html", true) &&
                DjangoTemplateRootsProvider.getInstance(project).isInEnabledRoot(file)
        }

    companion object {
        /** Re-creates the PSI of [files] so their substituted language is asked again. */
        fun reparseFiles(project: Project, files: Collection<VirtualFile>) {
            if (project.isDisposed) return
            // Invalid files and directories are skipped, and an empty result makes no reparse
            // call.
            val valid = files.filter { it.isValid && !it.isDirectory }
            if (valid.isNotEmpty()) FileContentUtilCore.reparseFiles(valid)
        }
    }
}
