/*
 * Works out, from a static reading of a Django settings module, which directories hold templates
 * and which Python files supply template tag libraries, builtins, context processors and app
 * models, for the IntelliJ Python plugin. Two cached values give per-module template roots and
 * `templatetags` directories. They are recomputed when Python PSI, project roots, VFS structure or
 * the plugin settings change. `isInEnabledRoot` reads a separately published snapshot stamped with
 * the same four counters, refreshes it in a background read action, and reparses open HTML files
 * whose root membership changed. Any settings expression that cannot be evaluated statically marks
 * the detection as unresolved, so the module's lookup is not reported as complete.
 */
package com.obriro.django.template.resolve

import com.obriro.django.settings.DjangoProjectSettingsService
import com.obriro.django.settings.DjangoPythonImportPath
import com.obriro.django.template.DjangoHtmlLanguageSubstitutor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.OrderEnumerator
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyBinaryExpression
import com.jetbrains.python.psi.PyBoolLiteralExpression
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyDictLiteralExpression
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyParenthesizedExpression
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PySequenceExpression
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.sdk.PythonSdkUtil
import java.nio.file.InvalidPathException
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicBoolean
import com.intellij.openapi.module.Module

/**
 * Per-project service, obtained through `getInstance`. The refresh flag, the coalesce key and the
 * published snapshot are the state shared by `isInEnabledRoot`, the background refresh and the
 * publish and reload steps.
 */
class DjangoTemplateRootsProvider(private val project: Project) {
    /**
     * Allows at most one background refresh in flight. `scheduleDetectedRootsRefresh` sets it
     * through `compareAndSet`, and `finishDetectedRootsRefresh` or the error callback clears it.
     */
    private val detectedRootsRefreshScheduled = AtomicBoolean()
    /**
     * Coalescing key for reload-plan computations, kept apart from the refresh, which coalesces by
     * `this`. A newer plan therefore replaces a pending one without cancelling a detection
     * refresh.
     */
    private val detectedRootsReloadCoalesceKey = Any()

    @Volatile
    private var publishedDetectedRoots = DjangoPublishedTemplateRoots()

    /**
     * Looks up the settings service on every access instead of storing it in a field.
     */
    private val settings: DjangoProjectSettingsService get() = DjangoProjectSettingsService.getInstance(project)
    /**
     * Counts PSI changes only in Python files, so edits to templates or other languages do not
     * invalidate the caches below.
     */
    private val pythonPsiModificationTracker = PsiModificationTracker.getInstance(project)
        .forLanguage(PythonLanguage.INSTANCE)

    /**
     * Computed on the first `.value` and keyed by module name. It depends on the same four sources
     * that `currentDetectionStamp` reads, so the cached result and a published stamp go stale
     * together.
     */
    private val detectedRoots = CachedValuesManager.getManager(project).createCachedValue {
        CachedValueProvider.Result.create(
            detectRoots(), pythonPsiModificationTracker,
            ProjectRootManager.getInstance(project), VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS,
            settings.modificationTracker,
        )
    }

    /**
     * Per-module list of `templatetags` directories, with the same four dependencies as
     * `detectedRoots`. It is read by the tag-library lookups only outside dumb mode.
     */
    private val templateTagDirectories = CachedValuesManager.getManager(project).createCachedValue {
        CachedValueProvider.Result.create(
            detectTemplateTagDirectories(), pythonPsiModificationTracker,
            ProjectRootManager.getInstance(project), VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS,
            settings.modificationTracker,
        )
    }

    /** Returns the file module's manual and detected roots first, then the manual roots of other modules. */
    fun orderedRoots(sourceFile: VirtualFile): List<DjangoResolvedTemplateRoot> = ReadAction.compute<List<DjangoResolvedTemplateRoot>, Throwable> {
        // A disposed project or a deleted file yields no roots rather than throwing inside the
        // read action.
        if (project.isDisposed || !sourceFile.isValid) return@compute emptyList()
        // Falls back when the platform maps the file to no module. It takes the first module whose
        // own manual or detected roots contain the file, in module-manager order.
        val sourceModule = ModuleUtilCore.findModuleForFile(sourceFile, project)
            ?: ModuleManager.getInstance(project).modules.firstOrNull { module ->
                rootsForModule(module).any { root -> VfsUtilCore.isAncestor(root.directory, sourceFile, false) }
            }
        // With no module at all, only the manual roots of every module are returned.
        orderedRoots(sourceModule)
    }

    /** Returns true only when the detection for the file's module reports a complete lookup. */
    internal fun isLookupComplete(sourceFile: VirtualFile): Boolean {
        // Each of these states makes completeness unprovable, so the method reports false and
        // never touches the cached detection in dumb mode.
        if (
            project.isDisposed || !sourceFile.isValid || DumbService.isDumb(project) ||
            !settings.isTemplateSupportEnabled
        ) {
            return false
        }
        val module = ModuleUtilCore.findModuleForFile(sourceFile, project) ?: return false
        // A module missing from the map, or a detection without the complete flag, gives false.
        return detectedRoots.value[module.name]?.isLookupComplete == true
    }

    /**
     * Checks manual roots and the last published detected roots, scheduling a background refresh
     * when the published snapshot is out of date.
     */
    fun isInEnabledRoot(file: VirtualFile): Boolean = ReadAction.compute<Boolean, Throwable> {
        // Disabled template support means no file counts as a template, even under a manual root.
        if (project.isDisposed || !file.isValid || !settings.isTemplateSupportEnabled) return@compute false
        val manual = manualRoots()
        // Reads the volatile field once, so the stamp check and the root lookup below use the same
        // snapshot.
        val cached = publishedDetectedRoots
        // A refresh is worth scheduling only when something could be detected: the last snapshot
        // already holds module entries, or some module has an active settings module that is a
        // valid import path.
        val hasPossibleDetectionInput = cached.detected.isNotEmpty() || ModuleManager.getInstance(project).modules.any { module ->
            settings.activeSettingsModule(module)?.let(DjangoPythonImportPath::isValid) == true
        }
        // Does not wait for the refresh. This call answers from the possibly stale snapshot, and a
        // later call sees the new one once it is published.
        if (hasPossibleDetectionInput && !DumbService.isDumb(project) && cached.stamp != currentDetectionStamp()) {
            scheduleDetectedRootsRefresh()
        }
        // Detected roots of every module are checked, not only the file's own module.
        val detected = cached.detected.values.flatMap { it.roots }
        (manual + detected).any { root -> VfsUtilCore.isAncestor(root.directory, file, false) }
    }

    /** Resolves a static Django model-name lookup to exactly one installed models module. */
    internal fun resolveAppModel(sourceFile: VirtualFile, appLabel: String, className: String): PyClass? =
        ReadAction.compute<PyClass?, Throwable> {
            // Model resolution needs indexes, so dumb mode returns null.
            if (project.isDisposed || !sourceFile.isValid || DumbService.isDumb(project)) return@compute null
            val module = ModuleUtilCore.findModuleForFile(sourceFile, project) ?: return@compute null
            // Apps and models are searched in all Python roots, including dependencies and the
            // SDK. The settings file below is searched only in the module's own source and content
            // roots.
            val roots = pythonRoots(module)
            val settingsModule = settings.activeSettingsModule(module)
            // `findPythonFile` returns null when the settings module exists in several roots. A
            // null settings file, or a non-literal `INSTALLED_APPS`, leaves no apps to match.
            val settingsFile = settingsModule?.let { findPythonFile(moduleRoots(module), it) }
            (staticStringSequence(settingsFile, INSTALLED_APPS) ?: emptyList())
                .mapNotNull { installedApp ->
                    ProgressManager.checkCanceled()
                    // An entry naming a package directory is checked for configs in `<app>.apps`.
                    // Candidates are top-level classes with a static string `name` whose `default`
                    // is not the literal `False`.
                    val configClass = if (findPythonPackageDirectories(roots, installedApp).isNotEmpty()) {
                        // A module can declare several `AppConfig` subclasses. Django does not assume any one is
                        // canonical, so the package default decides only when its declaration is unique.
                        val candidates = findPythonFiles(roots, "$installedApp.apps")
                            .flatMap { it.topLevelClasses }
                            .filter { staticAppConfigName(it) != null }
                            .filter { cls ->
                                (cls.classAttributes.firstOrNull { it.name == "default" }
                                    ?.findAssignedValue() as? PyBoolLiteralExpression)?.value != false
                            }
                        // A lone candidate wins. Otherwise the single candidate with `default =
                        // True` wins. If candidates exist but none is chosen, the app is dropped.
                        // With no candidates, `configClass` stays null and the entry itself is the
                        // app name.
                        candidates.singleOrNull()
                            ?: candidates.singleOrNull { cls ->
                                (cls.classAttributes.firstOrNull { it.name == "default" }
                                    ?.findAssignedValue() as? PyBoolLiteralExpression)?.value == true
                            }
                            ?: if (candidates.isNotEmpty()) return@mapNotNull null else null
                    } else {
                        // Otherwise the entry is read as a dotted path to a config class. For
                        // `blog.apps.BlogConfig`, the class `BlogConfig` must be found in exactly
                        // one `blog.apps` file.
                        val moduleName = installedApp.substringBeforeLast('.', "")
                        findPythonFiles(roots, moduleName)
                            .mapNotNull { file -> file.findTopLevelClass(installedApp.substringAfterLast('.')) }
                            .singleOrNull() ?: return@mapNotNull null
                    }
                    // The config's static `name` gives the app's import path. Without a config
                    // class, the `INSTALLED_APPS` string is used as is.
                    val configName = configClass?.let(::staticAppConfigName) ?: installedApp
                    val labelAttribute = configClass?.classAttributes?.firstOrNull { it.name == "label" }
                    // A `label` attribute that is not a plain string literal yields a null label,
                    // which matches no `appLabel`.
                    val label = if (labelAttribute != null) {
                        literalString(labelAttribute.findAssignedValue())
                    } else {
                        // Django's default label is the last dotted component, e.g.
                        // `django.contrib.auth` becomes `auth`.
                        configName.substringAfterLast('.')
                    }
                    // Names kept here pass through `distinct` and `singleOrNull`, so two different
                    // apps with the same label give null. The chosen app's `<name>.models` is then
                    // searched for top-level classes and from-imported names equal to `className`
                    // ignoring case. Imports are resolved to classes, duplicates are collapsed by
                    // file URL and offset, and only a single remaining class is returned.
                    configName.takeIf { label == appLabel && DjangoPythonImportPath.isValid(configName) }
                }
                .distinct()
                .singleOrNull()
                ?.let { appName ->
                    findPythonFiles(roots, "$appName.models")
                        .flatMap { model ->
                            model.topLevelClasses.filter { pyClass -> pyClass.name.equals(className, true) } +
                                model.fromImports.flatMap { it.importElements.asList() }
                                    .filter { importElement -> importElement.visibleName.equals(className, true) }
                                    .flatMap { importElement ->
                                        importElement.multiResolve().mapNotNull { result ->
                                            result.element as? PyClass
                                        }
                                    }
                        }
                        .distinctBy { pyClass ->
                            pyClass.containingFile.virtualFile.url + ":" + pyClass.textOffset
                        }
                        .singleOrNull()
                }
        }

    /** Applies detection produced off the EDT only if the project/settings/roots stamp is still current. */
    private fun scheduleDetectedRootsRefresh() {
        // The `compareAndSet` makes a second caller return while a refresh is pending. A disposed
        // project never starts one.
        if (project.isDisposed || !detectedRootsRefreshScheduled.compareAndSet(false, true)) return
        val promise = ReadAction.nonBlocking<DjangoDetectedRootsRefresh> {
            val stamp = currentDetectionStamp()
            DjangoDetectedRootsRefresh(stamp, detectRoots())
        }.inSmartMode(project).expireWith(project).coalesceBy(this).submit(AppExecutorUtil.getAppExecutorService())
        // The `finally` clears the flag and may reschedule even when publishing throws, so a
        // failure does not leave refreshes blocked.
        promise.onSuccess { refresh ->
            try {
                // A result computed against an older stamp is dropped instead of being published
                // over newer state.
                if (!project.isDisposed && refresh.stamp == currentDetectionStamp()) {
                    publishDetectedRoots(refresh.detected, refresh.stamp)
                }
            } finally {
                finishDetectedRootsRefresh()
            }
        }
        // On error the flag is only cleared, with no reschedule. The next `isInEnabledRoot` call
        // that sees a stale stamp starts another refresh.
        promise.onError { detectedRootsRefreshScheduled.set(false) }
    }

    private fun finishDetectedRootsRefresh() {
        // Cleared before the stamp check, so the nested `scheduleDetectedRootsRefresh` call can
        // win its `compareAndSet`.
        detectedRootsRefreshScheduled.set(false)
        // Reschedules when the stamp moved while detection ran, e.g. a settings edit during the
        // background pass. The snapshot then converges to the current state.
        if (!project.isDisposed && !DumbService.isDumb(project) &&
            publishedDetectedRoots.stamp != currentDetectionStamp()
        ) {
            scheduleDetectedRootsRefresh()
        }
    }

    /**
     * Stores a new snapshot and, when the detected root URLs differ from the previous snapshot's,
     * computes which open HTML files must be reparsed.
     */
    private fun publishDetectedRoots(
        detected: Map<String, DjangoTemplateRootsDetection>,
        stamp: DjangoTemplateRootsStamp,
    ) {
        if (project.isDisposed) return
        // The previous map is kept so old and new membership can be compared after the field is
        // replaced.
        val previous = publishedDetectedRoots.detected
        // `toMap` copies the detection map, so later changes to the caller's map cannot alter the
        // published snapshot.
        val snapshot = DjangoPublishedTemplateRoots(stamp, detected.toMap())
        publishedDetectedRoots = snapshot
        // The stamp is always updated, but identical URL lists per module mean no file changed
        // membership, so no reparse work is started.
        if (rootUrls(previous) == rootUrls(detected)) return
        // Collect open HTML files whose membership in a template root changed.
        ReadAction.nonBlocking<DjangoTemplateRootsReloadPlan> {
            // Manual roots appear on both sides, so only differences in detected roots can flip a
            // file's membership.
            val manual = manualRoots()
            val oldRoots = manual + previous.values.flatMap { it.roots }
            val newRoots = manual + detected.values.flatMap { it.roots }
            // Only files open in editors are considered. A file qualifies when it is a valid
            // `.html` file, compared ignoring case, and lies under some root in exactly one of the
            // old and new root sets.
            val filesToReparse = FileEditorManager.getInstance(project).openFiles.filter { file ->
                ProgressManager.checkCanceled()
                file.isValid && !file.isDirectory && file.extension.equals("html", true) &&
                    isUnderAnyRoot(file, oldRoots) != isUnderAnyRoot(file, newRoots)
            }
            // The plan records the root URLs it was computed for, so the EDT step can tell whether
            // a newer publication has overtaken it.
            DjangoTemplateRootsReloadPlan(rootUrls(snapshot.detected), filesToReparse)
        }.expireWith(project).coalesceBy(detectedRootsReloadCoalesceKey)
            .submit(AppExecutorUtil.getAppExecutorService())
            .onSuccess { scheduleDetectedRootsReload(it) }
    }

    /**
     * An empty plan needs no EDT work.
     */
    private fun scheduleDetectedRootsReload(plan: DjangoTemplateRootsReloadPlan) {
        if (project.isDisposed || plan.files.isEmpty()) return
        // Runs on the EDT in non-modal state and is dropped once the project is disposed.
        ApplicationManager.getApplication().invokeLater({
            // Skip the reparse if the published roots changed after the plan was computed.
            if (!project.isDisposed && rootUrls(publishedDetectedRoots.detected) == plan.expectedRootUrls) {
                // Reparsing lets the language substitutor re-evaluate whether these files are
                // templates.
                DjangoHtmlLanguageSubstitutor.reparseFiles(project, plan.files)
            }
        }, ModalityState.nonModal(), project.disposed)
    }

    /**
     * Reduces a detection map to module name mapped to root URLs, in detection order. A reordered
     * list therefore counts as a change.
     */
    private fun rootUrls(roots: Map<String, DjangoTemplateRootsDetection>): Map<String, List<String>> =
        roots.mapValues { (_, result) -> result.roots.map { it.directory.url } }

    /**
     * `isAncestor` with `strict = false` treats the root directory itself as inside the root.
     */
    private fun isUnderAnyRoot(file: VirtualFile, roots: List<DjangoResolvedTemplateRoot>): Boolean =
        roots.any { root -> VfsUtilCore.isAncestor(root.directory, file, false) }

    /**
     * One counter from each dependency of the cached values. A change in any of them makes a
     * published stamp differ from this one.
     */
    private fun currentDetectionStamp(): DjangoTemplateRootsStamp =
        DjangoTemplateRootsStamp(
            settings.modificationTracker.modificationCount,
            pythonPsiModificationTracker.modificationCount,
            ProjectRootManager.getInstance(project).modificationCount,
            VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS.modificationCount,
        )

    /**
     * When the requested settings module is the active one and indexes are ready, the cached
     * detection is reused. Otherwise, including in dumb mode, the given settings module is
     * analysed directly without touching the cache.
     */
    fun analyzeSettings(module: Module, settingsModule: String): DjangoTemplateRootsDetection =
        ReadAction.compute<DjangoTemplateRootsDetection, Throwable> {
            // An invalid settings import path or a disposed module yields an empty, incomplete
            // detection.
            if (project.isDisposed || module.isDisposed || !DjangoPythonImportPath.isValid(settingsModule)) {
                return@compute DjangoTemplateRootsDetection(emptyList(), false)
            }
            if (!DumbService.isDumb(project) && settings.activeSettingsModule(module) == settingsModule) {
                // An active module that is missing from the cached map yields an empty, incomplete
                // detection.
                detectedRoots.value[module.name] ?: DjangoTemplateRootsDetection(
                    emptyList(),
                    false,
                )
            } else {
                detectRoots(module, settingsModule)
            }
        }

    /** Resolves `{% load name %}` with Django's project-wide convention or explicit static libraries. */
    fun resolveTemplateTagLibraries(sourceFile: VirtualFile, libraryName: String): List<PyFile> =
        ReadAction.compute<List<PyFile>, Throwable> {
            // The library name becomes a file name, `<name>.py`. Empty names and names with path
            // separators are rejected before any lookup.
            if (
                project.isDisposed || !sourceFile.isValid || !settings.isTemplateSupportEnabled ||
                DumbService.isDumb(project) ||
                libraryName.isEmpty() ||
                libraryName.any { it == '/' || it == '\\' }
            ) {
                return@compute emptyList()
            }
            // Uses the same module fallback as `orderedRoots`: the first module whose own roots
            // contain the file.
            val module = ModuleUtilCore.findModuleForFile(sourceFile, project)
                ?: ModuleManager.getInstance(project).modules.firstOrNull { candidate ->
                    rootsForModule(candidate).any { root ->
                        VfsUtilCore.isAncestor(root.directory, sourceFile, false)
                    }
                } ?: return@compute emptyList()
            val psiManager = PsiManager.getInstance(project)
            // Conventional lookup is `<libraryName>.py` directly inside any of the module's
            // `templatetags` directories. The sequence is lazy and is evaluated only if no
            // explicit mapping exists.
            val conventional = templateTagDirectories.value[module.name].orEmpty().asSequence()
                .onEach { ProgressManager.checkCanceled() }
                .mapNotNull { directory -> directory.findChild("$libraryName.py") }
                .filter { it.isValid && !it.isDirectory }
                .mapNotNull { psiManager.findFile(it) as? PyFile }
            // An explicit `OPTIONS.libraries` entry replaces the conventional result entirely. If
            // `'foo': 'missing.module'` is configured, `{% load foo %}` resolves to no files even
            // when a `templatetags/foo.py` exists.
            val explicit = configuredTemplateTagLibraries(module)[libraryName]?.asSequence()
            (explicit ?: conventional)
                .distinctBy { it.virtualFile.url }
                .toList()
        }

    /** Lists the Python modules found in the module's template tag directories. */
    fun availableTemplateTagLibraries(sourceFile: VirtualFile): List<PyFile> =
        ReadAction.compute<List<PyFile>, Throwable> {
            // Unlike `resolveTemplateTagLibraries`, this returns nothing for a file that the
            // platform maps to no module.
            if (
                project.isDisposed || !sourceFile.isValid || !settings.isTemplateSupportEnabled ||
                DumbService.isDumb(project)
            ) {
                return@compute emptyList()
            }
            val module = ModuleUtilCore.findModuleForFile(sourceFile, project) ?: return@compute emptyList()
            val psiManager = PsiManager.getInstance(project)
            // Lists only direct children of each directory: `.py` files other than `__init__.py`.
            // Subpackages of a `templatetags` directory are not listed.
            templateTagDirectories.value[module.name].orEmpty().asSequence()
                .onEach { ProgressManager.checkCanceled() }
                .flatMap { directory -> directory.children.asSequence() }
                .filter {
                    it.isValid && !it.isDirectory && it.extension == "py" && it.name != PACKAGE_INITIALIZER
                }
                .mapNotNull { psiManager.findFile(it) as? PyFile }
                .distinctBy { it.virtualFile.url }
                .toList()
        }

    /** Exposes only statically provable `OPTIONS.libraries` mappings. */
    fun configuredTemplateTagLibraries(sourceFile: VirtualFile): Map<String, List<PyFile>> =
        ReadAction.compute<Map<String, List<PyFile>>, Throwable> {
            // Gives the mapping built by the private overload for the file's module, or an empty
            // map when there is no module or indexes are not ready.
            if (project.isDisposed || !sourceFile.isValid || DumbService.isDumb(project)) return@compute emptyMap()
            val module = ModuleUtilCore.findModuleForFile(sourceFile, project) ?: return@compute emptyMap()
            configuredTemplateTagLibraries(module)
        }

    /** Returns statically configured `OPTIONS.builtins` modules. */
    fun builtinTemplateTagLibraries(sourceFile: VirtualFile): List<PyFile> =
        ReadAction.compute<List<PyFile>, Throwable> {
            // Builtins must be a list or tuple literal of plain string import paths inside a
            // static Django engine's `OPTIONS`.
            if (project.isDisposed || !sourceFile.isValid || DumbService.isDumb(project)) return@compute emptyList()
            val module = ModuleUtilCore.findModuleForFile(sourceFile, project) ?: return@compute emptyList()
            // An import path found in several roots contributes every matching file; only URL
            // duplicates are removed.
            val roots = pythonRoots(module)
            djangoTemplateOptions(module)
                .asSequence()
                .mapNotNull { options ->
                    dictionaryValue(options, BUILTINS) as? PySequenceExpression
                }
                .flatMap { builtins -> builtins.elements.asSequence() }
                .mapNotNull { builtin ->
                    val importPath = literalString(builtin) ?: return@mapNotNull null
                    importPath.takeIf { path -> DjangoPythonImportPath.isValid(path) }
                }
                .flatMap { importPath -> findPythonFiles(roots, importPath).asSequence() }
                .distinctBy { it.virtualFile.url }
                .toList()
        }

    /**
     * Builds library name to files from every Django engine's `OPTIONS.libraries`. The same name
     * in two engines merges both file lists.
     */
    private fun configuredTemplateTagLibraries(module: Module): Map<String, List<PyFile>> {
        val roots = pythonRoots(module)
        val configured = mutableMapOf<String, MutableList<PyFile>>()
        for (options in djangoTemplateOptions(module)) {
            // A `libraries` value that is not a dict literal is skipped silently, as are entries
            // below with non-literal keys or values or invalid import paths.
            val libraries = dictionaryValue(options, LIBRARIES) as? PyDictLiteralExpression ?: continue
            for (entry in libraries.elements) {
                ProgressManager.checkCanceled()
                val name = literalString(entry.key) ?: continue
                val importPath = literalString(entry.value)?.takeIf(DjangoPythonImportPath::isValid) ?: continue
                // `getOrPut` creates the key even when no file resolves, so a configured name can
                // map to an empty list.
                configured.getOrPut(name, ::mutableListOf) += findPythonFiles(roots, importPath)
            }
        }
        // The same file reached through two entries is kept once.
        return configured.mapValues { (_, files) -> files.distinctBy { file -> file.virtualFile.url } }
    }

    /** Returns the static `OPTIONS` dictionaries of the Django template engines in the active settings module. */
    private fun djangoTemplateOptions(module: Module): List<PyDictLiteralExpression> {
        // Each early return yields no engines, so every caller of this helper sees an empty
        // configuration.
        val settingsModule = settings.activeSettingsModule(module) ?: return emptyList()
        if (!DjangoPythonImportPath.isValid(settingsModule)) return emptyList()
        // The settings file must be unique among the module's own roots.
        val settingsFile = findPythonFile(moduleRoots(module), settingsModule) ?: return emptyList()
        val engines = settingsFile.findTopLevelAttribute(TEMPLATES)?.findAssignedValue() as? PySequenceExpression
            ?: return emptyList()
        // Engine entries that are not dict literals are skipped. `BACKEND` must equal the Django
        // backend string exactly, and `OPTIONS` must be a dict literal.
        return engines.elements.asSequence()
            .mapNotNull { engine -> engine as? PyDictLiteralExpression }
            .filter { literalString(dictionaryValue(it, BACKEND)) == DJANGO_TEMPLATES_BACKEND }
            .mapNotNull { options -> dictionaryValue(options, OPTIONS) as? PyDictLiteralExpression }
            .toList()
    }

    /**
     * Resolves static `OPTIONS.context_processors` entries to top-level functions; entries that do not
     * resolve to exactly one function are skipped.
     */
    fun resolveContextProcessors(sourceFile: VirtualFile): List<PyFunction> =
        ReadAction.compute<List<PyFunction>, Throwable> {
            // Needs template support enabled and indexes ready, like the other tag lookups.
            if (
                project.isDisposed || !sourceFile.isValid || !settings.isTemplateSupportEnabled ||
                DumbService.isDumb(project)
            ) {
                return@compute emptyList()
            }
            val module = ModuleUtilCore.findModuleForFile(sourceFile, project) ?: return@compute emptyList()
            val settingsModule = settings.activeSettingsModule(module) ?: return@compute emptyList()
            if (!DjangoPythonImportPath.isValid(settingsModule)) return@compute emptyList()
            // Resolved the same way as in `djangoTemplateOptions`: unique settings file, literal
            // `TEMPLATES`, exact backend string.
            val settingsFile = findPythonFile(moduleRoots(module), settingsModule) ?: return@compute emptyList()
            val engines = settingsFile.findTopLevelAttribute(TEMPLATES)?.findAssignedValue() as? PySequenceExpression
                ?: return@compute emptyList()
            // Only plain string literals that are valid import paths survive. A processor given as
            // a variable or f-string is dropped silently.
            val configuredPaths = engines.elements.asSequence()
                .mapNotNull { engine -> engine as? PyDictLiteralExpression }
                .filter { literalString(dictionaryValue(it, BACKEND)) == DJANGO_TEMPLATES_BACKEND }
                .mapNotNull { options -> dictionaryValue(options, OPTIONS) as? PyDictLiteralExpression }
                .mapNotNull { options -> dictionaryValue(options, CONTEXT_PROCESSORS) as? PySequenceExpression }
                .flatMap { processors -> processors.elements.asSequence() }
                .mapNotNull(::literalString)
                .filter(DjangoPythonImportPath::isValid)
                .toList()
            val roots = pythonRoots(module)
            configuredPaths.asSequence()
                .onEach { ProgressManager.checkCanceled() }
                .mapNotNull { importPath ->
                    // A processor path is a dotted module path followed by a function name.
                    val modulePath = importPath.substringBeforeLast('.', missingDelimiterValue = "")
                    // `myapp.context.user_info` splits into module `myapp.context` and function
                    // `user_info`. A dotless path gives two empty parts and is skipped.
                    val functionName = importPath.substringAfterLast('.', missingDelimiterValue = "")
                    if (modulePath.isEmpty() || functionName.isEmpty()) return@mapNotNull null
                    // `singleOrNull` drops a processor whose module exists in several roots and
                    // defines the function in more than one of them.
                    findPythonFiles(roots, modulePath)
                        .mapNotNull { file -> file.findTopLevelFunction(functionName) }
                        .singleOrNull()
                }
                .distinctBy { "${it.containingFile.virtualFile.url}:${it.textOffset}" }
                .toList()
        }

    /**
     * Ordering gives the source module priority: its manual roots, then its detected roots, then
     * other modules' manual roots. Detected roots of other modules are excluded.
     */
    private fun orderedRoots(sourceModule: Module?): List<DjangoResolvedTemplateRoot> {
        val manual = manualRoots()
        if (sourceModule == null) return manual
        val sameModuleManual = manual.filter { it.moduleName == sourceModule.name }
        val sameModuleDetected = detectedRoots.value[sourceModule.name]?.roots.orEmpty()
        val otherManual = manual.filter { it.moduleName != sourceModule.name }
        // `distinctBy` keeps the first occurrence, so a directory that is both manual and detected
        // keeps its manual entry and position.
        return (sameModuleManual + sameModuleDetected + otherManual).distinctBy { it.directory.url }
    }

    /**
     * Only the module's own roots, with manual entries winning duplicates. Used to find a module
     * for files the platform maps to none.
     */
    private fun rootsForModule(module: Module): List<DjangoResolvedTemplateRoot> =
        (manualRoots().filter { it.moduleName == module.name } + detectedRoots.value[module.name]?.roots.orEmpty())
            .distinctBy { it.directory.url }

    /** Resolves the configured manual roots, skipping entries whose module or directory no longer exists. */
    private fun manualRoots(): List<DjangoResolvedTemplateRoot> {
        // Looks modules up by name so stored roots can be matched to live modules.
        val modulesByName = ModuleManager.getInstance(project).modules.associateBy { it.name }
        return settings.templateRoots().mapNotNull { root ->
            ProgressManager.checkCanceled()
            // Roots of a removed or renamed module are skipped.
            val module = modulesByName[root.moduleName] ?: return@mapNotNull null
            // The stored URL must still name an existing directory; files and deleted paths are
            // skipped.
            val directory = VirtualFileManager.getInstance().findFileByUrl(root.url)
                ?.takeIf { it.isValid && it.isDirectory }
                ?: return@mapNotNull null
            DjangoResolvedTemplateRoot(module.name, directory, DjangoTemplateRootSource.MANUAL)
        }
    }

    /**
     * Every module gets an entry. One with no active settings module, or an invalid one, maps to
     * an empty, incomplete detection.
     */
    private fun detectRoots(): Map<String, DjangoTemplateRootsDetection> = ModuleManager.getInstance(project).modules.associate { module ->
        ProgressManager.checkCanceled()
        val settingsModule = settings.activeSettingsModule(module)
        module.name to if (settingsModule != null && DjangoPythonImportPath.isValid(settingsModule)) {
            detectRoots(module, settingsModule)
        } else {
            DjangoTemplateRootsDetection(emptyList(), false)
        }
    }

    /**
     * Per module, collects `templatetags` directories from two sources: Django's own package found
     * under any Python root, and each installed app's package.
     */
    private fun detectTemplateTagDirectories(): Map<String, List<VirtualFile>> = ModuleManager.getInstance(project).modules.associate { module ->
        ProgressManager.checkCanceled()
        val roots = pythonRoots(module)
        // Resolved against every Python root, so Django's builtin tag libraries are found when
        // Django is in a dependency or the SDK.
        val builtin = roots.mapNotNull { root -> root.findFileByRelativePath(DJANGO_TEMPLATE_TAGS_DIRECTORY) }
        val settingsModule = settings.activeSettingsModule(module)
        // A missing, invalid or ambiguous settings module leaves only Django's own directory.
        val settingsFile = settingsModule?.takeIf(DjangoPythonImportPath::isValid)
            ?.let { findPythonFile(moduleRoots(module), it) }
        // A non-literal `INSTALLED_APPS` contributes nothing here. Invalid entries are skipped,
        // and apps that resolve to no package add nothing.
        val applications = staticStringSequence(settingsFile, INSTALLED_APPS).orEmpty()
            .asSequence()
            .onEach { ProgressManager.checkCanceled() }
            .filter(DjangoPythonImportPath::isValid)
            .flatMap { application -> resolveAppPackages(roots, application).asSequence() }
            .mapNotNull { directory -> directory.findChild(TEMPLATE_TAGS_DIRECTORY) }
            .toList()
        // Only existing directories are kept, deduplicated by URL.
        module.name to (builtin + applications)
            .filter { it.isValid && it.isDirectory }
            .distinctBy { it.url }
    }

    /**
     * Walks `TEMPLATES` engine by engine and collects roots from `DIRS`, app `templates`
     * directories and loader configurations. Anything it cannot prove statically sets
     * `hasUnresolvedExpressions`.
     */
    private fun detectRoots(module: Module, settingsModule: String): DjangoTemplateRootsDetection {
        val roots = pythonRoots(module)
        // A settings file that is missing or present in several module roots gives an empty,
        // incomplete detection.
        val settingsFile = findPythonFile(moduleRoots(module), settingsModule)
            ?: return DjangoTemplateRootsDetection(emptyList(), false)
        // `TEMPLATES` must be a top-level assignment of a list or tuple literal. Anything else
        // gives an empty, incomplete detection.
        val engines = settingsFile.findTopLevelAttribute(TEMPLATES)?.findAssignedValue() as? PySequenceExpression
            ?: return DjangoTemplateRootsDetection(emptyList(), false)
        // Accumulators shared by the local functions below and read once at the end.
        val directories = mutableListOf<DjangoResolvedTemplateRoot>()
        var hasUnresolvedExpressions = false
        var supportedEngineCount = 0

        /**
         * Adds the existing directories listed in a `DIRS` expression; anything that cannot be
         * resolved statically marks the detection as having unresolved expressions.
         */
        fun addDirectories(expression: PyExpression?) {
            // An absent `DIRS` is not a problem, but a present non-sequence value such as a
            // variable is unresolved.
            val configuredDirectories = unwrapParentheses(expression) as? PySequenceExpression
            if (expression != null && configuredDirectories == null) hasUnresolvedExpressions = true
            for (item in configuredDirectories?.elements.orEmpty()) {
                ProgressManager.checkCanceled()
                // Every listed entry must evaluate to an existing local directory. A path to a
                // missing directory counts as unresolved, just like an unsupported expression.
                val path = evaluatePath(item, settingsFile, module)
                val root = path?.let { LocalFileSystem.getInstance().findFileByNioFile(it) }
                if (root != null && root.isValid && root.isDirectory) {
                    directories += DjangoResolvedTemplateRoot(
                        module.name,
                        root,
                        DjangoTemplateRootSource.SETTINGS_DIRS,
                    )
                } else {
                    hasUnresolvedExpressions = true
                }
            }
        }

        /**
         * Adds each installed app's `templates` directory; an app that does not resolve to exactly
         * one package marks the detection as having unresolved expressions.
         */
        fun addAppDirectories() {
            // A non-literal `INSTALLED_APPS` is unresolved and adds no app directories.
            val installedApps = staticStringSequence(settingsFile, INSTALLED_APPS)
            if (installedApps == null) hasUnresolvedExpressions = true
            for (installedApp in installedApps.orEmpty()) {
                ProgressManager.checkCanceled()
                // An invalid import path resolves to no package, which the next check counts as
                // unresolved.
                val appPackages = if (DjangoPythonImportPath.isValid(installedApp)) {
                    resolveAppPackages(roots, installedApp)
                } else emptyList()
                // Zero or several packages mark the detection unresolved, but every package found
                // still contributes its `templates` directory.
                if (appPackages.size != 1) hasUnresolvedExpressions = true
                for (appPackage in appPackages) {
                    val templates = appPackage.findChild(TEMPLATES_DIRECTORY)
                    if (templates?.isValid == true && templates.isDirectory) {
                        directories += DjangoResolvedTemplateRoot(
                            module.name,
                            templates,
                            DjangoTemplateRootSource.APP_DIRS,
                        )
                    }
                }
            }
        }

        // `TEMPLATES` entries that are not dict literals, or that use another backend, are skipped
        // without being counted as supported engines.
        for (engineNode in engines.elements) {
            ProgressManager.checkCanceled()
            val engine = engineNode as? PyDictLiteralExpression ?: continue
            if (literalString(dictionaryValue(engine, BACKEND)) != DJANGO_TEMPLATES_BACKEND) continue

            // Defined per engine so the filesystem loader can fall back to this engine's `DIRS`.
            fun addLoaders(expression: PyExpression?, depth: Int = 0) {
                ProgressManager.checkCanceled()
                val loaders = unwrapParentheses(expression) as? PySequenceExpression
                // The loader setting must be a list or tuple. The depth limit stops recursion
                // through deeply nested cached loaders and treats that case as unresolved.
                if (loaders == null || depth > 32) {
                    hasUnresolvedExpressions = true
                    return
                }
                for (loaderNode in loaders.elements) {
                    // A loader entry is either a name string or a tuple `(name, args...)`. E.g.
                    // `('django.template.loaders.filesystem.Loader', [BASE_DIR / 'x'])` gives the
                    // filesystem name and one argument, the list.
                    val loader = unwrapParentheses(loaderNode) as? PySequenceExpression
                    val name = literalString(loader?.elements?.firstOrNull() ?: loaderNode)
                    val arguments = loader?.elements?.drop(1).orEmpty()
                    when (name) {
                        // The app-directories loader takes no arguments here; any argument makes
                        // the engine unresolved.
                        APP_DIRECTORIES_LOADER -> if (arguments.isEmpty()) {
                            addAppDirectories()
                        } else {
                            hasUnresolvedExpressions = true
                        }
                        // With no argument the filesystem loader uses the engine's `DIRS`. With
                        // one argument it uses that list. More arguments are unresolved.
                        FILESYSTEM_LOADER -> if (arguments.size <= 1) {
                            val directoriesExpression = arguments.getOrElse(0) { dictionaryValue(engine, DIRS) }
                            addDirectories(directoriesExpression)
                        } else {
                            hasUnresolvedExpressions = true
                        }
                        // The cached loader must wrap exactly one loader list, which is walked
                        // recursively at the next depth.
                        CACHED_LOADER -> if (arguments.size == 1) {
                            addLoaders(arguments[0], depth + 1)
                        } else {
                            hasUnresolvedExpressions = true
                        }
                        else -> hasUnresolvedExpressions = true
                    }
                }
            }

            // Counts only Django-backend dict engines. The complete flag requires this count to be
            // 1.
            supportedEngineCount++
            val appDirsExpression = dictionaryValue(engine, APP_DIRS)
            val appDirs = appDirsExpression as? PyBoolLiteralExpression
            // A present `APP_DIRS` that is not `True` or `False` as a literal is unresolved.
            if (appDirsExpression != null && appDirs == null) hasUnresolvedExpressions = true
            val optionsExpression = dictionaryValue(engine, OPTIONS)
            val options = optionsExpression as? PyDictLiteralExpression
            val loaders = options?.let { dictionaryValue(it, LOADERS) }
            // When `OPTIONS` is present but not a dict literal, neither `DIRS` nor app directories
            // are collected for this engine.
            if (optionsExpression != null && options == null) {
                hasUnresolvedExpressions = true
            } else if (loaders != null) {
                // `APP_DIRS` combined with explicit loaders is not resolved statically.
                if (appDirs?.value == true) {
                    // Explicit loaders together with `APP_DIRS = True` are not walked at all for
                    // this engine.
                    hasUnresolvedExpressions = true
                } else {
                    addLoaders(loaders)
                }
            } else {
                // Without loaders, Django's default lookup applies: `DIRS` first, then app
                // `templates` directories when `APP_DIRS` is `True`.
                val directoriesExpression = dictionaryValue(engine, DIRS)
                addDirectories(directoriesExpression)
                if (appDirs?.value == true) {
                    addAppDirectories()
                }
            }
        }
        // Roots are deduplicated by URL, keeping the first source. Completeness needs `TEMPLATES`
        // to hold exactly one entry, that entry to be a Django engine, and nothing unresolved. A
        // Django engine plus a Jinja2 engine still yields roots but is not complete.
        return DjangoTemplateRootsDetection(
            directories.distinctBy { it.directory.url },
            hasUnresolvedExpressions,
            supportedEngineCount == 1 &&
                engines.elements.size == 1 && !hasUnresolvedExpressions,
        )
    }

    /**
     * Statically evaluates the path expressions common in Django settings: string literals, `__file__`,
     * top-level names, pathlib `Path(...)`, `/`, `.parent` and `.resolve()`. Anything else yields null.
     */
    private fun evaluatePath(
        expression: PyExpression,
        settingsFile: PyFile,
        module: Module,
        visitedNames: Set<String> = emptySet(),
    ): Path? {
        // Recursive, so cancellation is checked on each step of a long expression chain.
        ProgressManager.checkCanceled()
        return when (expression) {
            is PyStringLiteralExpression -> {
                // f-strings are rejected because their value is not static.
                if (expression.isInterpolated) return null
                // An absolute path is normalized. A relative one is resolved against the deepest
                // module root containing the settings file: `'templates'` with content root
                // `/proj` and settings `/proj/site/settings.py` gives `/proj/templates`.
                safePath(expression.stringValue ?: return null)?.let {
                    if (it.isAbsolute) it.normalize() else moduleAnchor(module, settingsFile)?.resolve(it)?.normalize()
                }
            }
            is PyBinaryExpression -> {
                // Only `/` joins are supported, and the right side must be a string literal.
                // `BASE_DIR / 'a' / 'b'` nests on the left and works, but `BASE_DIR / NAME` yields
                // null.
                if (!expression.isOperator("/")) return null
                val base = expression.leftExpression ?: return null
                val component = literalString(expression.rightExpression) ?: return null
                evaluatePath(base, settingsFile, module, visitedNames)
                    ?.resolve(component)
                    ?.normalize()
            }
            is PyReferenceExpression -> {
                val name = expression.referencedName ?: return null
                when {
                    // A bare `__file__` is the settings file's own local path.
                    expression.qualifier == null && name == "__file__" -> localPath(settingsFile.virtualFile)
                    // A bare name is followed to its top-level assignment. `visitedNames` stops
                    // cycles such as `A = B` with `B = A`, which yield null.
                    expression.qualifier == null && name !in visitedNames -> {
                        val assigned = settingsFile.findTopLevelAttribute(name)?.findAssignedValue()
                            ?: return null
                        evaluatePath(assigned, settingsFile, module, visitedNames + name)
                    }
                    // `.parent` applies to any evaluable qualifier.
                    // `Path(__file__).resolve().parent.parent` for `/proj/site/settings.py` gives
                    // `/proj`.
                    name == "parent" -> expression.qualifier
                        ?.let { evaluatePath(it, settingsFile, module, visitedNames) }
                        ?.parent
                    else -> null
                }
            }
            is PyCallExpression -> evaluatePathCall(expression, settingsFile, module, visitedNames)
            else -> null
        }
    }

    /** Strips any number of enclosing parentheses. */
    private fun unwrapParentheses(expression: PyExpression?): PyExpression? {
        // Handles nesting such as `((x))`. A null input returns null.
        var current = expression
        while (current is PyParenthesizedExpression) {
            ProgressManager.checkCanceled()
            current = current.containedExpression
        }
        return current
    }

    private fun evaluatePathCall(
        expression: PyCallExpression,
        settingsFile: PyFile,
        module: Module,
        visitedNames: Set<String>,
    ): Path? {
        // Only calls whose callee is a plain or dotted name are evaluated.
        val callee = expression.callee as? PyReferenceExpression ?: return null
        val name = callee.referencedName ?: return null
        return when {
            // Matches `Path(x)` under `from pathlib import Path`, including an alias such as
            // `P(x)` after `import Path as P`. Exactly one argument is required.
            callee.qualifier == null && name in pathlibPathNames(settingsFile) ->
                expression.arguments.singleOrNull()?.let { evaluatePath(it, settingsFile, module, visitedNames) }
            // Matches `pathlib.Path(x)` or an aliased module such as `pl.Path(x)` after `import
            // pathlib as pl`.
            name == PATH_CLASS &&
                (callee.qualifier as? PyReferenceExpression)?.referencedName in
                    pathlibModuleNames(settingsFile) ->
                expression.arguments.singleOrNull()?.let { evaluatePath(it, settingsFile, module, visitedNames) }
            // `.resolve()` is approximated by lexical normalization only. The file system is not
            // consulted, so symbolic links are not followed.
            name == "resolve" && expression.arguments.isEmpty() ->
                callee.qualifier?.let { evaluatePath(it, settingsFile, module, visitedNames) }?.normalize()
            else -> null
        }
    }

    /**
     * Visible names under which `pathlib.Path` is imported with a from-import in the settings
     * file.
     */
    private fun pathlibPathNames(settingsFile: PyFile): Set<String> = settingsFile.fromImports.asSequence()
        .filter { it.importSourceQName?.toString() == PATHLIB_MODULE }
        .flatMap { it.importElements.asSequence() }
        .filter { it.importedQName?.toString() == PATH_CLASS }
        .mapNotNull { it.visibleName }
        .toSet()

    /**
     * Visible names of plain `import pathlib` statements in the settings file, aliases included.
     */
    private fun pathlibModuleNames(settingsFile: PyFile): Set<String> = settingsFile.importTargets.asSequence()
        .filter { it.importedQName?.toString() == PATHLIB_MODULE }
        .mapNotNull { it.visibleName }
        .toSet()

    /**
     * The deepest module root that contains the settings file anchors relative paths, chosen by
     * longest path string.
     */
    private fun moduleAnchor(module: Module, settingsFile: PyFile): Path? {
        val settingsPath = settingsFile.virtualFile ?: return null
        val moduleRoot = moduleRoots(module)
            .filter { VfsUtilCore.isAncestor(it, settingsPath, false) }
            .maxByOrNull { it.path.length }
        return localPath(moduleRoot)
    }

    private fun localPath(file: VirtualFile?): Path? {
        // Only files on the local file system have a usable `Path`; other file systems give null.
        if (file == null || file.fileSystem.protocol != "file") return null
        return safePath(file.path)
    }

    /**
     * Strings the platform cannot parse as paths give null instead of an exception.
     */
    private fun safePath(value: String): Path? = try {
        Path.of(value)
    } catch (_: InvalidPathException) {
        null
    }

    /**
     * The module's own source and content roots only. Settings files are searched here, never in
     * dependencies or the SDK.
     */
    private fun moduleRoots(module: Module): List<VirtualFile> {
        val manager = ModuleRootManager.getInstance(module)
        return (manager.sourceRoots.asSequence() + manager.contentRoots.asSequence())
            .filter { it.isValid && it.isDirectory }
            .distinctBy { it.url }
            .toList()
    }

    /**
     * All or nothing: null when the name is missing, its value is not a list or tuple, or any
     * element is not a plain string. E.g. `['a', f'{x}']` gives null.
     */
    private fun staticStringSequence(settingsFile: PyFile?, name: String): List<String>? {
        val value = settingsFile?.findTopLevelAttribute(name)?.findAssignedValue() as? PySequenceExpression
            ?: return null
        // The `return null` inside `map` exits the whole function on the first non-literal
        // element.
        return value.elements.map { literalString(it) ?: return null }
    }

    /**
     * Keys must be plain string literals. With duplicate keys the first occurrence wins.
     */
    private fun dictionaryValue(dictionary: PyDictLiteralExpression, key: String): PyExpression? =
        dictionary.elements.firstOrNull { literalString(it.key) == key }?.value

    /**
     * Interpolated strings are rejected, so only fully static text is returned.
     */
    private fun literalString(expression: PyExpression?): String? {
        val literal = expression as? PyStringLiteralExpression ?: return null
        return if (literal.isInterpolated) null else literal.stringValue
    }

    /**
     * Resolves an `INSTALLED_APPS` entry to its package directory. It first tries the entry as a
     * package path, then as a dotted path to a config class.
     */
    private fun resolveAppPackages(pythonRoots: List<VirtualFile>, installedApp: String): List<VirtualFile> {
        val packages = unambiguousAppDirectories(findPythonPackageDirectories(pythonRoots, installedApp))
        if (packages.isNotEmpty()) return packages
        // `blog.apps.BlogConfig` splits into module `blog.apps` and class `BlogConfig`. A dotless
        // entry that is not a package yields nothing.
        val className = installedApp.substringAfterLast('.', missingDelimiterValue = "")
        val modulePath = installedApp.substringBeforeLast('.', missingDelimiterValue = "")
        if (className.isEmpty() || modulePath.isEmpty()) return emptyList()
        // Otherwise treat the entry as a dotted path to an `AppConfig` class.
        val configClass = findPythonFiles(pythonRoots, modulePath)
            .asSequence()
            .mapNotNull { file -> file.findTopLevelClass(className) }
            .singleOrNull()
            ?: return emptyList()
        // A static absolute `path` on the config class overrides the `name` lookup.
        staticAppConfigPath(configClass)?.let { return listOf(it) }
        // Otherwise the config's static `name`, which must be a valid import path, is resolved as
        // a package path.
        val configName = staticAppConfigName(configClass)?.takeIf(DjangoPythonImportPath::isValid)
            ?: return emptyList()
        return unambiguousAppDirectories(findPythonPackageDirectories(pythonRoots, configName))
    }

    /**
     * Gives the class's `name` attribute when it is assigned a plain string literal, else null.
     */
    private fun staticAppConfigName(configClass: PyClass): String? =
        configClass.classAttributes
            .firstOrNull { it.name == APP_CONFIG_NAME }
            ?.findAssignedValue()
            ?.let(::literalString)

    /**
     * Two candidates, one with `__init__.py`, keep only that one. A single namespace directory is
     * kept. Several namespace directories are ambiguous and yield none.
     */
    private fun unambiguousAppDirectories(directories: List<VirtualFile>): List<VirtualFile> {
        // A regular package is authoritative; a namespace-package directory can be mixed in by a
        // broad source root, but must not make a proven regular app ambiguous.
        val regular = directories.filter { directory ->
            val initializer = directory.findChild(PACKAGE_INITIALIZER)
            // The initializer must be a file; a directory named `__init__.py` does not make a
            // regular package.
            initializer != null && !initializer.isDirectory
        }
        return when {
            regular.isNotEmpty() -> regular
            directories.size == 1 -> directories
            else -> emptyList()
        }
    }

    /** Resolves the declared AppConfig path only for a normalized absolute local directory. */
    private fun staticAppConfigPath(configClass: PyClass): VirtualFile? {
        // Requires a plain string `path` attribute. Relative paths are rejected because they have
        // no static anchor.
        val raw = configClass.classAttributes
            .firstOrNull { it.name == APP_CONFIG_PATH }
            ?.findAssignedValue()
            ?.let(::literalString)
            ?: return null
        val path = safePath(raw) ?: return null
        if (!path.isAbsolute) return null
        // The normalized path must name an existing local directory.
        return LocalFileSystem.getInstance().findFileByNioFile(path.normalize())
            ?.takeIf { it.isValid && it.isDirectory }
    }

    /** Returns the module only when exactly one root provides it. */
    private fun findPythonFile(pythonRoots: List<VirtualFile>, importPath: String): PyFile? =
        findPythonFiles(pythonRoots, importPath).singleOrNull()

    /**
     * Maps `a.b` to both `a/b.py` and `a/b/__init__.py` in every root. Results follow root order,
     * and URL duplicates from overlapping roots are removed.
     */
    private fun findPythonFiles(pythonRoots: List<VirtualFile>, importPath: String): List<PyFile> {
        val relativePath = importPath.replace('.', '/')
        val psiManager = PsiManager.getInstance(project)
        return pythonRoots.asSequence()
            .onEach { ProgressManager.checkCanceled() }
            .flatMap { root ->
                sequenceOf(
                    root.findFileByRelativePath("$relativePath.py"),
                    root.findFileByRelativePath("$relativePath/$PACKAGE_INITIALIZER"),
                )
            }
            .filterNotNull()
            .filter { it.isValid && !it.isDirectory }
            .mapNotNull { psiManager.findFile(it) as? PyFile }
            .distinctBy { it.virtualFile.url }
            .toList()
    }

    /**
     * Returns every root's directory at the dotted path, whether or not it contains `__init__.py`.
     * `unambiguousAppDirectories` later prefers the regular packages.
     */
    private fun findPythonPackageDirectories(pythonRoots: List<VirtualFile>, importPath: String): List<VirtualFile> {
        val relativePath = importPath.replace('.', '/')
        return pythonRoots.asSequence()
            .onEach { ProgressManager.checkCanceled() }
            .mapNotNull { root -> root.findFileByRelativePath(relativePath) }
            .filter { it.isValid && it.isDirectory }
            .distinctBy { it.url }
            .toList()
    }

    /** Collects the module's own roots, its dependency roots and the roots of its Python SDK, in that order. */
    private fun pythonRoots(module: Module): List<VirtualFile> {
        // The order matters to callers that keep the first match: own roots, dependency sources,
        // dependency classes, then the SDK.
        val manager = ModuleRootManager.getInstance(module)
        val roots = buildList {
            addAll(manager.sourceRoots)
            addAll(manager.contentRoots)
            // `recursively()` includes transitive module dependencies, and `withoutSdk()` leaves
            // the SDK to the explicit step below.
            addAll(OrderEnumerator.orderEntries(module).recursively().withoutSdk().sources().roots)
            addAll(OrderEnumerator.orderEntries(module).recursively().withoutSdk().classes().roots)
            // SDK roots are added only for a Python SDK.
            manager.sdk?.takeIf(PythonSdkUtil::isPythonSdk)?.rootProvider?.let { provider ->
                addAll(provider.getFiles(OrderRootType.CLASSES))
                addAll(provider.getFiles(OrderRootType.SOURCES))
            }
        }
        // Drops invalid entries and non-directories, and keeps the first occurrence of each URL.
        return roots.asSequence()
            .filter { it.isValid && it.isDirectory }
            .distinctBy { it.url }
            .toList()
    }

    /**
     * Setting keys and loader names are compared literally against the settings source.
     */
    companion object {
        /**
         * Returns the project-level service instance.
         */
        fun getInstance(project: Project): DjangoTemplateRootsProvider = project.service()

        /**
         * Upper-case names are top-level settings; the lower-case keys below are looked up inside
         * `OPTIONS`.
         */
        private const val INSTALLED_APPS = "INSTALLED_APPS"
        private const val TEMPLATES = "TEMPLATES"
        private const val BACKEND = "BACKEND"
        private const val DIRS = "DIRS"
        private const val APP_DIRS = "APP_DIRS"
        private const val OPTIONS = "OPTIONS"
        private const val CONTEXT_PROCESSORS = "context_processors"
        private const val LIBRARIES = "libraries"
        private const val BUILTINS = "builtins"
        private const val LOADERS = "loaders"
        private const val APP_CONFIG_NAME = "name"
        private const val APP_CONFIG_PATH = "path"
        /**
         * Compared for exact string equality. A backend or loader written as a subclass, or under
         * a different path, is not recognized.
         */
        private const val DJANGO_TEMPLATES_BACKEND = "django.template.backends.django.DjangoTemplates"
        private const val APP_DIRECTORIES_LOADER = "django.template.loaders.app_directories.Loader"
        private const val FILESYSTEM_LOADER = "django.template.loaders.filesystem.Loader"
        private const val CACHED_LOADER = "django.template.loaders.cached.Loader"
        /**
         * Marks a regular package in `unambiguousAppDirectories`. It is also excluded from
         * tag-library listings.
         */
        private const val PACKAGE_INITIALIZER = "__init__.py"
        private const val TEMPLATES_DIRECTORY = "templates"
        private const val TEMPLATE_TAGS_DIRECTORY = "templatetags"
        /**
         * Relative to a Python root, pointing at Django's own bundled tag libraries.
         */
        private const val DJANGO_TEMPLATE_TAGS_DIRECTORY = "django/templatetags"
        /**
         * Matched against qualified import names to recognize `Path` in settings path expressions.
         */
        private const val PATHLIB_MODULE = "pathlib"
        private const val PATH_CLASS = "Path"
    }
}
