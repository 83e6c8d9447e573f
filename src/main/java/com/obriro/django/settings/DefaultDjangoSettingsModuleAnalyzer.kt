/*
 * Checks a module's configured Django settings import path and finds candidate settings modules in
 * it. analyze gathers candidates from the filename index, sorts the configured path into a status
 * through ordered checks, and asks the template-roots provider for template directories only when
 * the path resolves. importPathForFile turns a .py file into a dotted path, and discoverCandidates
 * sends each found file through it. moduleRoots gives both resolution paths the same list of
 * source and content roots.
 */
package com.obriro.django.settings

import com.obriro.django.template.resolve.DjangoTemplateRootsProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.python.psi.resolve.QualifiedNameFinder

internal class DefaultDjangoSettingsModuleAnalyzer : DjangoSettingsModuleAnalyzer {
    override fun analyze(module: Module, settingsModule: String?): DjangoModuleSettingsAnalysis {
        ProgressManager.checkCanceled()
        // A disposed module yields UNKNOWN with no candidates, before any index or root access.
        if (module.isDisposed) return DjangoModuleSettingsAnalysis(emptyList(), DjangoSettingsValidationStatus.UNKNOWN)

        val candidates = discoverCandidates(module)
        val normalizedSettingsModule = settingsModule?.trim().orEmpty()
        // The checks run in order and the first match wins; the input is trimmed first, so "
        // app.settings " is checked as "app.settings" and null or blank becomes NOT_CONFIGURED.
        val status = when {
            normalizedSettingsModule.isEmpty() -> DjangoSettingsValidationStatus.NOT_CONFIGURED
            !DjangoPythonImportPath.isValid(normalizedSettingsModule) -> DjangoSettingsValidationStatus.INVALID_IMPORT_PATH
            // With no valid roots a path cannot be looked up, so it stays UNKNOWN rather than
            // being reported missing.
            moduleRoots(module).isEmpty() -> DjangoSettingsValidationStatus.UNKNOWN
            resolvesInsideModule(module, normalizedSettingsModule) -> DjangoSettingsValidationStatus.VALID
            else -> DjangoSettingsValidationStatus.MISSING_SETTINGS_MODULE
        }
        // Template roots are analysed only for a VALID path; otherwise the URL list is empty and
        // the unresolved flag is false.
        val templateAnalysis =
            if (status == DjangoSettingsValidationStatus.VALID) {
                DjangoTemplateRootsProvider.getInstance(module.project)
                    .analyzeSettings(module, normalizedSettingsModule)
            } else {
                null
            }
        val detectedTemplateRootUrls = templateAnalysis?.roots?.map { it.directory.url }.orEmpty()

        return DjangoModuleSettingsAnalysis(
            candidates = candidates,
            status = status,
            detectedTemplateRootUrls = detectedTemplateRootUrls,
            hasUnresolvedTemplateRootExpressions = templateAnalysis?.hasUnresolvedExpressions ?: false,
        )
    }

    override fun importPathForFile(module: Module, file: VirtualFile): String? {
        ProgressManager.checkCanceled()
        if (module.isDisposed || !file.isValid || file.isDirectory || file.extension != "py") return null

        val roots = moduleRoots(module)
        val fileIndex = ModuleRootManager.getInstance(module).fileIndex
        if (!fileIndex.isInContent(file)) return null
        // The deepest containing root wins: with roots /p and /p/src, the file
        // /p/src/app/settings.py maps to /p/src; when no root contains the file the result is
        // null, even before the name finder is tried.
        val contentRoot = roots
            .filter { root -> VfsUtilCore.isAncestor(root, file, false) }
            .maxByOrNull { it.path.length }
            ?: return null

        // The plugin's shortest importable name is used when it passes the same validity check;
        // otherwise the path is derived from the root below.
        QualifiedNameFinder.findShortestImportableName(module, file)
            ?.takeIf(DjangoPythonImportPath::isValid)
            ?.let { return it }

        val relativePath = VfsUtilCore.getRelativePath(file, contentRoot, '/') ?: return null
        // A root-level __init__.py has no module name of its own.
        if (relativePath == "__init__.py") return null
        // "app/settings/__init__.py" becomes "app/settings" and "app/settings.py" also becomes
        // "app/settings", so both give "app.settings".
        val modulePath = when {
            relativePath.endsWith("/__init__.py") -> relativePath.removeSuffix("/__init__.py")
            relativePath.endsWith(".py") -> relativePath.removeSuffix(".py")
            else -> return null
        }
        val segments = modulePath.split('/')
        // If any segment fails the check, such as a directory name that is not an identifier, the
        // whole result is null.
        return segments.takeIf { list -> list.all { DjangoPythonImportPath.isValid(it) } }?.joinToString(".")
    }

    private fun discoverCandidates(module: Module): List<String> {
        val scope = GlobalSearchScope.moduleScope(module)
        // Two layouts count as candidates: plain settings.py files and __init__.py inside a
        // directory named settings.
        val namedSettings = FilenameIndex.getVirtualFilesByName("settings.py", scope)
        val packageSettings = FilenameIndex.getVirtualFilesByName("__init__.py", scope)
            .filter { it.parent?.name == "settings" }

        // Files whose names fail to map are dropped, repeats removed and the rest sorted so the
        // list order is stable.
        return buildList {
            addAll(namedSettings)
            addAll(packageSettings)
        }
            .asSequence()
            .onEach { ProgressManager.checkCanceled() }
            .mapNotNull { importPathForFile(module, it) }
            .distinct()
            .sorted()
            .toList()
    }

    private fun resolvesInsideModule(module: Module, importPath: String): Boolean {
        // "app.settings" is looked up as app/settings.py and then app/settings/__init__.py under
        // each root.
        val relativeBase = importPath.replace('.', '/')
        val fileIndex = ModuleRootManager.getInstance(module).fileIndex
        return moduleRoots(module).any { root ->
            ProgressManager.checkCanceled()
            fileIndex.isImportableFile(root.findFileByRelativePath("$relativeBase.py")) ||
                fileIndex.isImportableFile(root.findFileByRelativePath("$relativeBase/__init__.py"))
        }
    }

    /**
     * A missing lookup result counts as not importable.
     */
    private fun com.intellij.openapi.roots.ModuleFileIndex.isImportableFile(file: VirtualFile?): Boolean =
        file != null && file.isValid && isInContent(file)

    private fun moduleRoots(module: Module): List<VirtualFile> {
        val manager = ModuleRootManager.getInstance(module)
        // Source roots come first; distinctBy on path drops a root listed as both source and
        // content.
        return (manager.sourceRoots.asSequence() + manager.contentRoots.asSequence())
            .filter(VirtualFile::isValid)
            .distinctBy(VirtualFile::getPath)
            .toList()
    }
}
