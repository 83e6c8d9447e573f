/*
 * Builds a Django URL graph for an IDE module, caches it per module, and answers URL name and
 * argument queries against it. buildGraph finds the active settings file and follows ROOT_URLCONF
 * statically through assignments and from-imports. It then locates the URLconf among the module's
 * roots and hands it to DjangoUrlGraphBuilder with lookup callbacks. Each cached graph records the
 * settings module, the root and VFS structure modification counts, and stamped pointers to every
 * file it depends on. query may build a graph, while queryCached only reuses a still-valid one.
 */
package com.obriro.django.urls.resolve

import com.obriro.django.settings.DjangoProjectSettingsService
import com.obriro.django.settings.DjangoPythonImportPath
import com.obriro.django.urls.model.DjangoUrlArgumentShape
import com.obriro.django.urls.model.DjangoUrlGraph
import com.obriro.django.urls.model.DjangoUrlGraphCompleteness
import com.obriro.django.urls.model.DjangoUrlPattern
import com.obriro.django.urls.model.DjangoUrlQuery
import com.obriro.django.urls.model.DjangoUrlQueryClassification
import com.obriro.django.urls.model.DjangoUrlQueryResult
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.OrderEnumerator
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.ResolveResult
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyAugAssignmentStatement
import com.jetbrains.python.psi.PyDelStatement
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFromImportStatement
import com.jetbrains.python.psi.PyImportStatementBase
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PySequenceExpression
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PyTargetExpression
import java.util.concurrent.ConcurrentHashMap

// Reuse the URL graph and validate nested URLconf/view sources by file stamps.
class DjangoUrlModelService(
    private val project: Project,
) {
    /**
     * Result of following a binding to its string: the literal's text plus the literal element
     * itself, so callers can later check which literal produced ROOT_URLCONF.
     */
    private data class ResolvedString(
        val value: String,
        val sourceLiteral: PyStringLiteralExpression,
    )

    /**
     * Outcome of resolving ROOT_URLCONF; files lists every settings file visited along the import
     * chain, in first-visit order, and these become cache dependencies.
     */
    private data class RootUrlconfResolution(
        val value: String,
        val sourceLiteral: PyStringLiteralExpression,
        val files: List<PyFile>,
    )

    /**
     * Snapshot of one file the graph was built from, taken when the cache entry is created.
     */
    private data class CachedFileDependency(
        val pointer: SmartPsiElementPointer<PyFile>,
        val psiModificationStamp: Long,
        val virtualFileModificationStamp: Long,
    ) {
        /**
         * Fails when the smart pointer lost its element, the file became invalid, or either the
         * PSI or the virtual file modification stamp moved since the snapshot, so an unsaved edit
         * or an on-disk change both invalidate the entry.
         */
        fun isValid(): Boolean {
            val file = pointer.element ?: return false
            return file.isValid &&
                file.modificationStamp == psiModificationStamp &&
                file.virtualFile.modificationStamp == virtualFileModificationStamp
        }
    }

    /**
     * One cache entry per module name, pairing a built graph with everything whose change must
     * force a rebuild.
     */
    private data class CachedGraph(
        val settingsModule: String,
        val rootsModificationCount: Long,
        val vfsStructureModificationCount: Long,
        val dependencies: List<CachedFileDependency>,
        val graph: DjangoUrlGraph,
    ) {
        /**
         * All four checks must hold; a changed settings module, a root change, a VFS structure
         * change (such as files added, moved or deleted), or any stale dependency makes the entry
         * unusable.
         */
        fun isValid(
            expectedSettingsModule: String,
            expectedRootsModificationCount: Long,
            expectedVfsStructureModificationCount: Long,
        ): Boolean =
            settingsModule == expectedSettingsModule &&
                rootsModificationCount == expectedRootsModificationCount &&
                vfsStructureModificationCount == expectedVfsStructureModificationCount &&
                dependencies.all(CachedFileDependency::isValid)

        companion object {
            // Stamps are read from the files at the time this runs, after the graph was built, so
            // they describe the file versions the entry will be compared against.
            fun create(
                project: Project,
                settingsModule: String,
                rootsModificationCount: Long,
                vfsStructureModificationCount: Long,
                dependencyFiles: List<PyFile>,
                graph: DjangoUrlGraph,
            ): CachedGraph {
                val pointerManager = SmartPointerManager.getInstance(project)
                val dependencies =
                    dependencyFiles.map { file ->
                        CachedFileDependency(
                            pointer = pointerManager.createSmartPsiElementPointer(file),
                            psiModificationStamp = file.modificationStamp,
                            virtualFileModificationStamp = file.virtualFile.modificationStamp,
                        )
                    }
                return CachedGraph(
                    settingsModule = settingsModule,
                    rootsModificationCount = rootsModificationCount,
                    vfsStructureModificationCount = vfsStructureModificationCount,
                    dependencies = dependencies,
                    graph = graph,
                )
            }
        }
    }

    /**
     * Keyed by module name; written only after a successful build whose settings module is
     * unchanged, and removed on every failure path that goes through cacheMiss.
     */
    private val graphCache = ConcurrentHashMap<String, CachedGraph>()

    /**
     * Runs entirely inside one read action and returns an UNKNOWN graph instead of throwing
     * whenever a step cannot be resolved statically, so callers always get a graph.
     */
    @RequiresBackgroundThread
    fun buildGraph(module: Module): DjangoUrlGraph = ReadAction.compute<DjangoUrlGraph, RuntimeException> {
        ProgressManager.checkCanceled()
        // Disposed modules or projects get an UNKNOWN graph without touching the cache.
        if (module.isDisposed || project.isDisposed) return@compute unknownGraph(module)

        // Each early exit after this point clears the module's cache entry through cacheMiss, so a
        // stale graph cannot survive a failed rebuild.
        val settingsModule =
            DjangoProjectSettingsService.getInstance(project).activeSettingsModule(module)
                ?: return@compute unknownGraph(module).also { cacheMiss(module, it) }
        if (!DjangoPythonImportPath.isValid(settingsModule)) {
            return@compute unknownGraph(module, settingsModule = settingsModule).also { cacheMiss(module, it) }
        }

        // Both counters are captured before the cache lookup and stored with any new entry, so a
        // root or VFS structure change during the build leaves the new entry already invalid for
        // the next call.
        val rootsModificationCount = ProjectRootManager.getInstance(project).modificationCount
        val vfsStructureModificationCount = VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS.modificationCount
        graphCache[module.name]?.takeIf {
            it.isValid(settingsModule, rootsModificationCount, vfsStructureModificationCount)
        }?.let { return@compute it.graph }

        // findPythonModule yields null both when nothing is found and when the path is ambiguous,
        // and either case produces an UNKNOWN graph.
        val settingsFile = findPythonModule(module, settingsModule)
            ?: return@compute unknownGraph(module, settingsModule = settingsModule).also { cacheMiss(module, it) }
        val rootUrlconfResolution = resolveRootUrlconf(module, settingsFile)
            ?: return@compute unknownGraph(module, settingsModule = settingsModule).also { cacheMiss(module, it) }
        val rootUrlconf = rootUrlconfResolution.value
        // A ROOT_URLCONF string that is not a valid import path still ends up in the UNKNOWN
        // graph, so callers can see what was read.
        if (!DjangoPythonImportPath.isValid(rootUrlconf)) {
            return@compute unknownGraph(module, settingsModule = settingsModule, rootUrlconf = rootUrlconf)
                .also { cacheMiss(module, it) }
        }
        val urlconfFile = findPythonModule(module, rootUrlconf)
            ?: return@compute unknownGraph(module, settingsModule = settingsModule, rootUrlconf = rootUrlconf)
                .also { cacheMiss(module, it) }

        // Filled by the builder's third callback; insertion-ordered and duplicate-free, it later
        // becomes part of the cache dependencies.
        val includedUrlconfFiles = linkedSetOf<PyFile>()
        // The first callback resolves dotted path strings only when they are valid import paths,
        // the second resolves module references to a single in-scope file, and the third records
        // included URLconf files.
        val graph =
            DjangoUrlGraphBuilder(
                { importPath ->
                    if (DjangoPythonImportPath.isValid(importPath)) findPythonModule(module, importPath) else null
                },
                { expression -> resolvePythonModuleExpression(module, expression) },
                { file -> includedUrlconfFiles.add(file) },
            ).build(
                module = module,
                settingsModule = settingsModule,
                rootUrlconf = rootUrlconf,
                urlconfFile = urlconfFile,
            )

        // Everything that can change the graph: the settings files on the ROOT_URLCONF chain, the
        // root URLconf, included URLconfs, and the files that hold each pattern's declaration and
        // view target. Only PyFile instances are kept, and duplicates are removed by URL, or by
        // name when there is no virtual file.
        val dependencyFiles =
            buildList<PsiFile> {
                addAll(rootUrlconfResolution.files)
                add(urlconfFile)
                addAll(includedUrlconfFiles)
                graph.patterns.forEach { pattern ->
                    pattern.declaration.element?.containingFile?.let { add(it) }
                    pattern.viewTarget?.element?.containingFile?.let { add(it) }
                }
            }.filterIsInstance<PyFile>()
                .distinctBy { it.virtualFile?.url ?: it.name }

        val cachedGraph =
            CachedGraph.create(
                project = project,
                settingsModule = settingsModule,
                rootsModificationCount = rootsModificationCount,
                vfsStructureModificationCount = vfsStructureModificationCount,
                dependencyFiles = dependencyFiles,
                graph = graph,
            )
        // The settings module is read again after the build. If it changed, or the module was
        // disposed, the just-built graph matches stale settings, so it is neither cached nor
        // returned.
        val currentSettingsModule =
            if (module.isDisposed || project.isDisposed) {
                null
            } else {
                DjangoProjectSettingsService.getInstance(project).activeSettingsModule(module)
            }
        // Checked before the cache write so that a cancelled build stores nothing.
        ProgressManager.checkCanceled()
        if (currentSettingsModule == settingsModule) {
            graphCache[module.name] = cachedGraph
        } else {
            graphCache.remove(module.name)
            return@compute unknownGraph(module, settingsModule = currentSettingsModule)
        }
        graph
    }

    /**
     * Always yields a result; it may build the graph, hence the background-thread requirement.
     */
    @RequiresBackgroundThread
    fun query(
        module: Module,
        query: DjangoUrlQuery,
    ): DjangoUrlQueryResult {
        ProgressManager.checkCanceled()
        return queryGraph(buildGraph(module), query)
    }

    /**
     * Never builds. It returns null when the module has no valid cache entry, letting the caller
     * fall back to query or treat the answer as not yet available.
     */
    fun queryCached(
        module: Module,
        query: DjangoUrlQuery,
    ): DjangoUrlQueryResult? =
        ReadAction.compute<DjangoUrlQueryResult?, RuntimeException> {
            val graph = validCachedGraph(module) ?: return@compute null
            queryGraph(graph, query)
        }

    /**
     * Classifies a query as RESOLVED, NAME_FOUND_BUT_ARGUMENTS_MISMATCH, PROVEN_UNRESOLVED or
     * UNKNOWN_PARTIAL. The two negative answers are given only when graph uncertainty cannot hide
     * another pattern with that name.
     */
    private fun queryGraph(
        graph: DjangoUrlGraph,
        query: DjangoUrlQuery,
    ): DjangoUrlQueryResult {
        // Names match exactly on the full qualified name, namespaces included.
        val nameCandidates =
            graph.patterns.filter { pattern ->
                ProgressManager.checkCanceled()
                pattern.qualifiedName == query.qualifiedName
            }
        // With unknown arguments the result can never be RESOLVED: it is PROVEN_UNRESOLVED only if
        // no pattern has the name and the lookup is complete. Otherwise, even when the name
        // exists, it is UNKNOWN_PARTIAL with no candidates.
        if (query.arguments is DjangoUrlArgumentShape.Unknown) {
            return queryResult(
                classification =
                    if (nameCandidates.isEmpty() && isNameLookupComplete(graph, query.qualifiedName)) {
                        DjangoUrlQueryClassification.PROVEN_UNRESOLVED
                    } else {
                        DjangoUrlQueryClassification.UNKNOWN_PARTIAL
                    },
                candidatePatterns = emptyList(),
                graph = graph,
            )
        }

        val matchedCandidates =
            nameCandidates.map { pattern ->
                ProgressManager.checkCanceled()
                // A pattern whose argument shape is not fully known counts as UNKNOWN, which later
                // blocks any proven negative answer.
                val match =
                    if (pattern.isArgumentShapeComplete) {
                        matchArguments(pattern, query.arguments)
                    } else {
                        ArgumentMatch.UNKNOWN
                    }
                pattern to match
            }
        // One MATCH is enough for RESOLVED, and every matching pattern is returned as a candidate.
        matchedCandidates.filter { (_, match) -> match == ArgumentMatch.MATCH }
            .map { (pattern, _) -> pattern }
            .takeIf { it.isNotEmpty() }
            ?.let { matchingCandidates ->
                return queryResult(DjangoUrlQueryClassification.RESOLVED, matchingCandidates, graph)
            }

        // A negative answer needs a complete name lookup and no UNKNOWN argument match. Example:
        // two patterns named "detail", one MISMATCH and one UNKNOWN, fall through to
        // UNKNOWN_PARTIAL.
        if (isNameLookupComplete(graph, query.qualifiedName) &&
            matchedCandidates.none { (_, match) -> match == ArgumentMatch.UNKNOWN }
        ) {
            return queryResult(
                classification =
                    if (nameCandidates.isNotEmpty()) {
                        DjangoUrlQueryClassification.NAME_FOUND_BUT_ARGUMENTS_MISMATCH
                    } else {
                        DjangoUrlQueryClassification.PROVEN_UNRESOLVED
                    },
                candidatePatterns = emptyList(),
                graph = graph,
            )
        }
        // Reached when nothing matched but uncertainty remains.
        return queryResult(DjangoUrlQueryClassification.UNKNOWN_PARTIAL, emptyList(), graph)
    }

    /**
     * Applies the same validity test as buildGraph without building; an invalid entry is left in
     * the map, and only the next build replaces or removes it.
     */
    private fun validCachedGraph(module: Module): DjangoUrlGraph? {
        ProgressManager.checkCanceled()
        if (module.isDisposed || project.isDisposed) return null
        val settingsModule = DjangoProjectSettingsService.getInstance(project).activeSettingsModule(module) ?: return null
        val rootsModificationCount = ProjectRootManager.getInstance(project).modificationCount
        val vfsStructureModificationCount = VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS.modificationCount
        return graphCache[module.name]
            ?.takeIf { it.isValid(settingsModule, rootsModificationCount, vfsStructureModificationCount) }
            ?.graph
    }

    /**
     * Compares a call's argument shape to a pattern's captured parameters.
     */
    private fun matchArguments(
        pattern: DjangoUrlPattern,
        arguments: DjangoUrlArgumentShape,
    ): ArgumentMatch {
        val capturedNames = pattern.namedParameters.toSet()
        return when (arguments) {
            // No arguments is checked as a keyword call with an empty name set, so it matches only
            // patterns with no captured parameters, apart from those covered by extra keyword
            // arguments.
            DjangoUrlArgumentShape.None -> matchKeywordNames(pattern, emptySet(), capturedNames)
            is DjangoUrlArgumentShape.Positional ->
                if (arguments.count == pattern.positionalParameterCount + pattern.namedParameters.size) {
                    ArgumentMatch.MATCH
                } else {
                    ArgumentMatch.MISMATCH
                }
            is DjangoUrlArgumentShape.Keyword -> matchKeywordNames(pattern, arguments.names, capturedNames)
            DjangoUrlArgumentShape.Unknown -> ArgumentMatch.UNKNOWN
        }
    }

    /**
     * Keyword calls must name exactly the captured parameters, with tolerance for names that the
     * pattern's extra keyword arguments also cover.
     */
    private fun matchKeywordNames(
        pattern: DjangoUrlPattern,
        suppliedNames: Set<String>,
        capturedNames: Set<String>,
    ): ArgumentMatch {
        // Keywords cannot fill positional captures, so any positional parameter rules out a
        // keyword match.
        if (pattern.positionalParameterCount != 0) return ArgumentMatch.MISMATCH
        // Names supplied but not captured, or captured but not supplied, are errors unless listed
        // in extraKeywordArguments. Example: captured {pk, slug}, supplied {pk}, no extras gives
        // {slug}, a MISMATCH.
        val unsupportedNames =
            (suppliedNames symmetricDifference capturedNames) -
                pattern.extraKeywordArguments
        if (unsupportedNames.isNotEmpty()) return ArgumentMatch.MISMATCH

        // Supplying a name that exists only as an extra keyword argument gives UNKNOWN. Example:
        // captured {pk}, extras {lang}, supplied {pk, lang} passes the check above, but {lang}
        // overlaps here, so the answer is UNKNOWN.
        val omittedDefaultNames = pattern.extraKeywordArguments - capturedNames
        return if (suppliedNames.intersect(omittedDefaultNames).isNotEmpty()) {
            ArgumentMatch.UNKNOWN
        } else {
            ArgumentMatch.MATCH
        }
    }

    /**
     * Elements in exactly one of the two sets; {a, b} and {b, c} give {a, c}.
     */
    private infix fun <T> Set<T>.symmetricDifference(other: Set<T>): Set<T> = (this - other) + (other - this)

    /**
     * Candidates are copied into an unmodifiable list, so the result does not share the caller's
     * list.
     */
    private fun queryResult(
        classification: DjangoUrlQueryClassification,
        candidatePatterns: List<DjangoUrlPattern>,
        graph: DjangoUrlGraph,
    ): DjangoUrlQueryResult =
        DjangoUrlQueryResult(
            classification = classification,
            candidates = java.util.List.copyOf(candidatePatterns),
            graphCompleteness = graph.completeness,
        )

    /**
     * A lookup is complete only for a graph whose completeness is not UNKNOWN and when no
     * uncertain namespace prefix covers the name. Example: "admin:app:detail" has prefix [admin,
     * app], which the uncertain prefix [admin] or the empty prefix covers, giving false.
     */
    private fun isNameLookupComplete(
        graph: DjangoUrlGraph,
        qualifiedName: String,
    ): Boolean {
        if (graph.completeness == DjangoUrlGraphCompleteness.UNKNOWN) return false
        val prefix = qualifiedName.split(':').dropLast(1)
        return graph.uncertainNamePrefixes.none { uncertainPrefix ->
            uncertainPrefix.size <= prefix.size &&
                prefix.take(uncertainPrefix.size) == uncertainPrefix
        }
    }

    /**
     * For one ROOT_URLCONF string literal, finds the URLconf files it selects across all modules
     * known to the settings service. A module counts only when its own resolution ends at this
     * same literal; results are deduplicated by file URL, and interpolated literals give an empty
     * list.
     */
    @Suppress("UnstableApiUsage")
    @RequiresBackgroundThread
    internal fun resolveRootUrlconfTargets(sourceLiteral: PyStringLiteralExpression): List<PyFile> {
        ProgressManager.checkCanceled()
        if (project.isDisposed || sourceLiteral.isInterpolated) return emptyList()
        val modulesByName = ModuleManager.getInstance(project).modules.associateBy { it.name }
        return DjangoProjectSettingsService.getInstance(project)
            .configuredEntries()
            .asSequence()
            .mapNotNull { modulesByName[it.moduleName] }
            .mapNotNull { resolveRootUrlconfTarget(it, sourceLiteral) }
            .distinctBy { it.virtualFile?.url }
            .toList()
    }

    /**
     * Repeats buildGraph's settings and ROOT_URLCONF chain for one module, without reading or
     * writing the cache.
     */
    private fun resolveRootUrlconfTarget(
        module: Module,
        sourceLiteral: PyStringLiteralExpression,
    ): PyFile? {
        ProgressManager.checkCanceled()
        if (module.isDisposed) return null
        val settingsModule =
            DjangoProjectSettingsService.getInstance(project).activeSettingsModule(module) ?: return null
        if (!DjangoPythonImportPath.isValid(settingsModule)) return null
        val settingsFile = findPythonModule(module, settingsModule) ?: return null
        val rootUrlconfResolution = resolveRootUrlconf(module, settingsFile) ?: return null
        // Several modules may share a settings file, but only a module whose resolution ends at
        // this exact literal element yields a target.
        if (rootUrlconfResolution.sourceLiteral != sourceLiteral) return null
        if (!DjangoPythonImportPath.isValid(rootUrlconfResolution.value)) return null
        return findPythonModule(module, rootUrlconfResolution.value)
    }

    // Reuse static strings and direct module imports; dynamic settings are unknown.
    private fun resolveRootUrlconf(
        module: Module,
        settingsFile: PyFile,
    ): RootUrlconfResolution? {
        // Keyed by file URL, so a settings file reached several times is recorded once, in
        // first-visit order.
        val dependencies = linkedMapOf<String, PyFile>()
        val resolved =
            resolveImportedString(
                module = module,
                file = settingsFile,
                bindingName = ROOT_URLCONF,
                dependencies = dependencies,
                activeBindings = hashSetOf(),
            ) ?: return null
        return RootUrlconfResolution(resolved.value, resolved.sourceLiteral, dependencies.values.toList())
    }

    /**
     * Finds the string last bound to bindingName at the top level of a file, following
     * from-imports into other files. It gives null as soon as the value is not a plain literal or
     * the binding may be changed in a way it cannot follow.
     */
    private fun resolveImportedString(
        module: Module,
        file: PyFile,
        bindingName: String,
        dependencies: MutableMap<String, PyFile>,
        activeBindings: MutableSet<String>,
    ): ResolvedString? {
        ProgressManager.checkCanceled()
        // Files without a virtual file cannot be keyed and are treated as unresolvable.
        val fileUrl = file.virtualFile?.url ?: return null
        dependencies[fileUrl] = file
        // The key joins URL and name with a NUL character so distinct pairs cannot collide. If the
        // pair is already being resolved further up the stack, the import chain is cyclic and
        // resolution stops with null.
        val bindingKey = "$fileUrl\u0000$bindingName"
        if (!activeBindings.add(bindingKey)) return null
        // The key is released in finally, so the same binding can be resolved again later on a
        // different, non-cyclic path.
        try {
            // Statements are scanned from last to first, so the final top-level binding wins; for
            // example, ROOT_URLCONF set twice resolves to the second value.
            for (statement in file.statements.asReversed()) {
                ProgressManager.checkCanceled()
                when (statement) {
                    is PyAssignmentStatement ->
                        if (statement.targets.any {
                                it is PyTargetExpression && it.name == bindingName
                            }
                        ) {
                            // Only a non-interpolated string literal counts: ROOT_URLCONF =
                            // "proj.urls" gives "proj.urls", while a call, variable or f-string
                            // gives null.
                            val value = statement.assignedValue as? PyStringLiteralExpression ?: return null
                            val literalValue =
                                value.stringValue.takeUnless { value.isInterpolated }
                                    ?: return null
                            return ResolvedString(literalValue, value)
                        }
                    is PyFromImportStatement -> {
                        // Only import sources inside the module's scope are considered, and any
                        // ambiguity (zero or several files) stops resolution.
                        val sourceFiles = resolveImportSourceFiles(module, statement)
                        // For a star import, starExports decides the outcome. If the name is
                        // exported, the search continues in the source file. If it is not
                        // exported, the statement cannot bind the name, and the scan moves to
                        // earlier statements without the rebinding check. If exports cannot be
                        // read, the result is null.
                        if (statement.isStarImport) {
                            if (sourceFiles.size != 1) return null
                            when (starExports(sourceFiles.single(), bindingName)) {
                                true ->
                                    return resolveImportedString(
                                        module,
                                        sourceFiles.single(),
                                        bindingName,
                                        dependencies,
                                        activeBindings,
                                    )
                                false -> continue
                                null -> return null
                            }
                        }
                        // Matching on the visible name covers aliases: "from base import URLS as
                        // ROOT_URLCONF" continues by looking up URLS in base.
                        val element =
                            statement.importElements
                                .firstOrNull { it.visibleName == bindingName }
                                ?: continue
                        val importedName = element.importedQName?.lastComponent ?: return null
                        if (sourceFiles.size != 1) return null
                        return resolveImportedString(
                            module,
                            sourceFiles.single(),
                            importedName,
                            dependencies,
                            activeBindings,
                        )
                    }
                    else -> Unit
                }
                // Any other statement that might bind the name (for example a def, a for-loop
                // target, an augmented assignment or a del) makes the value uncertain, so
                // resolution stops.
                if (mayRebindBinding(statement, bindingName)) return null
            }
            return null
        } finally {
            activeBindings.remove(bindingKey)
        }
    }

    /**
     * Returns true when the file has no __all__, so every name is exported. Returns null when
     * __all__ is not a literal sequence of plain strings, and otherwise returns whether the name
     * is listed.
     */
    private fun starExports(
        file: PyFile,
        bindingName: String,
    ): Boolean? {
        val target = file.findTopLevelAttribute(DUNDER_ALL) ?: return true
        val sequence = target.findAssignedValue() as? PySequenceExpression ?: return null
        val exportedNames =
            sequence.elements.map { element ->
                val string = element as? PyStringLiteralExpression ?: return null
                string.stringValue.takeUnless { string.isInterpolated } ?: return null
            }
        return bindingName in exportedNames
    }

    /**
     * Conservative test for statements that could bind or unbind the name: imports with that
     * visible name, named elements such as functions and classes, any nested assignment target,
     * augmented assignment, or del.
     */
    private fun mayRebindBinding(
        statement: PsiElement,
        bindingName: String,
    ): Boolean =
        statement is PyImportStatementBase &&
            statement.importElements.any { it.visibleName == bindingName } ||
            (statement as? PsiNamedElement)?.name == bindingName ||
            PsiTreeUtil
                .findChildrenOfType(statement, PyTargetExpression::class.java)
                .any { it.name == bindingName } ||
            statement is PyAugAssignmentStatement &&
            (statement.target as? PyReferenceExpression)?.name == bindingName ||
            statement is PyDelStatement &&
            statement.targets.any { target ->
                (target as? PyReferenceExpression)?.name == bindingName
            }

    /**
     * Uses all import source candidates, falling back to the single resolved source when there are
     * none. Packages map to their __init__.py, and out-of-scope files are dropped, with duplicates
     * removed by URL.
     */
    private fun resolveImportSourceFiles(
        module: Module,
        statement: PyFromImportStatement,
    ) = statement.resolveImportSourceCandidates()
        .ifEmpty { listOfNotNull(statement.resolveImportSource()) }
        .asSequence()
        .mapNotNull(::asPythonFile)
        .filter { file ->
            file.virtualFile?.let { isInModuleScope(module, it) } == true
        }.distinctBy { it.virtualFile?.url }
        .toList()

    /**
     * Packages are represented by their initializer file; directories without one yield null.
     */
    private fun asPythonFile(item: PsiElement): PyFile? =
        when (item) {
            is PyFile -> item
            is PsiDirectory -> item.findFile(PACKAGE_INITIALIZER) as? PyFile
            else -> null
        }

    /**
     * Resolves a reference to exactly one in-scope module file, giving null when it resolves to
     * none or to several.
     */
    private fun resolvePythonModuleExpression(
        module: Module,
        expression: PyReferenceExpression,
    ): PyFile? =
        expression.reference
            .multiResolve(false)
            .asSequence()
            .mapNotNull(ResolveResult::getElement)
            .mapNotNull(::asPythonFile)
            .filter { file ->
                file.virtualFile?.let { isInModuleScope(module, it) } == true
            }.distinctBy { it.virtualFile?.url }
            .singleOrNull()

    /**
     * Returns null when the path is ambiguous. Example: if both proj/urls.py and
     * proj/urls/__init__.py exist, two files are found and the result is null.
     */
    private fun findPythonModule(
        module: Module,
        importPath: String,
    ): PyFile? = findPythonModules(module, importPath).singleOrNull()

    // Look the import path up in the source and content roots of the module and its exported module dependencies.
    private fun findPythonModules(
        module: Module,
        importPath: String,
    ): List<PyFile> {
        // Example: "proj.urls" becomes "proj/urls", and each root is tried for proj/urls.py and
        // proj/urls/__init__.py; a hit counts only if the module's file index places it in
        // content.
        if (module.isDisposed || project.isDisposed) return emptyList()
        val relativePath = importPath.replace('.', '/')
        return modulesInDependencyOrder(module)
            .asSequence()
            .flatMap { candidateModule ->
                val rootManager = ModuleRootManager.getInstance(candidateModule)
                val fileIndex = rootManager.fileIndex
                (rootManager.sourceRoots.asSequence() + rootManager.contentRoots.asSequence())
                    .distinctBy { it.path }
                    .flatMap { root ->
                        ProgressManager.checkCanceled()
                        sequenceOf(
                            root.findFileByRelativePath("$relativePath.py"),
                            root.findFileByRelativePath("$relativePath/__init__.py"),
                        ).filterNotNull().mapNotNull { virtualFile ->
                            if (!fileIndex.isInContent(virtualFile)) {
                                null
                            } else {
                                PsiManager.getInstance(project).findFile(virtualFile) as? PyFile
                            }
                        }
                    }
            }.distinctBy { it.virtualFile?.url }
            .toList()
    }

    /**
     * A file is in scope when any module reached by modulesInDependencyOrder has it in content.
     */
    private fun isInModuleScope(
        module: Module,
        file: VirtualFile,
    ): Boolean =
        modulesInDependencyOrder(module).any { candidateModule ->
            ModuleRootManager.getInstance(candidateModule).fileIndex.isInContent(file)
        }

    /**
     * Collects modules reached through the order entries recursively, following exported
     * dependencies only and skipping SDK and library entries. Disposed modules are skipped, and
     * duplicates are removed while first-seen order is kept.
     */
    private fun modulesInDependencyOrder(module: Module): List<Module> {
        val modules = mutableListOf<Module>()
        OrderEnumerator.orderEntries(module)
            .withoutSdk()
            .withoutLibraries()
            .recursively()
            .exportedOnly()
            .forEachModule { candidateModule ->
                ProgressManager.checkCanceled()
                if (!candidateModule.isDisposed) modules += candidateModule
                // Returning true keeps the enumeration going over all modules.
                true
            }
        return modules.distinct()
    }

    /**
     * Graph used for every failure: no patterns, UNKNOWN completeness, and a single empty
     * uncertain prefix, which covers every name in isNameLookupComplete.
     */
    private fun unknownGraph(
        module: Module,
        settingsModule: String? = null,
        rootUrlconf: String? = null,
    ) =
        DjangoUrlGraph(
            moduleName = module.name,
            settingsModule = settingsModule,
            rootUrlconf = rootUrlconf,
            patterns = emptyList(),
            completeness = DjangoUrlGraphCompleteness.UNKNOWN,
            uncertainNamePrefixes = listOf(emptyList()),
        )

    /**
     * Drops the module's cache entry and passes the graph through, so failure exits can clear the
     * cache and return in one expression.
     */
    private fun cacheMiss(
        module: Module,
        graph: DjangoUrlGraph,
    ): DjangoUrlGraph {
        graphCache.remove(module.name)
        return graph
    }

    /**
     * MATCH and MISMATCH are definite answers; UNKNOWN means the shape could not be compared and
     * prevents a proven negative classification.
     */
    private enum class ArgumentMatch {
        MATCH,
        MISMATCH,
        UNKNOWN,
    }

    companion object {
        private const val ROOT_URLCONF = "ROOT_URLCONF"
        private const val DUNDER_ALL = "__all__"
        private const val PACKAGE_INITIALIZER = "__init__.py"

        /**
         * One instance per project, obtained as a project service.
         */
        fun getInstance(project: Project): DjangoUrlModelService = project.service()
    }
}
