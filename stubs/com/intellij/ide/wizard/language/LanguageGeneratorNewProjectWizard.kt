// Stand-in for the IntelliJ platform's LanguageGeneratorNewProjectWizard (a language's entry in the New Project
// wizard, registered under com.intellij.newProjectWizard.languageGenerator; the host is not available here).
package com.intellij.ide.wizard.language

import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.openapi.extensions.ExtensionPointName
import javax.swing.Icon

interface LanguageGeneratorNewProjectWizard {
    val name: String
    val icon: Icon

    fun createStep(parent: NewProjectWizardStep): NewProjectWizardStep

    companion object {
        @JvmField
        val EP_NAME: ExtensionPointName<LanguageGeneratorNewProjectWizard> =
            ExtensionPointName("com.intellij.newProjectWizard.languageGenerator")
    }
}
