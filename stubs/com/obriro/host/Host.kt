// Stand-in for the IDE host (IntelliJ platform + PyCharm), which can't be had here.
// It does the host's part and no more: boots the platform core, registers what the plug-in's
// META-INF/plugin.xml declares, opens a folder as a project with one module and a python3 SDK,
// loads and saves persisted state in the project folder, and starts the project's startup activities.
package com.obriro.host

import com.intellij.core.CoreApplicationEnvironment
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.facet.FacetTypeRegistry
import com.intellij.ide.wizard.language.LanguageGeneratorNewProjectWizard
import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.lang.Language
import com.intellij.lang.ParserDefinition
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.openapi.application.NonBlockingReadActionImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.CoreDocumentEditing
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.smartPointers.SmartPointerAnchorProvider
import com.intellij.psi.impl.PsiManagerEx
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.LanguageSubstitutor
import com.intellij.psi.LanguageSubstitutors
import com.intellij.psi.PsiReferenceContributor
import com.intellij.util.KeyedLazyInstance
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ScalarIndexExtension
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import com.obriro.elements.service.view.ViewNodeProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.w3c.dom.Element

object Host {
    /** One extension declared in plugin.xml: its attributes, and its instance made on first use. */
    class Extension(val point: String, val attributes: Map<String, String>) {
        private var created: Any? = null

        operator fun get(name: String): String? = attributes[name]

        val className: String?
            get() = attributes["implementationClass"] ?: attributes["implementation"] ?: attributes["instance"]
                ?: attributes["serviceImplementation"]

        @Suppress("UNCHECKED_CAST")
        fun <T> instance(): T {
            created?.let { return it as T }
            val type = Class.forName(className)
            val made = type.kotlin.objectInstance ?: type.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
            created = made
            return made as T
        }
    }

    val disposable: Disposable = Disposer.newDisposable("host")
    lateinit var environment: CoreApplicationEnvironment
        private set
    private val extensionsByPoint = linkedMapOf<String, MutableList<Extension>>()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Extensions declared for a point, e.g. "com.intellij.localInspection". */
    fun extensions(point: String): List<Extension> = extensionsByPoint[point].orEmpty()

    fun boot() {
        if (this::environment.isInitialized) return
        val home = System.getProperty("idea.home.path")?.let(Path::of) ?: Files.createTempDirectory("idea-home")
        System.setProperty("idea.home.path", Files.createDirectories(home).toString())
        System.setProperty("idea.ignore.disabled.plugins", "true")
        environment = object : CoreApplicationEnvironment(disposable) {
            override fun createApplication(parentDisposable: Disposable) = HostApplication(parentDisposable)
        }
        CoreApplicationEnvironment.registerApplicationDynamicExtensionPoint<Any>(PsiReferenceContributor.EP_NAME.name, KeyedLazyInstance::class.java)
        CoreApplicationEnvironment.registerApplicationDynamicExtensionPoint<Any>("com.intellij.psi.referenceProvider", KeyedLazyInstance::class.java)
        CoreApplicationEnvironment.registerApplicationDynamicExtensionPoint<Any>("com.intellij.lang.substitutor", KeyedLazyInstance::class.java)
        CoreApplicationEnvironment.registerApplicationExtensionPoint(SmartPointerAnchorProvider.EP_NAME, SmartPointerAnchorProvider::class.java)

        HostLanguages.register(environment)
        CoreDocumentEditing.registerApplication(environment)
        readPluginXml()
        registerWithCore()
    }

    private fun readPluginXml() {
        val stream = Host::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml") ?: error("META-INF/plugin.xml not on the classpath")
        val document = stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
        val blocks = document.documentElement.getElementsByTagName("extensions")
        for (i in 0 until blocks.length) {
            val block = blocks.item(i) as Element
            val namespace = block.getAttribute("defaultExtensionNs")
            val children = block.childNodes
            for (j in 0 until children.length) {
                val element = children.item(j) as? Element ?: continue
                val attributes = (0 until element.attributes.length).associate { element.attributes.item(it).nodeName to element.attributes.item(it).nodeValue }
                val point = "$namespace.${element.tagName}"
                extensionsByPoint.getOrPut(point) { mutableListOf() } += Extension(point, attributes)
            }
        }
    }

    private fun language(extension: Extension): Language =
        Language.findLanguageByID(extension["language"]) ?: error("unknown language ${extension["language"]} in plugin.xml")

    private fun registerWithCore() {
        extensions("com.intellij.fileType").forEach { extension ->
            val type = Class.forName(extension.className)
            val fileType = (type.kotlin.objectInstance ?: type.getField(extension["fieldName"] ?: "INSTANCE").get(null)) as FileType
            extension["extensions"]?.split(';')?.filter { it.isNotBlank() }?.forEach { environment.registerFileType(fileType, it) }
        }
        extensions("com.intellij.lang.parserDefinition").forEach {
            environment.registerParserDefinition(language(it), it.instance<ParserDefinition>())
        }
        environment.registerApplicationService(LanguageSubstitutors::class.java,
            LanguageSubstitutors::class.java.getDeclaredConstructor().also { it.isAccessible = true }.newInstance())
        extensions("com.intellij.lang.syntaxHighlighterFactory").forEach {
            SyntaxHighlighterFactory.register(language(it), it.instance())
        }
        extensions("com.intellij.lang.substitutor").forEach {
            environment.addExplicitExtension(LanguageSubstitutors.getInstance(), language(it), it.instance<LanguageSubstitutor>())
        }
        extensions("com.intellij.psi.referenceContributor").forEach { extension ->
            environment.addExtension(PsiReferenceContributor.EP_NAME, object : KeyedLazyInstance<PsiReferenceContributor> {
                override fun getKey(): String = extension["language"] ?: Language.ANY.id
                override fun getInstance(): PsiReferenceContributor = extension.instance()
            })
        }
        extensions("com.intellij.referencesSearch").forEach { ReferencesSearch.register(it.instance()) }
        extensions("com.intellij.fileBasedIndex").forEach {
            FileBasedIndex.getInstance().registerExtension(it.instance<ScalarIndexExtension<*>>())
        }
        extensions("com.intellij.facetType").forEach { FacetTypeRegistry.getInstance().registerFacetType(it.instance()) }
        CoreApplicationEnvironment.registerApplicationExtensionPoint(ViewNodeProvider.EP_NAME, ViewNodeProvider::class.java)
        extensions("com.obriro.elements.viewNodeProvider").forEach { environment.addExtension(ViewNodeProvider.EP_NAME, it.instance()) }
        CoreApplicationEnvironment.registerApplicationExtensionPoint(ConfigurationType.CONFIGURATION_TYPE_EP, ConfigurationType::class.java)
        extensions("com.intellij.configurationType").forEach { environment.addExtension(ConfigurationType.CONFIGURATION_TYPE_EP, it.instance()) }
        CoreApplicationEnvironment.registerApplicationExtensionPoint(LanguageGeneratorNewProjectWizard.EP_NAME, LanguageGeneratorNewProjectWizard::class.java)
        extensions("com.intellij.newProjectWizard.languageGenerator").forEach { environment.addExtension(LanguageGeneratorNewProjectWizard.EP_NAME, it.instance()) }
        extensions("com.intellij.notificationGroup").forEach {
            NotificationGroupManager.getInstance().registerNotificationGroup(NotificationGroup(it["id"]!!, NotificationDisplayType.valueOf(it["displayType"] ?: "BALLOON")))
        }
    }

    /** Opens [directory] as a project with one module whose content and source root is the folder. */
    fun openProject(directory: Path): Project {
        boot()
        val root = environment.localFileSystem.findFileByNioFile(directory.toAbsolutePath().normalize())
            ?: error("no such folder: $directory")
        val project = HostProjectEnvironment.open(root, environment).project as HostProject
        CoreDocumentEditing.registerProject(project)
        extensions("com.intellij.projectService").forEach { project.registerLazyService(it) }
        // a changed file property (e.g. a language substitution asked again) drops the file's cached PSI
        environment.application.messageBus.connect(disposable).subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
            override fun after(events: List<VFileEvent>) {
                events.filterIsInstance<VFilePropertyChangeEvent>().forEach {
                    (PsiManager.getInstance(project) as PsiManagerEx).fileManager.setViewProvider(it.file, null)
                }
            }
        })
        ModuleManager.getInstance(project).addModule(HostModule(project, root, HostSdk.python()))
        indexContent(project)
        extensions("com.intellij.postStartupActivity").forEach { extension ->
            scope.launch { extension.instance<ProjectActivity>().execute(project) }
        }
        return project
    }

    // ---- persisted state: <project>/.idea/<storage or name>.xml, as the IDE keeps a project's settings ----

    private fun stateFile(project: Project, component: Any): Path? {
        val state = component.javaClass.getAnnotation(State::class.java) ?: return null
        // The storage value is taken as a file name as it stands, so a path macro such as
        // $WORKSPACE_FILE$ is not mapped to workspace.xml as the IDE maps it.
        val file = state.storages.firstOrNull()?.value?.takeIf { it.isNotBlank() } ?: "${state.name}.xml"
        return Path.of(project.basePath!!, ".idea", file)
    }

    fun loadState(project: Project, component: PersistentStateComponent<*>) {
        // When the file or its component is missing, this returns without calling anything on the
        // component, whereas the IDE calls the component's noStateLoaded() when it finds no stored
        // state.
        val file = stateFile(project, component)?.takeIf(Files::exists) ?: return
        val name = component.javaClass.getAnnotation(State::class.java).name
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
        val components = document.documentElement.getElementsByTagName("component")
        val element = (0 until components.length).map { components.item(it) as Element }.firstOrNull { it.getAttribute("name") == name } ?: return
        val stateType = component.javaClass.methods.first { it.name == "getState" && it.parameterCount == 0 && it.returnType != Any::class.java }.returnType
        @Suppress("UNCHECKED_CAST")
        (component as PersistentStateComponent<Any>).loadState(HostState.read(element, stateType))
    }

    /**
     * Only services that have already been created are saved, and each saving component gets its
     * own file under .idea, chosen by stateFile.
     */
    fun saveState(project: Project) {
        val components = (project as HostProject).createdServices() +
            ModuleManager.getInstance(project).modules.flatMap { (it as HostModule).createdServices() }
        components.filterIsInstance<PersistentStateComponent<*>>().forEach { component ->
            val file = stateFile(project, component) ?: return@forEach
            val state = component.getState() ?: return@forEach
            val name = component.javaClass.getAnnotation(State::class.java).name
            val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            val document = if (Files.exists(file)) builder.parse(file.toFile()) else builder.newDocument().also { it.appendChild(it.createElement("project")) }
            val components = document.documentElement.getElementsByTagName("component")
            (0 until components.length).map { components.item(it) as Element }.filter { it.getAttribute("name") == name }
                .forEach { document.documentElement.removeChild(it) }
            // the indenting writer adds blank text between components; drop the old ones so the file does not grow on each save
            (0 until document.documentElement.childNodes.length).map { document.documentElement.childNodes.item(it) }
                .filter { it.nodeType == org.w3c.dom.Node.TEXT_NODE && it.textContent.isBlank() }.forEach { document.documentElement.removeChild(it) }
            document.documentElement.appendChild(HostState.write(document, "component", state).also { it.setAttribute("name", name) })
            Files.createDirectories(file.parent)
            TransformerFactory.newInstance().newTransformer().apply { setOutputProperty(OutputKeys.INDENT, "yes") }
                .transform(DOMSource(document), StreamResult(file.toFile()))
        }
    }

    /** The IDE's first indexing pass: each content file's language is asked for (substitutions included), then the work it started settles. */
    private fun indexContent(project: Project) {
        ModuleManager.getInstance(project).modules.flatMap { ModuleRootManager.getInstance(it).contentRoots.toList() }.forEach { root ->
            VfsUtilCore.iterateChildrenRecursively(root, null) { file ->
                (file.fileType as? LanguageFileType)?.let { LanguageSubstitutors.getInstance().substituteLanguage(it.language, file, project) }
                true
            }
        }
        NonBlockingReadActionImpl.awaitIdle()
    }

    /** Opens a file in the editor as a user would, lets the project's background work settle, and gives its PSI. */
    fun openInEditor(project: Project, path: String): PsiFile {
        val file = findFile(project, path)
        FileEditorManager.getInstance(project).openFile(file, true)
        PsiManager.getInstance(project).findFile(file)
        NonBlockingReadActionImpl.awaitIdle()
        return PsiManager.getInstance(project).findFile(file) ?: error("no PSI for $path")
    }

    fun findFile(project: Project, path: String): VirtualFile =
        environment.localFileSystem.findFileByNioFile(Path.of(project.basePath!!).resolve(path).toAbsolutePath().normalize())
            ?: error("no such file: $path")

    fun module(project: Project): Module = ModuleManager.getInstance(project).modules.first()
}
