/*
 * Links Django template tags and filters to the Python functions that register them, in both
 * directions. Registrations are read from top-level decorators and calls on a module-level
 * variable assigned a Django Library instance. Each file's registration list is cached until any
 * PSI change. Template-side lookups walk the `{% load %}` tags that come before the element,
 * newest first, and then fall back to builtin libraries. The reverse lookup finds candidate
 * templates through the variable name index and keeps only references that resolve back to the
 * function.
 */
package com.obriro.django.template.resolve

import com.obriro.django.python.DjangoPythonLibraryResolver
import com.obriro.django.settings.DjangoProjectSettingsService
import com.obriro.django.template.DjangoTemplateLanguage
import com.obriro.django.template.index.DjangoTemplateVariableNameIndex
import com.obriro.django.template.psi.DjangoTemplateCustomTag
import com.obriro.django.template.psi.DjangoTemplateFilterCall
import com.obriro.django.template.psi.DjangoTemplateLibraryName
import com.obriro.django.template.psi.DjangoTemplateLoadTag
import com.obriro.django.template.psi.DjangoTemplatePythonSymbolReference
import com.obriro.django.template.psi.DjangoTemplateTypes
import com.obriro.django.template.psi.djangoTemplatePythonReferenceAnchor
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.DumbModeAccessType
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyKeywordArgument
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyStatement
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PyTargetExpression

object DjangoTemplateTagResolver {
    /**
     * A call must resolve to one of these qualified names for its assignment target to count as a
     * register variable; both the module path and the package re-export are accepted.
     */
    private val DJANGO_LIBRARY_CLASSES = setOf("django.template.library.Library", "django.template.Library")
    private const val NAME_ARGUMENT = "name"

    /**
     * Returns template anchors whose filter, tag or library-name reference resolves to `function`,
     * deduplicated by template URL plus offset. Returns an empty list when the project is
     * disposed, indexing is running, template support is off, or the index becomes unavailable
     * partway through.
     */
    fun findTemplateUsages(function: PyFunction): List<PsiElement> {
        ProgressManager.checkCanceled()
        val project = function.project
        // Usages are enumerated from file-based index data and by leaf resolution, neither of
        // which may run in Dumb mode.
        if (project.isDisposed ||
            DumbService.isDumb(project) ||
            !DjangoProjectSettingsService.getInstance(project).isTemplateSupportEnabled
        ) {
            return emptyList()
        }
        val containingFile = function.containingFile as? PyFile ?: return emptyList()
        val psiManager = PsiManager.getInstance(project)
        return try {
            // These are the names under which this function is registered in its own file. A
            // function registered under two names, or as both filter and tag, yields several
            // names.
            val names = registrations(containingFile)
                .filter { psiManager.areElementsEquivalent(it.function, function) }
                .map(DjangoTemplateRegistration::name)
                .toSet()
            if (names.isEmpty()) return emptyList()
            // A template containing two of the names is returned once per name, so it is
            // deduplicated here. Sorting by URL keeps the order of usages stable between calls.
            val files = names
                .flatMap { name ->
                    ProgressManager.checkCanceled()
                    DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode<Collection<VirtualFile>> {
                        FileBasedIndex.getInstance()
                            .getContainingFiles(
                                DjangoTemplateVariableNameIndex.NAME,
                                name,
                                GlobalSearchScope.projectScope(project),
                            )
                    }
                }
                .distinctBy { it.url }
                .sortedBy { it.url }
            // An anonymous function is used so that `return emptyList()` skips only the current
            // template file, not the whole lookup.
            files.flatMap(fun(file): List<PsiElement> {
                ProgressManager.checkCanceled()
                val templateFile = psiManager.findFile(file)
                    ?.viewProvider
                    ?.getPsi(DjangoTemplateLanguage) ?: return emptyList()
                return PsiTreeUtil.findChildrenOfAnyType(
                    templateFile,
                    DjangoTemplateFilterCall::class.java,
                    DjangoTemplateCustomTag::class.java,
                    DjangoTemplateLibraryName::class.java,
                ).mapNotNull { owner ->
                    ProgressManager.checkCanceled()
                    val reference = owner.reference as? PsiPolyVariantReference ?: return@mapNotNull null
                    // The cheap text comparison against `names` runs before `multiResolve`, so
                    // most unrelated tags never trigger resolution.
                    if (reference !is DjangoTemplatePythonSymbolReference ||
                        reference.rangeInElement.substring(owner.text) !in names
                    ) {
                        return@mapNotNull null
                    }
                    // `multiResolve` is used because one template name can resolve to several
                    // registered functions, and a usage counts if any of them is `function`.
                    if (reference.multiResolve(false).any { it.element?.let { element -> psiManager.areElementsEquivalent(element, function) } == true }) {
                        djangoTemplatePythonReferenceAnchor(owner)
                    } else {
                        null
                    }
                }
            })
                .distinctBy { it.containingFile.virtualFile.url + ":" + it.textOffset }
        } catch (e: IndexNotReadyException) {
            // The index can become unavailable after the Dumb-mode check above passed, and in that
            // case no partial result is returned.
            emptyList()
        }
    }

    /**
     * Lists the library names a template could `{% load %}` to get a tag or filter called `name`,
     * sorted and without duplicates. `ANY` matches both kinds.
     */
    fun librariesRegistering(source: PsiElement, name: String, kind: DjangoTemplateRegistrationKind): List<String> {
        val virtualFile = source.containingFile?.virtualFile ?: return emptyList()
        val roots = DjangoTemplateRootsProvider.getInstance(source.project)
        val availableLibraries = roots.availableTemplateTagLibraries(virtualFile)
            .map { it.name.substringBeforeLast('.') to it }
        val configuredLibraries = roots.configuredTemplateTagLibraries(virtualFile)
            .flatMap { (name, files) -> files.map { name to it } }
        val configuredNames = configuredLibraries.mapTo(mutableSetOf(), Pair<String, *>::first)
        // A configured library hides any available file with the same name, so each name is
        // checked against the configured files only.
        return (availableLibraries.filterNot { it.first in configuredNames } + configuredLibraries)
            .onEach { ProgressManager.checkCanceled() }
            .filter { (_, file) ->
                registrations(file).any { it.name == name && (kind == DjangoTemplateRegistrationKind.ANY || it.kind == kind) }
            }
            .map(Pair<String, *>::first)
            .distinct()
            .sorted()
    }

    fun resolveLibraries(source: PsiElement, libraryName: String): List<PyFile> {
        val virtualFile = source.containingFile?.virtualFile ?: return emptyList()
        return DjangoTemplateRootsProvider.getInstance(source.project).resolveTemplateTagLibraries(virtualFile, libraryName)
    }

    /**
     * Resolves `name` as the template engine would see it at `source`. The most recent matching
     * `{% load %}` is tried first, then the builtin libraries, and the result is empty if neither
     * matches.
     */
    fun resolveLoadedRegistrations(
        source: PsiElement,
        name: String,
        kind: DjangoTemplateRegistrationKind,
    ): List<PyFunction> {
        // The list is reversed, so with `{% load a %}{% load b %}` where both libraries define
        // `x`, `x` resolves to b's function. A `from` load is only considered when it imports
        // `name`.
        val loadedResolution = loadedLibraries(source)
            .asReversed()
            .asSequence()
            .filter { it.importedNames == null || name in it.importedNames }
            .map { resolveRegistrations(source, it.name, name, kind) }
            .firstOrNull { it.isNotEmpty() }
        if (loadedResolution != null) return loadedResolution

        // Builtins are consulted only when no loaded library matched. The last builtin library
        // that registers the name wins.
        val builtinResolution = source.containingFile?.virtualFile
            ?.let { DjangoTemplateRootsProvider.getInstance(source.project).builtinTemplateTagLibraries(it) }
            .orEmpty()
            .asReversed()
            .asSequence()
            .map { library ->
                registrations(library)
                    .filter { it.name == name && (kind == DjangoTemplateRegistrationKind.ANY || it.kind == kind) }
                    .map(DjangoTemplateRegistration::function)
            }
            .firstOrNull { it.isNotEmpty() }

        return builtinResolution.orEmpty()
    }

    /**
     * Collects matching functions from every file that the library name resolves to. Duplicates
     * are removed by file URL plus offset, because a function can be reached through more than one
     * file entry.
     */
    fun resolveRegistrations(
        source: PsiElement,
        libraryName: String,
        name: String,
        kind: DjangoTemplateRegistrationKind,
    ): List<PyFunction> =
        resolveLibraries(source, libraryName)
            .onEach { ProgressManager.checkCanceled() }
            .asSequence()
            .flatMap { file ->
                registrations(file)
                    .asSequence()
                    .filter { it.name == name && (kind == DjangoTemplateRegistrationKind.ANY || it.kind == kind) }
                    .map(DjangoTemplateRegistration::function)
            }
            .distinctBy { it.containingFile.virtualFile?.url + ":" + it.textOffset }
            .toList()

    /**
     * Only load tags that start before `source` in the text are counted, so a load placed after a
     * usage does not affect it.
     */
    private fun loadedLibraries(source: PsiElement): List<DjangoLoadedTemplateLibrary> {
        val containingFile = source.containingFile ?: return emptyList()
        return PsiTreeUtil.findChildrenOfType(containingFile, DjangoTemplateLoadTag::class.java)
            .asSequence()
            .filter { it.textOffset < source.textOffset }
            .flatMap { loadedLibraries(it) }
            .toList()
    }

    /**
     * `{% load a b %}` yields two whole libraries. `{% load up low from text %}` yields library
     * `text` limited to `{up, low}`. A `from` form with no library name after the keyword yields
     * nothing.
     */
    private fun loadedLibraries(
        loadTag: DjangoTemplateLoadTag,
    ): Sequence<DjangoLoadedTemplateLibrary> {
        val libraryNames = PsiTreeUtil.getChildrenOfTypeAsList(loadTag, DjangoTemplateLibraryName::class.java)
        val fromKeyword = loadTag.node.findChildByType(DjangoTemplateTypes.FROM)
            ?: return libraryNames.asSequence().map { DjangoLoadedTemplateLibrary(it.text, null) }
        val libraryName = libraryNames.firstOrNull { it.textOffset > fromKeyword.startOffset }
            ?: return emptySequence()
        return sequenceOf(
            DjangoLoadedTemplateLibrary(
                name = libraryName.text,
                importedNames = libraryNames
                    .asSequence()
                    .filter { it.textOffset < fromKeyword.startOffset }
                    .mapTo(linkedSetOf()) { it.text },
            ),
        )
    }

    private fun registrations(file: PyFile): List<DjangoTemplateRegistration> =
        CachedValuesManager.getCachedValue(file) {
            // Registrations resolve names in other modules too (the Library class, imported functions).
            CachedValueProvider.Result.create(computeRegistrations(file), PsiModificationTracker.getInstance(file.project))
        }

    private fun computeRegistrations(file: PyFile): List<DjangoTemplateRegistration> {
        // A top-level assignment such as `register = template.Library()` contributes `register`.
        // Without such a variable the file registers nothing.
        val registerNames = file.topLevelAttributes
            .asSequence()
            .filter(::isDjangoLibraryAssignment)
            .mapNotNull { it.name }
            .toSet()
        if (registerNames.isEmpty()) return emptyList()
        val result = mutableListOf<DjangoTemplateRegistration>()
        // Only decorators on top-level functions are read, so functions nested in classes or other
        // functions are never registered this way.
        file.topLevelFunctions.forEach { function ->
            ProgressManager.checkCanceled()
            function.decoratorList?.decorators.orEmpty().forEach { decorator ->
                decoratorRegistration(decorator, function, registerNames)?.let(result::add)
            }
        }
        PsiTreeUtil.findChildrenOfType(file, PyCallExpression::class.java).forEach { call ->
            ProgressManager.checkCanceled()
            // A decorator is itself a call expression and was already handled above, so skipping
            // it avoids counting it twice.
            if (call is PyDecorator) return@forEach
            val statement = PsiTreeUtil.getParentOfType(call, PyStatement::class.java, false)
            // Only calls whose nearest enclosing statement sits directly in the file are
            // considered, which excludes calls inside function bodies.
            if (statement?.parent == file) callRegistration(call, file, registerNames)?.let(result::add)
        }
        // Later registrations of the same kind and name replace earlier ones.
        return result
            .sortedBy { it.offset }
            .associateBy { it.kind to it.name }
            .values
            .toList()
    }

    private fun isDjangoLibraryAssignment(target: PyTargetExpression): Boolean {
        val call = target.findAssignedValue() as? PyCallExpression ?: return false
        return DjangoPythonLibraryResolver.resolveCallQualifiedName(call) in DJANGO_LIBRARY_CLASSES
    }

    private fun decoratorRegistration(
        decorator: PyDecorator,
        function: PyFunction,
        registerNames: Set<String>,
    ): DjangoTemplateRegistration? {
        val callee = decorator.callee as? PyReferenceExpression ?: return null
        val registerReference = callee.qualifier as? PyReferenceExpression ?: return null
        // The register variable must be a bare name, so `mod.register.filter` is rejected.
        if (registerReference.qualifier != null || registerReference.referencedName !in registerNames) return null
        val registerTarget = registerReference.reference.resolve() as? PyTargetExpression ?: return null
        if (!isDjangoLibraryAssignment(registerTarget)) return null
        val kind = registrationKind(callee.referencedName) ?: return null
        val nameExpression = decorator.getKeywordArgument(NAME_ARGUMENT)
            ?: (if (callee.referencedName in setOf("filter", "tag")) decorator.arguments.firstOrNull().takeUnless { it is PyKeywordArgument } else null)
        // If a name argument is present but is not a plain string literal, the whole registration
        // is dropped instead of falling back to the function name.
        val name = nameExpression?.let { literalString(it) ?: return null }
            ?: function.name
            ?: return null
        return DjangoTemplateRegistration(name, kind, function, decorator.textOffset)
    }

    /**
     * Handles statements such as `register.filter("cut", cut_impl)`, which registers `cut_impl` as
     * filter `cut`. Unlike the decorator form, a name argument that is not a literal falls through
     * to the next source.
     */
    private fun callRegistration(
        call: PyCallExpression,
        file: PyFile,
        registerNames: Set<String>,
    ): DjangoTemplateRegistration? {
        val callee = call.callee as? PyReferenceExpression ?: return null
        val registerReference = callee.qualifier as? PyReferenceExpression ?: return null
        if (registerReference.qualifier != null ||
            registerReference.referencedName !in registerNames
        ) {
            return null
        }
        // When the reference does not resolve, the register variable is looked up by name among
        // the file's top-level attributes.
        val registerTarget = registerReference.reference.resolve() as? PyTargetExpression
            ?: registerReference.referencedName?.let(file::findTopLevelAttribute)
            ?: return null
        if (!isDjangoLibraryAssignment(registerTarget)) return null
        val kind = registrationKind(callee.referencedName) ?: return null
        val positionalArguments = call.arguments.filter { it !is PyKeywordArgument }
        // The target is the last positional reference argument that resolves to a function or
        // names a top-level function. In `register.tag("t", compile_t)` that is `compile_t`, and
        // `"t"` is skipped because it is not a reference.
        val target = positionalArguments.asReversed().asSequence()
            .filterIsInstance<PyReferenceExpression>()
            .mapNotNull { argument ->
                argument.reference.resolve() as? PyFunction
                    ?: argument.referencedName?.let(file::findTopLevelFunction)
            }
            .firstOrNull() ?: return null
        val positionalName = if (callee.referencedName == "filter" || callee.referencedName == "tag") {
            literalString(positionalArguments.firstOrNull())
        } else {
            null
        }
        val name = literalString(call.getKeywordArgument(NAME_ARGUMENT))
            ?: positionalName
            ?: target.name
            ?: return null
        return DjangoTemplateRegistration(name, kind, target, call.textOffset)
    }

    /**
     * Any other attribute name yields null, and the callers then ignore that decorator or call.
     */
    private fun registrationKind(name: String?): DjangoTemplateRegistrationKind? =
        when (name) {
            "inclusion_tag",
            "simple_tag",
            "tag",
            -> DjangoTemplateRegistrationKind.TAG
            "filter" -> DjangoTemplateRegistrationKind.FILTER
            else -> null
        }

    /**
     * Returns null for non-string arguments and for interpolated strings, whose value is not known
     * statically.
     */
    private fun literalString(element: PsiElement?): String? {
        val literal = element as? PyStringLiteralExpression ?: return null
        if (literal.isInterpolated) return null
        return literal.stringValue
    }

    /**
     * A null `importedNames` means the whole library was loaded without `from`.
     */
    private data class DjangoLoadedTemplateLibrary(
        val name: String,
        val importedNames: Set<String>?,
    )

    /**
     * `offset` is the decorator or call position, used so that a later registration of the same
     * kind and name replaces an earlier one.
     */
    internal data class DjangoTemplateRegistration(
        val name: String,
        val kind: DjangoTemplateRegistrationKind,
        val function: PyFunction,
        val offset: Int,
    )
}
