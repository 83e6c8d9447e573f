/*
 * Registers the Django server run configuration type under ID, with a bundle name and description
 * and a lazily created icon. New configurations start from a DjangoRunConfiguration template.
 */
package com.obriro.django.run

import com.obriro.django.DjangoBundle
import com.obriro.django.DjangoIcons
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue

class DjangoRunConfigurationType : SimpleConfigurationType(
    ID,
    DjangoBundle.message("django.run.configuration.name"),
    DjangoBundle.message("django.run.configuration.description"),
    NotNullLazyValue.createValue { DjangoIcons.CONFIGURATION },
) {
    override fun createTemplateConfiguration(project: Project): RunConfiguration =
        DjangoRunConfiguration(project, this)

    // Returning true lets these configurations be edited while indexing is still running.
    override fun isEditableInDumbMode(): Boolean = true

    companion object {
        const val ID = "ObriRo.Django.Server"
    }
}
