package com.obriro.django.run

import com.obriro.django.settings.DjangoProjectSettingsService
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.PathMacroManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.run.PythonScriptCommandLineState
import java.nio.file.Path

/** Resolves which `manage.py` a Django run configuration should use. */
object DjangoManagePyResolver {
    private const val MANAGE_PY = "manage.py"

    /**
     * Tries four sources in a fixed order: an explicit script path, the working directory,
     * directories above the active settings module, and the top level of each module root. The
     * first source that yields a result decides the outcome. An explicit path that does not
     * resolve gives Missing with no fallback. The work runs in a read action because it queries
     * the VFS and the module roots.
     */
    internal fun resolve(
        configuration: DjangoRunConfiguration,
        module: Module,
    ): DjangoManagePyResolution =
        ReadAction.compute<DjangoManagePyResolution, RuntimeException> {
            val explicit = configuration.manageScript.trim()
            if (explicit.isNotEmpty()) {
                val expanded = PathMacroManager.getInstance(configuration.project).expandPath(explicit)
                // A string that Path.of rejects counts as Missing instead of throwing.
                val path = runCatching { Path.of(expanded) }.getOrNull() ?: return@compute DjangoManagePyResolution.Missing
                // A relative path resolves against the project base path, so "app/manage.py" with
                // base "/home/p" becomes "/home/p/app/manage.py". With no base path, the relative
                // path is used unchanged.
                val absolute = if (path.isAbsolute) path else configuration.project.basePath?.let { Path.of(it).resolve(path) } ?: path
                // Normalizing removes "." and ".." segments, and separators become forward slashes
                // for the VFS lookup.
                val normalized = FileUtil.toSystemIndependentName(absolute.normalize().toString())
                val file = LocalFileSystem.getInstance().findFileByPath(normalized)
                // requireNotNull cannot fail here, because isManageScript returns false for null.
                return@compute if (isManageScript(file)) DjangoManagePyResolution.Found(requireNotNull(file).path) else DjangoManagePyResolution.Missing
            }

            // A manage.py directly in the working directory wins over every module-based search.
            findInWorkingDirectory(configuration)?.let { return@compute DjangoManagePyResolution.Found(it.path) }

            val roots = moduleRoots(module)
            val besideSettings = findBesideSettingsModule(configuration, module, roots)
            // Exactly one match returns at once, and two or more return Ambiguous. Zero matches
            // fall through to the root scan below.
            when (besideSettings.size) {
                1 -> return@compute DjangoManagePyResolution.Found(besideSettings.single().path)
                in 2..Int.MAX_VALUE -> return@compute besideSettings.toManageResolution()
            }

            // Only a manage.py directly inside each root is checked. Sorting by path keeps the
            // order of an Ambiguous list stable.
            roots
                .mapNotNull { it.findChild(MANAGE_PY) }
                .filter(::isManageScript)
                .distinctBy { it.path }
                .sortedBy { it.path }
                .toManageResolution()
        }

    private fun findInWorkingDirectory(configuration: DjangoRunConfiguration): VirtualFile? {
        // A blank working directory is skipped before any macro expansion.
        if (configuration.workingDirectory.isNullOrBlank()) return null
        val workingDirectory = PythonScriptCommandLineState.getExpandedWorkingDir(configuration) ?: return null
        val directory = LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(workingDirectory)) ?: return null
        val manageFile = directory.findChild(MANAGE_PY) ?: return null
        return manageFile.takeIf(::isManageScript)
    }

    private fun findBesideSettingsModule(
        configuration: DjangoRunConfiguration,
        module: Module,
        roots: List<VirtualFile>,
    ): List<VirtualFile> {
        // Without an active settings module there is no directory to search beside.
        val settingsModule =
            DjangoProjectSettingsService.getInstance(configuration.project).activeSettingsModule(module) ?: return emptyList()
        // A dotted name maps to a path, so "mysite.settings" becomes "mysite/settings". It is
        // tried both as "mysite/settings.py" and as the package "mysite/settings/__init__.py".
        val relativeSettingsPath = settingsModule.replace('.', '/')
        val settingsFiles =
            roots.flatMap { root ->
                listOfNotNull(
                    root.findFileByRelativePath("$relativeSettingsPath.py"),
                    root.findFileByRelativePath("$relativeSettingsPath/__init__.py"),
                )
            }

        // The settings file's directory and each ancestor still inside a root are checked for
        // manage.py. For "mysite/settings.py", that means both "mysite" and the root itself.
        return settingsFiles
            .asSequence()
            .flatMap { settingsFile -> ancestorsInsideRoots(settingsFile.parent, roots) }
            .mapNotNull { it.findChild(MANAGE_PY) }
            .filter(::isManageScript)
            .distinctBy { it.path }
            .sortedBy { it.path }
            .toList()
    }

    /** Walks up from [start], stopping at the first directory that lies outside every root. */
    private fun ancestorsInsideRoots(
        start: VirtualFile?,
        roots: List<VirtualFile>,
    ): Sequence<VirtualFile> =
        sequence {
            var current = start
            while (current != null) {
                // Copying the var into a val lets the lambda below capture a stable value.
                val directory = current
                // With strict set to false, isAncestor counts a root as its own ancestor, so the
                // root directory is still yielded.
                if (!roots.any { root -> VfsUtilCore.isAncestor(root, directory, false) }) break
                yield(directory)
                current = directory.parent
            }
        }

    private fun moduleRoots(module: Module): List<VirtualFile> {
        val moduleRootManager = ModuleRootManager.getInstance(module)
        val sourceRoots = moduleRootManager.sourceRoots
        val contentRoots = moduleRootManager.contentRoots
        // Source roots come before content roots. A directory listed in both is kept once, and
        // invalid or non-directory roots are dropped.
        return (sourceRoots.asSequence() + contentRoots.asSequence())
            .filter { it.isValid && it.isDirectory }
            .distinctBy { it.path }
            .toList()
    }

    private fun List<VirtualFile>.toManageResolution(): DjangoManagePyResolution =
        when (size) {
            0 -> DjangoManagePyResolution.Missing
            1 -> DjangoManagePyResolution.Found(single().path)
            else -> DjangoManagePyResolution.Ambiguous(map(VirtualFile::getPath))
        }

    /**
     * The name check matters for the explicit path, which may point at any file.
     */
    private fun isManageScript(file: VirtualFile?): Boolean =
        file != null && file.isValid && !file.isDirectory && file.name == MANAGE_PY
}
