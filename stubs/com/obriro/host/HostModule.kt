// Stand-in for the IDE's module (the host is not available here): one module whose content and
// source root is the project folder and whose SDK is python3; its host services are made on first use.
package com.obriro.host

import com.intellij.mock.MockComponentManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope

class HostModule(private val project: Project, root: VirtualFile, sdk: Sdk?) : MockComponentManager(null, project), Module {
    private val moduleName = root.name
    private val made = linkedMapOf<Class<*>, Any>()

    init {
        registerService(ModuleRootManager::class.java, ModuleRootManager(this, arrayOf(root), arrayOf(root), sdk))
    }

    fun createdServices(): List<Any> = made.values.toList()

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> getService(serviceClass: Class<T>): T {
        made[serviceClass]?.let { return it as T }
        super.getService(serviceClass)?.let { return it }
        if (!isHostService(serviceClass)) return null as T
        val service = construct(serviceClass, this)
        made[serviceClass] = service
        if (service is PersistentStateComponent<*>) Host.loadState(project, service)
        return service as T
    }

    override fun getProject(): Project = project

    override fun getName(): String = moduleName

    private val scope: GlobalSearchScope
        get() = ModuleContentScope(this)

    /**
     * Every scope here is the module's content alone, so the library, dependency and runtime
     * variants hold no library files, unlike the platform, whose with-libraries scopes also search
     * the SDK and library roots.
     */
    override fun getModuleScope(): GlobalSearchScope = scope
    override fun getModuleWithLibrariesScope(): GlobalSearchScope = scope
    override fun getModuleWithDependenciesScope(): GlobalSearchScope = scope
    override fun getModuleWithDependenciesAndLibrariesScope(includeTests: Boolean): GlobalSearchScope = scope
    override fun getModuleWithDependentsScope(): GlobalSearchScope = scope
    override fun getModuleTestsWithDependentsScope(): GlobalSearchScope = scope
    override fun getModuleRuntimeScope(includeTests: Boolean): GlobalSearchScope = scope
}

/** The files in the module's content roots. */
private class ModuleContentScope(private val module: Module) : GlobalSearchScope(module.project) {
    override fun contains(file: VirtualFile): Boolean = ModuleRootManager.getInstance(module).fileIndex.isInContent(file)
    override fun isSearchInModuleContent(aModule: Module): Boolean = aModule == module
    override fun isSearchInLibraries(): Boolean = false
}
