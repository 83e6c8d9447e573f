// Stand-in for the IntelliJ platform's file-based indexes (the host is not available here).
// The host launcher registers the plug-in's index extensions; a lookup indexes the project's content files
// that the extension accepts (again whenever a file changed on disk) and returns those holding the key.
package com.intellij.util.indexing

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope

class FileBasedIndex private constructor() {
    fun interface InputFilter {
        fun acceptInput(file: VirtualFile): Boolean
    }

    private val extensions = mutableMapOf<ID<*, *>, ScalarIndexExtension<*>>()
    private val indexed = mutableMapOf<Pair<ID<*, *>, String>, Pair<Long, Set<Any?>>>()

    fun registerExtension(extension: ScalarIndexExtension<*>) {
        extensions[extension.getName()] = extension
    }

    /**
     * Unlike the platform, which answers from persistent indexes kept current in the background,
     * this stub walks every module content root on each call and reruns the indexer on a file only
     * when its timestamp plus length changed. It ignores the extension's version and
     * dependsOnFileContent.
     */
    fun <K> getContainingFiles(indexId: ID<K, *>, dataKey: K, filter: GlobalSearchScope): MutableCollection<VirtualFile> {
        val extension = extensions[indexId] ?: return mutableListOf()
        val project = filter.project ?: return mutableListOf()
        return contentFiles(project)
            .filter { filter.contains(it) && extension.getInputFilter().acceptInput(it) }
            .filter { dataKey in keys(project, extension, it) }
            .toMutableList()
    }

    private fun contentFiles(project: Project): List<VirtualFile> {
        val files = linkedMapOf<String, VirtualFile>()
        ModuleManager.getInstance(project).modules.flatMap { ModuleRootManager.getInstance(it).contentRoots.toList() }.forEach { root ->
            VfsUtilCore.iterateChildrenRecursively(root, null) { file ->
                if (!file.isDirectory) files.putIfAbsent(file.path, file)
                true
            }
        }
        return files.values.toList()
    }

    private fun keys(project: Project, extension: ScalarIndexExtension<*>, file: VirtualFile): Set<Any?> {
        val cacheKey = extension.getName() to file.path
        val stamp = file.timeStamp + file.length
        indexed[cacheKey]?.takeIf { it.first == stamp }?.let { return it.second }
        val keys = extension.getIndexer().map(Content(project, file)).keys.toSet()
        indexed[cacheKey] = stamp to keys
        return keys
    }

    private class Content(private val project: Project, private val file: VirtualFile) : UserDataHolderBase(), FileContent {
        override fun getContent(): ByteArray = file.contentsToByteArray()

        override fun getContentAsText(): CharSequence = String(file.contentsToByteArray(), file.charset)

        override fun getPsiFile(): PsiFile = PsiManager.getInstance(project).findFile(file)!!

        override fun getFileType() = file.fileType

        override fun getFile(): VirtualFile = file

        override fun getFileName(): String = file.name

        override fun getProject(): Project = project
    }

    companion object {
        private val instance = FileBasedIndex()

        @JvmStatic
        fun getInstance(): FileBasedIndex = instance
    }
}
