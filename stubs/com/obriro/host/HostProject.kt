// Stand-in for the IDE's project (the host is not available here): the core's mock project with a base
// folder, whose plug-in services (plugin.xml projectService) and host services are made on first use.
package com.obriro.host

import com.intellij.core.CoreApplicationEnvironment
import com.intellij.core.CoreProjectEnvironment
import com.intellij.mock.MockProject
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.FileIndexFacade
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import org.picocontainer.PicoContainer

class HostProject(parent: PicoContainer, disposable: Disposable, private val root: VirtualFile) : MockProject(parent, disposable) {
    private val lazyServices = linkedMapOf<Class<*>, Host.Extension>()
    private val made = linkedMapOf<Class<*>, Any>()

    fun registerLazyService(extension: Host.Extension) {
        val implementation = Class.forName(extension.className)
        lazyServices[extension["serviceInterface"]?.let(Class<*>::forName) ?: implementation] = extension
    }

    fun createdServices(): List<Any> = made.values.toList()

    override fun getName(): String = root.name

    override fun getBasePath(): String = root.path

    /** Writes the persisted state of the project's @State services to the project folder (the settings window's Apply/OK). */
    override fun save() = Host.saveState(this)

    override fun getBaseDir(): VirtualFile = root

    override fun getCoroutineScope(): CoroutineScope = Host.scope

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> getService(serviceClass: Class<T>): T {
        made[serviceClass]?.let { return it as T }
        super.getService(serviceClass)?.let { return it }
        val extension = lazyServices[serviceClass]
        val implementation = extension?.className?.let(Class<*>::forName) ?: serviceClass.takeIf(::isHostService) ?: return null as T
        val service = construct(implementation, this)
        made[serviceClass] = service
        if (service is PersistentStateComponent<*>) Host.loadState(this, service)
        return service as T
    }
}

/** Host-side services (not the plug-in's own) are made on first use, as the platform's light services are. */
internal fun isHostService(type: Class<*>): Boolean =
    !type.isInterface && !java.lang.reflect.Modifier.isAbstract(type.modifiers) && !type.name.startsWith("com.obriro.django.")

/** Makes a service with the constructor the platform would use: (), (Project), (Project, CoroutineScope) or (Module). */
internal fun construct(type: Class<*>, owner: Any): Any {
    type.kotlin.objectInstance?.let { return it }
    val constructor = type.declaredConstructors.minBy { it.parameterCount }.takeIf { it.parameterCount == 0 }
        ?: type.declaredConstructors.first { c -> c.parameterTypes.all { it.isInstance(owner) || it == CoroutineScope::class.java } }
    constructor.isAccessible = true
    return constructor.newInstance(*constructor.parameterTypes.map { if (it == CoroutineScope::class.java) Host.scope else owner }.toTypedArray())
}

internal class HostProjectEnvironment(disposable: Disposable, environment: CoreApplicationEnvironment) :
    CoreProjectEnvironment(disposable, environment) {

    override fun createProject(parent: PicoContainer, disposable: Disposable): MockProject = HostProject(parent, disposable, pendingRoot!!)

    override fun createFileIndexFacade(): FileIndexFacade = ModuleFileIndexFacade(project)

    companion object {
        private var pendingRoot: VirtualFile? = null

        fun open(root: VirtualFile, environment: CoreApplicationEnvironment): HostProjectEnvironment {
            pendingRoot = root
            val projectEnvironment = HostProjectEnvironment(Host.disposable, environment)
            projectEnvironment.project.registerService(ModuleManager::class.java, ModuleManager())
            return projectEnvironment
        }
    }
}

/** The core's file index, answered from the project's modules. */
private class ModuleFileIndexFacade(private val project: Project) : FileIndexFacade(project) {
    private val index get() = ProjectFileIndex.getInstance(project)

    override fun isInContent(file: VirtualFile) = index.isInContent(file)
    /**
     * Any content file counts as source here, whereas the platform's index counts only files under
     * a source root.
     */
    override fun isInSource(file: VirtualFile) = index.isInContent(file)
    override fun isInSourceContent(file: VirtualFile) = index.isInContent(file)
    override fun isInLibrary(file: VirtualFile) = index.isInLibrary(file)
    override fun isInLibraryClasses(file: VirtualFile) = index.isInLibrary(file)
    override fun isInLibrarySource(file: VirtualFile) = index.isInLibrary(file)
    /**
     * Nothing is ever excluded or ignored here, unlike the platform's index, which answers true
     * for files under excluded folders and for ignored names.
     */
    override fun isExcludedFile(file: VirtualFile) = false
    override fun isUnderIgnored(file: VirtualFile) = false
    override fun getModuleForFile(file: VirtualFile): Module? = index.getModuleForFile(file)
    override fun getRootModificationTracker(): ModificationTracker = ProjectRootManager.getInstance(project)
    override fun getUnloadedModuleDescriptions(): Collection<Any> = emptyList()
}
