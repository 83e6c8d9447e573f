/*
 * Adds a Django project type with its bundle name and icon to the new-project wizard, chaining a
 * Django step after the standard Python step.
 */
package com.obriro.django.projectWizard

import com.obriro.django.DjangoBundle
import com.obriro.django.DjangoIcons
import com.intellij.ide.wizard.NewProjectWizardChainStep.Companion.nextStep
import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.ide.wizard.language.LanguageGeneratorNewProjectWizard
import com.jetbrains.python.newProject.NewPythonProjectStep
import javax.swing.Icon

class DjangoNewProjectWizard : LanguageGeneratorNewProjectWizard {
    override val name: String
        get() = DjangoBundle.message("django.wizard.name")
    override val icon: Icon
        get() = DjangoIcons.NEW_PROJECT

    /**
     * nextStep hands the created NewPythonProjectStep to the Django step's constructor, which
     * reads its name, SDK and module.
     */
    override fun createStep(parent: NewProjectWizardStep): NewProjectWizardStep = NewPythonProjectStep(parent)
        .nextStep(::DjangoNewProjectWizardStep)
}
