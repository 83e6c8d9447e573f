/*
 * Resolves Django template names to template files under an ordered list of template roots, and
 * navigates the links between templates: partials inside a file, Python string literals that name
 * a template, and block overrides along extends chains. Each of the five lookup methods runs
 * inside a read action, checks for cancellation, and removes duplicates by file URL or by a
 * URL-plus-offset key, keeping first-seen order. Parent-block lookup follows extends tags
 * recursively, passing the URLs it has visited so that cycles stop. Child-block and Python-usage
 * lookups first narrow candidates through file-based indexes in project scope, then confirm each
 * one by resolving its reference back to the target.
 */
package com.obriro.django.template.resolve

import com.obriro.django.settings.DjangoProjectSettingsService
import com.obriro.django.template.DjangoTemplateLanguage
import com.obriro.django.template.index.DjangoPythonStringLiteralIndex
import com.obriro.django.template.index.DjangoTemplateBlockNameIndex
import com.obriro.django.template.psi.DjangoTemplateBlockReference
import com.obriro.django.template.psi.DjangoTemplateBlockTag
import com.obriro.django.template.psi.DjangoTemplateExtendsTag
import com.obriro.django.template.psi.DjangoTemplateFilterExpression
import com.obriro.django.template.psi.DjangoTemplatePartialdefTag
import com.obriro.django.template.psi.DjangoTemplateReference
import com.obriro.django.template.psi.blockNameElement
import com.obriro.django.template.psi.djangoTemplatePartialName
import com.obriro.django.template.python.DjangoPythonTemplateReference
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.DumbModeAccessType
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyStringLiteralExpression

/**
 * Project-level service, obtained through getInstance; it holds no state besides the project.
 */
class DjangoTemplateResolver(private val project: Project) {

    /**
     * Tries the template name against every root in orderedRoots order and returns at most one PSI
     * file per URL, in root order. The result is empty when the source has no virtual file, the
     * project is disposed, the source is invalid, the name is empty or template support is turned
     * off.
     */
    fun resolve(sourceFile: PsiFile, templateName: String): List<PsiFile> {
        return ReadAction.compute<List<PsiFile>, RuntimeException> {
            ProgressManager.checkCanceled()

            val source = sourceFile.virtualFile ?: return@compute emptyList()
            if (project.isDisposed || !source.isValid || templateName.isEmpty()) {
                return@compute emptyList()
            }

            val settings = DjangoProjectSettingsService.getInstance(project)
            if (!settings.isTemplateSupportEnabled()) {
                return@compute emptyList()
            }

            val roots = DjangoTemplateRootsProvider.getInstance(project).orderedRoots(source)
            val targets = linkedMapOf<String, PsiFile>()
            val psiManager = PsiManager.getInstance(project)
            for (resolvedRoot in roots) {
                ProgressManager.checkCanceled()
                val root = resolvedRoot.directory
                // A root is skipped when relativeTemplatePath returns null, for example a relative
                // name whose source file does not lie under that root.
                val relativePath = relativeTemplatePath(source, root, templateName) ?: continue
                val target = root.findFileByRelativePath(relativePath)
                    ?.takeIf { it.isValid && !it.isDirectory }
                    ?: continue
                val psiTarget = psiManager.findFile(target) ?: continue
                // Two roots that reach the same file produce one entry, and the earlier root's
                // entry is kept.
                targets.putIfAbsent(target.url, psiTarget)
            }
            targets.values.toList()
        }
    }

    /**
     * Like resolve, but a name of the form "page.html#card" yields the partialdef tags named
     * "card" inside page.html, not the file itself. Targets whose URL is in skippedOrigins are
     * dropped.
     */
    fun resolveTemplateTargets(
        sourceFile: PsiFile,
        templateName: String,
        skippedOrigins: Set<String> = emptySet(),
    ): List<PsiElement> {
        return ReadAction.compute<List<PsiElement>, RuntimeException> {
            // A name of the form "file#partial" points at a partialdef inside that file.
            val separator = templateName.indexOf('#')
            if (separator < 0) {
                return@compute resolve(sourceFile, templateName)
                    .filterNot { skippedOrigins.contains(it.virtualFile.url) }
            }
            // Rejects names such as "#card", "page.html#" and "a#b#c": a name with an empty side
            // or more than one '#' matches nothing.
            if (
                separator == 0 ||
                separator == templateName.lastIndex ||
                templateName.indexOf('#', separator + 1) >= 0
            ) {
                return@compute emptyList()
            }

            val fileName = templateName.substring(0, separator)
            val partialName = templateName.substring(separator + 1)
            resolve(sourceFile, fileName)
                .asSequence()
                .filterNot { skippedOrigins.contains(it.virtualFile.url) }
                .mapNotNull { it.djangoTemplatePsi() }
                .flatMap { target -> PsiTreeUtil.findChildrenOfType(target, DjangoTemplatePartialdefTag::class.java).asSequence() }
                .filter { partial -> djangoTemplatePartialName(partial)?.value == partialName }
                .distinctBy { partial -> "${partial.containingFile.virtualFile?.url}:${partial.textOffset}" }
                .toList()
        }
    }

    /**
     * Returns the non-interpolated Python string literals whose template reference resolves to
     * templateFile. The file's template names come from its path under each root; for example,
     * templates/app/base.html under the root templates gives "app/base.html".
     */
    fun findPythonUsages(templateFile: PsiFile): List<PyStringLiteralExpression> {
        return ReadAction.compute<List<PyStringLiteralExpression>, RuntimeException> {
            ProgressManager.checkCanceled()

            val targetFile = templateFile.virtualFile ?: return@compute emptyList()
            // Unlike the template lookups, this method returns nothing while indexes are being
            // built.
            if (project.isDisposed || DumbService.isDumb(project) || !targetFile.isValid) {
                return@compute emptyList()
            }

            // A file that lies under none of the roots has no template name, and the method
            // returns an empty list.
            val templateNames = DjangoTemplateRootsProvider.getInstance(project).orderedRoots(targetFile)
                .mapNotNull { root -> VfsUtilCore.getRelativePath(targetFile, root.directory, '/') }
                .distinct()
            if (templateNames.isEmpty()) {
                return@compute emptyList()
            }

            val fileBasedIndex = FileBasedIndex.getInstance()
            val scope = GlobalSearchScope.projectScope(project)
            val candidateFiles = linkedMapOf<String, VirtualFile>()
            for (templateName in templateNames) {
                ProgressManager.checkCanceled()
                val files = DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode<MutableCollection<VirtualFile>> {
                    fileBasedIndex.getContainingFiles(DjangoPythonStringLiteralIndex.NAME, templateName, scope)
                }
                // Index hits from several template names are merged by URL, so each Python file is
                // parsed once.
                files.forEach { file -> candidateFiles.putIfAbsent(file.url, file) }
            }

            val psiManager = PsiManager.getInstance(project)
            // Sorting by URL gives a stable order whatever order the index returned.
            candidateFiles.values
                .sortedBy { it.url }
                .flatMap { candidateFile ->
                    ProgressManager.checkCanceled()
                    val pythonFile = psiManager.findFile(candidateFile) as? PyFile ?: return@flatMap emptyList()
                    // The index match is only a pre-filter. Each literal must also map through
                    // lookupKeys to one of the names and have a DjangoPythonTemplateReference that
                    // resolves into targetFile itself.
                    PsiTreeUtil.findChildrenOfType(pythonFile, PyStringLiteralExpression::class.java)
                        .filter { !it.isInterpolated }
                        .filter { stringLiteral -> DjangoPythonStringLiteralIndex.lookupKeys(stringLiteral.stringValue).any(templateNames::contains) }
                        .filter { stringLiteral ->
                            stringLiteral.references
                                .filterIsInstance<DjangoPythonTemplateReference>()
                                .any { it.multiResolve(false).any { result -> result.element?.containingFile?.virtualFile == targetFile } }
                        }
                }
                .distinctBy { stringLiteral -> "${stringLiteral.containingFile.virtualFile?.url}:${stringLiteral.textOffset}" }
        }
    }

    /**
     * Returns the blocks named blockName in the nearest ancestors reached through extends; each
     * block appears once, keyed by blockKey.
     */
    fun resolveParentBlocks(sourceFile: PsiFile, blockName: String): List<DjangoTemplateBlockTag> {
        return ReadAction.compute<List<DjangoTemplateBlockTag>, RuntimeException> {
            ProgressManager.checkCanceled()
            if (project.isDisposed || blockName.isEmpty()) {
                return@compute emptyList()
            }

            val targets = linkedMapOf<String, DjangoTemplateBlockTag>()
            collectParentBlocks(sourceFile, blockName, mutableSetOf(), targets)
            targets.values.toList()
        }
    }

    /**
     * The inverse of resolveParentBlocks: finds blocks in any project file whose block reference
     * resolves to parentBlock. A parent block without a name element gives an empty list.
     */
    fun resolveChildBlocks(parentBlock: DjangoTemplateBlockTag): List<DjangoTemplateBlockTag> {
        return ReadAction.compute<List<DjangoTemplateBlockTag>, RuntimeException> {
            ProgressManager.checkCanceled()
            if (project.isDisposed) {
                return@compute emptyList()
            }

            val blockName = blockNameElement(parentBlock)?.text ?: return@compute emptyList()
            val parentKey = parentBlock.blockKey()
            val psiManager = PsiManager.getInstance(project)
            val fileBasedIndex = FileBasedIndex.getInstance()
            // The block-name index only narrows the candidate files; each block is checked again
            // below by its name text and by resolution.
            val candidateFiles = DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode<MutableCollection<VirtualFile>> {
                fileBasedIndex.getContainingFiles(
                    DjangoTemplateBlockNameIndex.NAME,
                    blockName,
                    GlobalSearchScope.projectScope(project),
                )
            }

            candidateFiles
                .sortedBy { it.url }
                .asSequence()
                .onEach { ProgressManager.checkCanceled() }
                .mapNotNull { psiManager.findFile(it) }
                .flatMap { blockTags(it) }
                .filter { blockTag -> blockNameElement(blockTag)?.text == blockName }
                .filter { blockTag ->
                    val reference = blockTag.reference as? DjangoTemplateBlockReference ?: return@filter false
                    // Blocks are compared by blockKey, that is file URL and offset, not by object
                    // identity.
                    reference.multiResolve(false).mapNotNull { it.element as? DjangoTemplateBlockTag }.any { it.blockKey() == parentKey }
                }
                .distinctBy { it.blockKey() }
                .toList()
        }
    }

    /**
     * Depth-first walk up the extends chain. It stops on a branch at the first ancestor that
     * defines blockName and recurses further only through ancestors that lack it.
     */
    private fun collectParentBlocks(
        sourceFile: PsiFile,
        blockName: String,
        visitedFiles: MutableSet<String>,
        targets: MutableMap<String, DjangoTemplateBlockTag>,
    ) {
        ProgressManager.checkCanceled()

        val sourceUrl = sourceFile.virtualFile?.url ?: return
        // A file already on the current path ends the walk, which stops cycles among templates
        // that extend each other.
        if (!visitedFiles.add(sourceUrl)) {
            return
        }
        // The visited URLs double as skippedOrigins, so an extends target that points back into
        // the current path is never resolved.
        for (parentFile in extendedTemplateFiles(sourceFile, visitedFiles)) {
            ProgressManager.checkCanceled()
            val parentBlocks = blockTags(parentFile).filter { blockTag -> blockNameElement(blockTag)?.text == blockName }
            if (parentBlocks.isNotEmpty()) {
                parentBlocks.forEach { targets.putIfAbsent(it.blockKey(), it) }
                continue
            }
            // Each branch gets its own copy of visited, so two parents can both reach a shared
            // ancestor; targets still keeps each block only once.
            collectParentBlocks(parentFile, blockName, visitedFiles.toMutableSet(), targets)
        }
    }

    /**
     * Reads only the first extends tag and its first filter expression. It resolves only when that
     * expression carries exactly one DjangoTemplateReference; otherwise the result is empty.
     */
    private fun extendedTemplateFiles(file: PsiFile, skippedOrigins: Set<String>): List<PsiFile> {
        val extendsTag = file.djangoTemplatePsi()
            ?.let { PsiTreeUtil.findChildOfType(it, DjangoTemplateExtendsTag::class.java) }
            ?: return emptyList()
        val expression = PsiTreeUtil.findChildOfType(extendsTag, DjangoTemplateFilterExpression::class.java)
            ?: return emptyList()
        return expression.references
            .filterIsInstance<DjangoTemplateReference>()
            .singleOrNull()
            ?.resolveTargets(skippedOrigins)
            ?.filterIsInstance<PsiFile>()
            .orEmpty()
    }

    /**
     * Collects every block tag in the file's Django-template PSI, or none when the file has no
     * such tree.
     */
    private fun blockTags(file: PsiFile): List<DjangoTemplateBlockTag> =
        file.djangoTemplatePsi()?.let { PsiTreeUtil.findChildrenOfType(it, DjangoTemplateBlockTag::class.java).toList() } ?: emptyList()

    private fun PsiFile.djangoTemplatePsi(): PsiFile? =
        viewProvider.getPsi(DjangoTemplateLanguage)

    /**
     * Identity key for a block; a file without a virtual file gives the prefix "null".
     */
    private fun DjangoTemplateBlockTag.blockKey(): String =
        "${containingFile.virtualFile?.url}:$textOffset"

    /**
     * Names starting with "./" or "../" are resolved against the source's directory relative to
     * root; other names start at the root. Example: source app/pages/list.html with name
     * "../base.html" gives basePath "app/pages" and then "app/base.html".
     */
    internal fun relativeTemplatePath(
        source: VirtualFile,
        root: VirtualFile,
        templateName: String,
    ): String? {
        val basePath = if (templateName.startsWith("./") || templateName.startsWith("../")) {
            // A source directly under the root has no '/', so its basePath is empty. A source
            // outside the root makes the whole path null.
            VfsUtilCore.getRelativePath(source, root, '/')?.substringBeforeLast('/', missingDelimiterValue = "") ?: return null
        } else {
            ""
        }
        return normalizePath(basePath, templateName)
    }

    companion object {
        fun getInstance(project: Project): DjangoTemplateResolver =
            project.service<DjangoTemplateResolver>()

        /**
         * Joins basePath and templateName into a normalized root-relative path. Example: base
         * "app" with "./x/../y.html" gives "app/y.html". Returns null for names that start with
         * '/', contain '\\', climb above the base with "..", or normalize to nothing.
         */
        internal fun normalizePath(basePath: String, templateName: String): String? {
            if (templateName.startsWith('/') || templateName.contains('\\')) {
                return null
            }

            val segments = basePath.split('/').filter { it.isNotEmpty() }.toMutableList()
            for (segment in templateName.split('/')) {
                when (segment) {
                    "", "." -> Unit
                    ".." -> {
                        if (segments.isEmpty()) return null
                        segments.removeLast()
                    }
                    else -> segments.add(segment)
                }
            }

            return segments.joinToString("/").takeIf { it.isNotEmpty() }
        }
    }
}
