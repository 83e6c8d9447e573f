package com.obriro.django.projectWizard

import com.obriro.django.DjangoBundle
import com.obriro.django.run.DjangoRunConfiguration
import com.obriro.django.run.DjangoRunConfigurationType
import com.obriro.django.settings.DjangoProjectSettingsService
import com.intellij.execution.RunManager
import com.intellij.openapi.module.Module
import java.nio.file.Path

fun configureDjangoModule(module: Module, packageName: String) {
    val settings = DjangoProjectSettingsService.getInstance(module.project)
    // Keep an already chosen settings module untouched
    if (settings.activeSettingsModule(module) == null) {
        settings.setActiveSettingsModule(module, "$packageName.settings")
    }
}

fun createDjangoRunConfiguration(module: Module, directory: Path) {
    val runManager = RunManager.getInstance(module.project)
    val settings = runManager.createConfiguration(
        DjangoBundle.message("django.wizard.run.configuration.name", module.name),
        DjangoRunConfigurationType::class.java,
    )
    val configuration = settings.configuration as DjangoRunConfiguration
    configuration.module = module
    configuration.useModuleSdk = true
    configuration.workingDirectory = directory.toString()
    configuration.manageScript = directory.resolve("manage.py").toString()
    configuration.useCustomCommand = false
    configuration.customCommand = ""
    configuration.additionalOptions = ""
    configuration.host = "127.0.0.1"
    configuration.port = "8000"
    runManager.setUniqueNameIfNeeded(settings)
    runManager.addConfiguration(settings)
    runManager.setSelectedConfiguration(settings)
}
