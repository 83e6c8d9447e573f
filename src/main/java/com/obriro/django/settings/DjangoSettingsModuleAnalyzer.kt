/*
 * Defines the contract for analyzing a module's settings module and for mapping a file to its
 * import path; implementations require smart mode unless they override requiresSmartMode.
 */
package com.obriro.django.settings

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile

interface DjangoSettingsModuleAnalyzer {
    val requiresSmartMode: Boolean
        get() = true

    fun analyze(module: Module, settingsModule: String?): DjangoModuleSettingsAnalysis

    fun importPathForFile(module: Module, file: VirtualFile): String?
}
