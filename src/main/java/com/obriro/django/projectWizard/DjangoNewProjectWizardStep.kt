/*
 * Adds Django rows after the Python wizard step. Once the project exists, it passes that step's
 * module, SDK, content path and name to DjangoProjectCreationService. The project name also serves
 * as the package name, so it is validated here as one.
 */
package com.obriro.django.projectWizard

import com.obriro.django.DjangoBundle
import com.intellij.ide.wizard.AbstractNewProjectWizardStep
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.python.newProject.NewPythonProjectStep

class DjangoNewProjectWizardStep(private val pythonStep: NewPythonProjectStep) : AbstractNewProjectWizardStep(pythonStep) {
    override fun setupUI(builder: Panel) {
        builder.row {
            comment(
                DjangoBundle.message("django.wizard.package.comment"),
                60
            ).validationRequestor { validate ->
                pythonStep.nameProperty.afterChange { validate() }
            }.validationOnInput {
                // The requestor above reruns this check on every name change, so the error follows
                // edits made in the Python step's name field.
                DjangoProjectValidation.packageNameError(pythonStep.name)?.let { message ->
                    error(message)
                }
            }.validationOnApply {
                // This check runs again when the wizard is applied, and blocks creation while
                // packageNameError returns a message.
                DjangoProjectValidation.packageNameError(pythonStep.name)?.let { message ->
                    error(message)
                }
            }
        }

        builder.row {
            comment(DjangoBundle.message("django.wizard.install.comment"))
        }
    }

    override fun setupProject(project: Project) {
        // The Python step's values are read at this point, after the project has been created.
        project.service<DjangoProjectCreationService>().start(
            module = pythonStep.module,
            sdk = pythonStep.pythonSdk,
            directory = pythonStep.contentEntryPath,
            packageName = pythonStep.name
        )
    }
}
