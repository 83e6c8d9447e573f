/*
 * Resolves names used in Django templates to the Python elements that supply their values, and
 * finds the template references that point back to a given Python element. resolveRoot first
 * replays earlier tags in the same template for `for`, `with` and `as` bindings, then looks for
 * Python files whose string literals name the template and reads their render-call context
 * dictionaries, class-based view attributes, get_context_data bodies and context processor
 * dictionaries. resolveSegment and finalOrigins walk the remaining dotted segments through
 * ValueOrigin records, using dict literal keys, sequence indexes, type members and collection item
 * types. findTemplateReferences runs the reverse direction through a variable-name index. Only the
 * lexical lookup answers while indexes are in dumb mode; the index-based paths return empty lists
 * then.
 */
package com.obriro.django.template.resolve

import com.obriro.django.python.DjangoPythonLibraryResolver
import com.obriro.django.python.DjangoTypeEvalContexts
import com.obriro.django.template.DjangoTemplateLanguage
import com.obriro.django.template.index.DjangoPythonStringLiteralIndex
import com.obriro.django.template.index.DjangoTemplateVariableNameIndex
import com.obriro.django.template.psi.DjangoTemplateBlocktranslateTag
import com.obriro.django.template.psi.DjangoTemplateCycleTag
import com.obriro.django.template.psi.DjangoTemplateEmptyTag
import com.obriro.django.template.psi.DjangoTemplateEndblocktranslateTag
import com.obriro.django.template.psi.DjangoTemplateEndforTag
import com.obriro.django.template.psi.DjangoTemplateEndwithTag
import com.obriro.django.template.psi.DjangoTemplateFirstofTag
import com.obriro.django.template.psi.DjangoTemplateForTag
import com.obriro.django.template.psi.DjangoTemplateKwarg
import com.obriro.django.template.psi.DjangoTemplateNowTag
import com.obriro.django.template.psi.DjangoTemplateQuerystringTag
import com.obriro.django.template.psi.DjangoTemplateRegroupTag
import com.obriro.django.template.psi.DjangoTemplateTagBlock
import com.obriro.django.template.psi.DjangoTemplateTranslateTag
import com.obriro.django.template.psi.DjangoTemplateTypes
import com.obriro.django.template.psi.DjangoTemplateUrlTag
import com.obriro.django.template.psi.DjangoTemplateVariable
import com.obriro.django.template.psi.DjangoTemplateVariableReference
import com.obriro.django.template.psi.DjangoTemplateWidthratioTag
import com.obriro.django.template.psi.DjangoTemplateWithTag
import com.obriro.django.template.python.DjangoPythonTemplateReference
import com.obriro.django.template.python.DjangoPythonTemplateSemantics
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.search.SearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.DumbModeAccessType
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.python.psi.AccessDirection
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyDictLiteralExpression
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyKeyValueExpression
import com.jetbrains.python.psi.PyKeywordArgument
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyReturnStatement
import com.jetbrains.python.psi.PySequenceExpression
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PySubscriptionExpression
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.PyTypedElement
import com.jetbrains.python.psi.resolve.PyResolveContext
import com.jetbrains.python.psi.types.PyCollectionType
import com.jetbrains.python.psi.types.PyInstantiableType
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.TypeEvalContext

/**
 * Holds no state besides the project, so one instance per project is shared through getInstance
 * and every call recomputes its result from the current PSI and indexes.
 */
class DjangoTemplateContextResolver(
    private val project: Project
) {
    /**
     * One step of a dotted walk. navigation is the element reported as the resolve target.
     * expression is the Python expression whose literal shape (dict, list, tuple) can still be
     * inspected. type is the inferred type used for member lookup. An origin with a null
     * expression cannot be followed further, because resolveMember needs the expression as its
     * lookup location.
     */
    private data class ValueOrigin(
        val navigation: PsiElement,
        val expression: PyExpression?,
        val type: PyType?,
    )

    /**
     * Each reference is mapped to the leaf at the start of its range, which is the name token
     * inside the template variable rather than the whole variable.
     */
    fun findTemplateUsages(target: PsiElement): List<PsiElement> =
        findTemplateReferences(target).mapNotNull { reference ->
            val variable = reference.element
            variable.findElementAt(reference.rangeInElement.startOffset)
        }

    /**
     * The reverse of resolveRoot and resolveSegment: a template reference is kept only when the
     * template side actually resolves to target, so the index only narrows the candidate files.
     */
    fun findTemplateReferences(
        target: PsiElement,
        scope: SearchScope = GlobalSearchScope.projectScope(project)
    ): List<DjangoTemplateVariableReference> {
        // Index reads are unavailable in dumb mode, so the search reports nothing instead of
        // partial results.
        if (project.isDisposed || DumbService.isDumb(project)) return emptyList()
        // A string literal such as the dict key "user" is searched by its unquoted value, while
        // interpolated literals (f-strings) are skipped. Any other element is searched by its
        // declared name. An empty name yields no search.
        val name = if (target is PyStringLiteralExpression) {
            target.takeUnless { it.isInterpolated }?.stringValue
        } else {
            (target as? PsiNamedElement)?.name
        }?.takeIf { it.isNotEmpty() } ?: return emptyList()
        // The index is always queried within project scope. A non-global scope, such as a local
        // scope, falls back to the whole project here, and the original scope is applied per
        // element further down.
        val indexScope = if (scope is GlobalSearchScope) {
            scope.intersectWith(GlobalSearchScope.projectScope(project))
        } else {
            GlobalSearchScope.projectScope(project)
        }
        // Reads the index under the RELIABLE_DATA_ONLY access type, so the lookup is allowed to
        // run even if dumb mode begins after the check above.
        val files = DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode<Collection<VirtualFile>> {
            FileBasedIndex.getInstance().getContainingFiles(DjangoTemplateVariableNameIndex.NAME, name, indexScope)
        }
        val psiManager = PsiManager.getInstance(project)
        // Files are sorted by path so results come in a stable order. The final distinctBy drops
        // references that share file URL, offset and range, which happens when a template file is
        // reached through more than one path.
        return files.sortedBy { it.path }.flatMap { file ->
            ProgressManager.checkCanceled()
            val psiFile = psiManager.findFile(file) ?: return@flatMap emptyList<DjangoTemplateVariableReference>()
            // The template tree is taken from the view provider because a file can carry several
            // languages. Files without a Django template tree contribute nothing.
            val templateFile = psiFile.viewProvider.getPsi(DjangoTemplateLanguage) ?: return@flatMap emptyList()
            // The cheap text check, where the referenced substring must equal name, runs before
            // multiResolve. Only then is each resolve result compared to target with
            // areElementsEquivalent.
            PsiTreeUtil.findChildrenOfType(templateFile, DjangoTemplateVariable::class.java)
                .asSequence()
                .flatMap { it.references.asSequence() }
                .filterIsInstance<DjangoTemplateVariableReference>()
                .filter { PsiSearchScopeUtil.isInScope(scope, it.element) }
                .filter { it.rangeInElement.substring(it.element.text) == name }
                .filter { reference ->
                    reference.multiResolve(false).any { result ->
                        result.element?.let { resolved -> psiManager.areElementsEquivalent(resolved, target) } == true
                    }
                }
                .toList()
        }.distinctBy { reference ->
            val variable = reference.element
            "${variable.containingFile?.virtualFile?.url}:${variable.textOffset}:${reference.rangeInElement}"
        }
    }

    /**
     * Resolves the segment at segmentIndex of a dotted variable. For {{ user.profile.name }} with
     * segments [user, profile, name] and segmentIndex 2, the root user is resolved first, then
     * profile is looked up on its value, then name, and the navigation elements of the last step
     * are returned.
     */
    fun resolveSegment(
        variable: DjangoTemplateVariable,
        segments: List<String>,
        segmentIndex: Int
    ): List<PsiElement> {
        // An index outside the segment list yields no targets instead of throwing.
        if (segmentIndex !in segments.indices) return emptyList()
        val typeContext = DjangoTypeEvalContexts.codeInsightFallback(project)
        val roots = resolveRoot(variable, segments.first())
        // Index 0 asks for the root name itself, so the binding sites are returned without any
        // type evaluation.
        if (segmentIndex == 0) return roots
        // Each root is converted to the value it holds, which may be a loop item type or a `with`
        // expression rather than the binding element itself.
        var origins = roots.flatMap { rootValueOrigins(variable, it, typeContext) }
        for (index in 1..segmentIndex) {
            ProgressManager.checkCanceled()
            // Deduplicating by file URL and offset keeps the list from growing when several roots
            // reach the same member. An empty list ends the walk early, since no later segment can
            // resolve.
            origins = origins.flatMap { resolveMember(it, segments[index], typeContext) }
                .distinctBy(::originKey)
            if (origins.isEmpty() || index == segmentIndex) break
        }
        return origins.map { it.navigation }
    }

    /**
     * Turns a root binding into value origins. A binding inside a kwarg, as in {% with
     * total=order.total %}, takes the fully resolved value of the kwarg's expression. A loop
     * variable takes the item type of its iterable. Anything else is treated as a Python element.
     */
    private fun rootValueOrigins(
        variable: DjangoTemplateVariable,
        target: PsiElement,
        typeContext: TypeEvalContext
    ): List<ValueOrigin> {
        PsiTreeUtil.getParentOfType(target, DjangoTemplateKwarg::class.java, false)?.let { kwarg ->
            return finalOrigins(kwarg.filterExpression.variable ?: return emptyList(), typeContext)
        }
        val forTag = PsiTreeUtil.getParentOfType(target, DjangoTemplateForTag::class.java, false)
        // Only names before the iterable count as loop variables. In {% for item in order.items
        // %}, `item` lies before `order.items`, so its origin is the item type of whatever
        // order.items resolves to. The iterable's own names fall through to valueOrigin.
        if (forTag != null && target.textOffset < forTag.filterExpression.textOffset) {
            return finalOrigins(forTag.filterExpression.variable ?: return emptyList(), typeContext)
                .mapNotNull { origin ->
                    iteratedItemType(origin, typeContext)?.let { ValueOrigin(target, origin.expression, it) }
                }
        }
        // A target that valueOrigin does not recognise, such as a template leaf, produces no
        // origin.
        return listOfNotNull(valueOrigin(target, typeContext))
    }

    /**
     * Resolves every segment of a template variable's text, splitting on dots. Unlike
     * resolveSegment it keeps the ValueOrigin records, so callers can inspect the final expression
     * and type. A single-segment text like `items` skips the loop because its range 1..0 is empty.
     */
    private fun finalOrigins(variable: DjangoTemplateVariable, typeContext: TypeEvalContext): List<ValueOrigin> {
        val segments = variable.text.split('.')
        var origins = resolveRoot(variable, segments.first()).flatMap { rootValueOrigins(variable, it, typeContext) }
        for (index in 1..segments.lastIndex) {
            origins = origins.flatMap { resolveMember(it, segments[index], typeContext) }.distinctBy(::originKey)
            if (origins.isEmpty()) break
        }
        return origins
    }

    /**
     * For a literal list, tuple, set or dict, the item type comes from the elements themselves. It
     * is only reported when every typed element reduces to one instance type name: [1, 2] gives
     * int, while [1, "a"] gives null. Elements with no inferred type are ignored.
     */
    private fun iteratedItemType(origin: ValueOrigin, typeContext: TypeEvalContext): PyType? {
        val sequence = origin.expression as? PySequenceExpression
        if (sequence != null) {
            // Iterating a dict yields its keys.
            val elements = if (sequence is PyDictLiteralExpression) sequence.elements.map { it.key } else sequence.elements.toList()
            val elementTypes = elements.mapNotNull { typeContext.getType(it) }
            return elementTypes
                .map(::toInstanceType)
                .distinctBy { it.name }
                .singleOrNull()
        }
        // A non-literal value uses the declared collection type, so a value typed list[Order]
        // yields Order. Any other type yields null.
        return (origin.type as? PyCollectionType)?.iteratedItemType
    }

    /**
     * Lookup order matters. Bindings made earlier in the same template shadow view context, and
     * this lexical step needs no index, so it still works in dumb mode.
     */
    fun resolveRoot(variable: DjangoTemplateVariable, name: String): List<PsiElement> {
        if (project.isDisposed || name.isEmpty()) return emptyList()
        lexicalBinding(variable, name)?.let { return listOf(it) }
        if (DumbService.isDumb(project)) return emptyList()
        val sourceFile = variable.containingFile?.virtualFile ?: return emptyList()
        // Template names are the template's paths relative to each template root. For example,
        // templates/shop/cart.html under the root templates gives "shop/cart.html". A file under
        // no root has no name a view could use, so nothing resolves.
        val templateNames = DjangoTemplateRootsProvider.getInstance(project).orderedRoots(sourceFile)
            .mapNotNull { root -> VfsUtilCore.getRelativePath(sourceFile, root.directory, '/') }
            .distinct()
        if (templateNames.isEmpty()) return emptyList()

        // Candidate Python files are keyed by URL in a linked map, so a file found under several
        // template names is kept once, at its first position.
        val candidates = linkedMapOf<String, VirtualFile>()
        val index = FileBasedIndex.getInstance()
        val indexScope = GlobalSearchScope.projectScope(project)
        templateNames.forEach { templateName ->
            ProgressManager.checkCanceled()
            val files = DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode<Collection<VirtualFile>> {
                // Finds Python files containing a string literal whose indexed key matches this
                // template name.
                index.getContainingFiles(DjangoPythonStringLiteralIndex.NAME, templateName, indexScope)
            }
            files.forEach { candidates.putIfAbsent(it.url, it) }
        }

        // Context processors configured for this template contribute the keys of dict literals
        // they return, kept only where the key equals name.
        val processorBindings = DjangoTemplateRootsProvider.getInstance(project)
            .resolveContextProcessors(sourceFile)
            .flatMap(::returnedDictionaryBindings)
            .filter { it.first == name }
            .map { it.second }
        val psiManager = PsiManager.getInstance(project)
        // View and processor bindings are merged and deduplicated by file URL and offset, so a
        // binding reached twice is reported once.
        return (
            candidates.values.sortedBy { it.path }.flatMap { file ->
                ProgressManager.checkCanceled()
                val pyFile = psiManager.findFile(file) as? PyFile ?: return@flatMap emptyList<PsiElement>()
                contextBindings(pyFile, sourceFile, templateNames, name)
            } + processorBindings
            ).distinctBy { "${it.containingFile?.virtualFile?.url}:${it.textOffset}" }
    }

    /**
     * Tries, in order: a matching key of a dict literal, a numeric index into a sequence literal,
     * a member of the receiver type, and, for numeric segments only, the item type of a
     * collection. The first step that yields anything wins.
     */
    private fun resolveMember(
        origin: ValueOrigin,
        name: String,
        typeContext: TypeEvalContext
    ): List<ValueOrigin> {
        (origin.expression as? PyDictLiteralExpression)?.let { dictionary ->
            val matches = dictionary.elements.mapNotNull { element ->
                val key = element.key as? PyStringLiteralExpression ?: return@mapNotNull null
                if (key.isInterpolated || key.stringValue != name) return@mapNotNull null
                val value = element.value ?: return@mapNotNull null
                // For {"name": customer} and segment name, the origin navigates to the key literal
                // but continues the walk with the value `customer` and its type.
                ValueOrigin(key, value, typeContext.getType(value))
            }
            // A dict without a matching key falls through to type lookup, so dict methods such as
            // `items` can still resolve.
            if (matches.isNotEmpty()) return matches
        }
        val location = origin.expression ?: return emptyList()

        // Django templates index with numeric segments such as `items.0`. Negative or non-numeric
        // segments leave index null.
        val index = name.toIntOrNull()?.takeIf { it >= 0 }
        (origin.expression as? PySequenceExpression)?.let { sequence ->
            val element = index?.let { sequence.elements?.getOrNull(it) }
            if (element != null) {
                // An index into a literal resolves to the element itself: `.1` on [a, b] gives b.
                return listOf(ValueOrigin(element, element, typeContext.getType(element)))
            }
        }

        // The origin's own type is preferred, because it may already be a loop item type or an
        // annotation that the expression alone would not give.
        val receiverType = origin.type ?: typeContext.getType(location) ?: return emptyList()
        // Member lookup reads with the given type context. Each resolved element is converted back
        // to an origin, and results without an element or without a usable origin are dropped.
        val members = receiverType.resolveMember(
            name,
            location,
            AccessDirection.READ,
            PyResolveContext.defaultContext(typeContext),
        ).orEmpty().mapNotNull { result ->
            result.element?.let { valueOrigin(it, typeContext) }
        }
        if (members.isNotEmpty()) return members

        // Numeric segment on a non-literal collection, as in `orders.0` with orders typed
        // list[Order]. Navigation and expression stay on the collection while the type becomes
        // Order, so later segments are looked up on Order.
        if (index == null) return emptyList()
        (receiverType as? PyCollectionType)?.iteratedItemType?.let { item ->
            return listOf(ValueOrigin(origin.navigation, origin.expression, toInstanceType(item)))
        }
        return emptyList()
    }

    /**
     * Maps a resolved Python element to the value it stands for. A dict key gives its value, a
     * subscript key in an assignment such as context["user"] = request.user gives the assigned
     * value, a function gives its return type, and a target expression gives its assigned value
     * and best known type. Other elements give null.
     */
    private fun valueOrigin(target: PsiElement, typeContext: TypeEvalContext): ValueOrigin? {
        if (target is PyStringLiteralExpression) {
            val keyValue = target.parent as? PyKeyValueExpression
            // The identity check makes sure the literal is the key, not the value, of the pair.
            if (keyValue != null && keyValue.key == target) {
                // A key with no value still navigates to the key, but the walk cannot continue
                // past it.
                val value = keyValue.value ?: return ValueOrigin(target, null, null)
                return ValueOrigin(target, value, typeContext.getType(value))
            }
            val subscription = target.parent as? PySubscriptionExpression
            val assignment = subscription?.parent as? PyAssignmentStatement
            if (subscription?.indexExpression == target && assignment != null) {
                val value = assignment.assignedValue
                return ValueOrigin(target, value, value?.let { typeContext.getType(it) })
            }
        }
        return when (target) {
            is PyFunction -> ValueOrigin(target, null, typeContext.getReturnType(target))
            is PyTargetExpression -> {
                val value = target.findAssignedValue()
                // The annotation may sit on the target itself or on the enclosing annotated
                // assignment statement.
                val annotation = target.annotation ?: (target.parent as? PyAssignmentStatement)?.annotation
                val annotationType = annotation?.value?.let { expression ->
                    typeContext.getType(expression)?.let { type ->
                        if (type is PyInstantiableType<*> && type.isDefinition) type.toInstance() else type
                    }
                }
                // A ForeignKey or OneToOneField call is checked first, so `author =
                // ForeignKey(Author)` yields an Author instance rather than the field's own type.
                // Otherwise the inferred target type, then the annotation, then the assigned
                // value's type are used.
                val type = djangoRelatedModelType(value, typeContext)
                    ?: typeContext.getType(target)
                    ?: annotationType
                    ?: value?.let { typeContext.getType(it) }
                // Class-object types are reported as the types of their instances.
                ValueOrigin(target, value ?: target, type?.let(::toInstanceType))
            }
            is PyExpression -> ValueOrigin(target, target, typeContext.getType(target))
            is PyTypedElement -> ValueOrigin(target, null, typeContext.getType(target))
            else -> null
        }
    }

    /**
     * Identifies an origin by file URL and offset of its navigation element, so origins with
     * different expressions or types but the same target collapse into one.
     */
    private fun originKey(origin: ValueOrigin): String =
        "${origin.navigation.containingFile?.virtualFile?.url}:${origin.navigation.textOffset}"

    /**
     * A type describing a class object becomes the type of its instances. For example, the type of
     * `User` itself becomes a User instance. Other types are returned unchanged.
     */
    private fun toInstanceType(type: PyType): PyType =
        if (type is PyInstantiableType<*> && type.isDefinition) type.toInstance() else type

    private fun djangoRelatedModelType(value: PyExpression?, typeContext: TypeEvalContext): PyType? {
        val call = value as? PyCallExpression ?: return null
        // Only calls whose resolved qualified name is one of RELATED_FIELD_CALLS are treated as
        // relation fields.
        if (DjangoPythonLibraryResolver.resolveCallQualifiedName(call) !in RELATED_FIELD_CALLS) return null
        // The related model must be the first, positional argument. A first argument like
        // `to=Author` is a keyword argument and yields null.
        val relationArgument = call.arguments.firstOrNull()?.takeUnless { it is PyKeywordArgument } ?: return null
        // A class reference is resolved directly. A string such as "Author" or "blog.Post" goes
        // through resolveStringRelatedClass.
        val relatedClass = relationArgument.reference?.resolve() as? PyClass
            ?: (relationArgument as? PyStringLiteralExpression)?.let { resolveStringRelatedClass(call, it) }
            ?: return null
        val classType = relatedClass.getType(typeContext) ?: return null
        return toInstanceType(classType)
    }

    /**
     * Resolves a related model written as a string: `"self"`, a class name from the same file,
     * or `"app_label.ModelName"`.
     */
    private fun resolveStringRelatedClass(
        call: PyCallExpression,
        relationExpression: PyStringLiteralExpression
    ): PyClass? {
        // An interpolated literal has no fixed value to resolve.
        if (relationExpression.isInterpolated) return null
        val relation = relationExpression.stringValue
        // The nearest enclosing class of the field call is the model that declares the field,
        // which is what "self" refers to.
        val ownerClass = PsiTreeUtil.getParentOfType(call, PyClass::class.java, true)
        if (relation == SELF_RELATION) return ownerClass
        // A bare name is looked up only among top-level classes of the same file.
        if (!relation.contains('.')) {
            return ((call.containingFile as? PyFile)?.findTopLevelClass(relation))
        }
        // The split is at the last dot: "blog.Post" gives app "blog" and model "Post", and
        // "a.b.Post" gives app "a.b". A leading or trailing dot leaves one part empty and yields
        // null.
        val appLabel = relation.substringBeforeLast('.')
        val modelName = relation.substringAfterLast('.')
        if (appLabel.isEmpty() || modelName.isEmpty()) return null
        val sourceFile = call.containingFile?.virtualFile ?: return null
        return DjangoTemplateRootsProvider.getInstance(project).resolveAppModel(
            sourceFile,
            appLabel,
            modelName
        )
    }

    /**
     * Finds where a Python file binds name for this template. It keeps string literals whose
     * lookup keys include a template name and whose template reference resolves to this exact
     * file. A literal inside a call, as in render(request, "shop/cart.html", {"cart": cart}),
     * reads that call's static context dictionary. A literal outside any call is treated as part
     * of a class-based view.
     */
    private fun contextBindings(
        pyFile: PyFile,
        templateFile: VirtualFile,
        templateNames: List<String>,
        name: String
    ): List<PsiElement> {
        return PsiTreeUtil.findChildrenOfType(pyFile, PyStringLiteralExpression::class.java)
            .asSequence()
            .filter { !it.isInterpolated && DjangoPythonStringLiteralIndex.lookupKeys(it.stringValue).any(templateNames::contains) }
            .filter { literal ->
                literal.references.filterIsInstance<DjangoPythonTemplateReference>().any { reference ->
                    reference.multiResolve(false).any { it.element?.containingFile?.virtualFile == templateFile }
                }
            }
            .toList()
            .flatMap { literal ->
                val call = PsiTreeUtil.getParentOfType(literal, PyCallExpression::class.java, true)
                if (call != null) {
                    DjangoPythonTemplateSemantics.staticContext(call)?.let(::dictionaryBindings).orEmpty()
                } else {
                    PsiTreeUtil.getParentOfType(literal, PyClass::class.java, true)?.let(::classViewBindings).orEmpty()
                }
            }
            .filter { binding -> binding.first == name }
            .map { it.second }
    }

    /**
     * A class-based view binds the string value of context_object_name, so context_object_name =
     * "order" binds order to that literal. It also binds keys set or returned in get_context_data.
     */
    private fun classViewBindings(owner: PyClass): List<Pair<String, PsiElement>> = buildList {
        owner.classAttributes.asSequence()
            .filter { it.name == CONTEXT_OBJECT_NAME }
            .mapNotNull { it.findAssignedValue() }
            .filterIsInstance<PyStringLiteralExpression>()
            .filterNot { it.isInterpolated }
            .forEach { add(it.stringValue to it) }
        owner.methods.asSequence()
            .filter { it.name == GET_CONTEXT_DATA }
            .flatMap { methodBindings(it) }
            .forEach { add(it) }
    }

    /**
     * Combines both recognised get_context_data styles: filling the dict from super() and
     * returning a dict literal.
     */
    private fun methodBindings(function: PyFunction): Sequence<Pair<String, PsiElement>> =
        returnedContextMutationBindings(function).asSequence() + returnedDictionaryBindings(function).asSequence()

    /**
     * Recognises only the straight-line pattern `context = super().get_context_data(...)`, then
     * `context["key"] = value`, then `return context`. Any deviation returns an empty list,
     * including branches, loops, rebinding of the name or a second return.
     */
    private fun returnedContextMutationBindings(function: PyFunction): List<Pair<String, PsiElement>> {
        // There must be exactly one return belonging to this function, not to a nested one. It
        // must sit at the top level of the body and return a plain name.
        val returnedReference = PsiTreeUtil.findChildrenOfType(function, PyReturnStatement::class.java)
            .asSequence()
            .filter { PsiTreeUtil.getParentOfType(it, PyFunction::class.java, true) == function }
            .toList()
            .singleOrNull()
            ?.takeIf { it.parent == function.statementList }
            ?.expression as? PyReferenceExpression
            ?: return emptyList()
        // A qualified name such as self.context is not the local dictionary this pattern tracks.
        if (returnedReference.qualifier != null) return emptyList()
        val contextName = returnedReference.referencedName ?: return emptyList()
        val assignments = PsiTreeUtil.findChildrenOfType(function, PyAssignmentStatement::class.java)
            .asSequence()
            .filter { PsiTreeUtil.getParentOfType(it, PyFunction::class.java, true) == function }
            .toList()
        // singleOrNull means two qualifying initializers count as no match.
        val initializer = assignments.singleOrNull { assignment ->
            (assignment.targets.singleOrNull() as? PyTargetExpression)?.name == contextName &&
                isSuperContextCall(assignment.assignedValue)
        } ?: return emptyList()
        // The initializer must run unconditionally and before the return, or keys set later could
        // belong to a different dictionary.
        if (initializer.parent != function.statementList || initializer.textOffset >= returnedReference.textOffset) {
            return emptyList()
        }
        // Any other assignment to the same name, even `context = {}` elsewhere in the body, could
        // replace the dictionary, so it disables the match.
        val reassigned = assignments.any { assignment ->
            assignment != initializer && assignment.targets.any { (it as? PyTargetExpression)?.name == contextName }
        }
        if (reassigned) return emptyList()
        // Mutations are assignments with a subscript target rooted at the unqualified context
        // name.
        val mutations = assignments
            .filterNot { it == initializer }
            .filter { assignment ->
                assignment.targets.any { target ->
                    val root = (target as? PySubscriptionExpression)?.rootOperand as? PyReferenceExpression
                    root?.qualifier == null && root?.referencedName == contextName
                }
            }
        // Every mutation must be at the top level, start after the initializer ends and come
        // before the return. One conditional or late write rejects all keys.
        if (mutations.any {
                it.parent != function.statementList ||
                    initializer.textRange.endOffset > it.textOffset ||
                    it.textOffset >= returnedReference.textOffset
            }) return emptyList()

        // Only string-literal, non-interpolated subscript keys are bound, each to its key literal.
        // Computed keys are skipped.
        return mutations.flatMap { assignment ->
            assignment.targets.mapNotNull { target ->
                val subscription = target as? PySubscriptionExpression ?: return@mapNotNull null
                val root = subscription.rootOperand as? PyReferenceExpression ?: return@mapNotNull null
                if (root.qualifier != null || root.referencedName != contextName) return@mapNotNull null
                val key = subscription.indexExpression as? PyStringLiteralExpression ?: return@mapNotNull null
                if (key.isInterpolated) null else key.stringValue to key
            }
        }
    }

    /**
     * Matches `super().get_context_data(...)`: the callee must be named get_context_data and be
     * qualified by a call to an unqualified `super`. The arguments of super are not checked.
     */
    private fun isSuperContextCall(expression: PyExpression?): Boolean {
        val call = expression as? PyCallExpression ?: return false
        val callee = call.callee as? PyReferenceExpression ?: return false
        if (callee.referencedName != GET_CONTEXT_DATA) return false
        val superCall = callee.qualifier as? PyCallExpression ?: return false
        val superReference = superCall.callee as? PyReferenceExpression ?: return false
        return superReference.qualifier == null && superReference.referencedName == SUPER
    }

    /**
     * Every return of the function itself, not of nested functions, that returns a dict literal
     * contributes its keys. Returns of other expressions are ignored.
     */
    private fun returnedDictionaryBindings(function: PyFunction): List<Pair<String, PsiElement>> =
        PsiTreeUtil.findChildrenOfType(function, PyReturnStatement::class.java).asSequence()
            .filter { PsiTreeUtil.getParentOfType(it, PyFunction::class.java, true) == function }
            .mapNotNull { it.expression as? PyDictLiteralExpression }
            .flatMap { dictionaryBindings(it).asSequence() }
            .toList()

    /**
     * Yields (key text, key literal) for each string key. Non-string and interpolated keys are
     * skipped, and duplicate keys appear once per occurrence.
     */
    private fun dictionaryBindings(dictionary: PyDictLiteralExpression): List<Pair<String, PsiElement>> =
        dictionary.elements.mapNotNull { element ->
            val key = element.key as? PyStringLiteralExpression ?: return@mapNotNull null
            if (key.isInterpolated) null else key.stringValue to key
        }

    /**
     * Replays every tag block that ends before the variable, in text order, keeping a stack of
     * open scopes. In {% for x in xs %}{% with y=x %}{{ y }}, the stack holds a FOR frame with x
     * and a WITH frame with y. An {% endfor %} before the variable would remove both. Names in an
     * opening tag itself, like xs, are not affected by that tag.
     */
    private fun lexicalBinding(variable: DjangoTemplateVariable, name: String): PsiElement? {
        val frames = mutableListOf<ScopeFrame>()
        // Aliases set while no scope is open stay visible for the rest of the file. A later alias
        // with the same name replaces an earlier one.
        val fileBindings = linkedMapOf<String, PsiElement>()
        PsiTreeUtil.findChildrenOfType(variable.containingFile, DjangoTemplateTagBlock::class.java).asSequence()
            .filter { it.textRange.endOffset <= variable.textOffset }
            .sortedBy { it.textRange.startOffset }
            .forEach { block ->
                ProgressManager.checkCanceled()
                // The tag node is the first child of the block's content. Blocks with no content
                // match no branch and are skipped.
                val tag = block.tagContent?.firstChild
                // An `as` alias from a simple tag goes into the innermost open frame, so it
                // disappears when that frame closes. Outside any frame it is stored in
                // fileBindings.
                when (tag) {
                    is DjangoTemplateForTag -> frames += ScopeFrame(ScopeKind.FOR, forBindings(tag))
                    is DjangoTemplateWithTag -> frames += ScopeFrame(ScopeKind.WITH, withBindings(tag))
                    is DjangoTemplateBlocktranslateTag ->
                        // The `as` binding of blocktranslate becomes visible only after its end tag.
                        frames += ScopeFrame(ScopeKind.BLOCKTRANSLATE, linkedMapOf(), asBinding(tag))
                    is DjangoTemplateEmptyTag ->
                        // The empty clause binds no loop variables, but its endfor still closes this loop.
                        removeLastFrame(frames, ScopeKind.FOR)?.let { frames += ScopeFrame(ScopeKind.FOR, linkedMapOf()) }
                    is DjangoTemplateEndforTag ->
                        removeLastFrame(frames, ScopeKind.FOR)
                    is DjangoTemplateEndwithTag ->
                        removeLastFrame(frames, ScopeKind.WITH)
                    is DjangoTemplateEndblocktranslateTag ->
                        removeLastFrame(frames, ScopeKind.BLOCKTRANSLATE)
                            ?.deferredBinding
                            ?.let { (alias, target) ->
                                (frames.lastOrNull()?.bindings ?: fileBindings)[alias] = target
                            }
                    is DjangoTemplateCycleTag,
                    is DjangoTemplateFirstofTag,
                    is DjangoTemplateNowTag,
                    is DjangoTemplateRegroupTag,
                    is DjangoTemplateTranslateTag,
                    is DjangoTemplateUrlTag,
                    is DjangoTemplateQuerystringTag,
                    is DjangoTemplateWidthratioTag -> asBinding(tag)?.let { (alias, target) ->
                        (frames.lastOrNull()?.bindings ?: fileBindings)[alias] = target
                    }
                }
            }
        // The innermost frame that binds name wins, then outer frames, then file-level aliases.
        return frames.asReversed().firstNotNullOfOrNull { it.bindings[name] } ?: fileBindings[name]
    }

    /**
     * Loop variables are the leaves before the `in` token, without whitespace, the `for` keyword
     * and commas. {% for key, value in data.items %} binds key and value. A tag without `in` binds
     * nothing.
     */
    private fun forBindings(tag: DjangoTemplateForTag): MutableMap<String, PsiElement> {
        val leaves = leaves(tag)
        val inIndex = leaves.indexOfFirst { it.node.elementType == DjangoTemplateTypes.IN }
        if (inIndex < 0) return linkedMapOf()
        return leaves.take(inIndex)
            .filterNot { it is PsiWhiteSpace || it.node.elementType == DjangoTemplateTypes.FOR || it.node.elementType == DjangoTemplateTypes.COMMA }
            .associateBy { it.text }
            .toMutableMap()
    }

    /**
     * The kwarg form {% with total=order.total %} binds the first leaf of each kwarg that is not
     * whitespace or `=`. The other form, {% with order.total as total %}, binds the leaf after
     * each `as`. When names repeat, the later binding wins.
     */
    private fun withBindings(tag: DjangoTemplateWithTag): MutableMap<String, PsiElement> {
        val kwargs = tag.kwargList
        if (kwargs.isNotEmpty()) {
            return kwargs.mapNotNull { kwarg ->
                leaves(kwarg).firstOrNull { leaf ->
                    leaf !is PsiWhiteSpace && leaf.node.elementType != DjangoTemplateTypes.EQ
                }?.let { it.text to it }
            }.toMap().toMutableMap()
        }
        val leaves = leaves(tag)
        return leaves.mapIndexedNotNull { index, leaf ->
            if (leaf.node.elementType != DjangoTemplateTypes.AS) return@mapIndexedNotNull null
            leaves.drop(index + 1).firstNotNullOfOrNull { it.takeUnless { value -> value is PsiWhiteSpace }?.let { value -> value.text to value } }
        }.toMap().toMutableMap()
    }

    /**
     * The alias is the first non-whitespace leaf after the last AS or ASVAR token. In {% url
     * 'detail' pk=1 as detail_url %} it is detail_url. A tag without such a token gives null.
     */
    private fun asBinding(tag: PsiElement): Pair<String, PsiElement>? {
        val leaves = leaves(tag)
        val asIndex = leaves.indexOfLast {
            it.node.elementType == DjangoTemplateTypes.AS || it.node.elementType == DjangoTemplateTypes.ASVAR
        }
        if (asIndex < 0) return null
        return leaves.drop(asIndex + 1).firstNotNullOfOrNull { it.takeUnless { value -> value is PsiWhiteSpace }?.let { value -> value.text to value } }
    }

    /**
     * All childless descendants in document order, which the token scans above rely on.
     */
    private fun leaves(element: PsiElement): List<PsiElement> =
        PsiTreeUtil.collectElements(element) { it.firstChild == null }.toList()

    /**
     * Removes the most recent frame of the given kind together with every frame opened after it.
     * From [FOR, WITH, FOR], closing WITH leaves [FOR]. Without such a frame, the stack is
     * unchanged and null is returned.
     */
    private fun removeLastFrame(frames: MutableList<ScopeFrame>, kind: ScopeKind): ScopeFrame? {
        val index = frames.indexOfLast { it.kind == kind }
        if (index < 0) return null
        val frame = frames[index]
        frames.subList(index, frames.size).clear()
        return frame
    }

    /**
     * One kind per block tag that opens a scope, so an end tag closes only its own kind.
     */
    private enum class ScopeKind {
        FOR,
        WITH,
        BLOCKTRANSLATE,
    }

    /**
     * Bindings are mutable so `as` aliases can be added while the frame is open. deferredBinding
     * is only set for blocktranslate and is published when its end tag closes the frame.
     */
    private data class ScopeFrame(
        val kind: ScopeKind,
        val bindings: MutableMap<String, PsiElement>,
        val deferredBinding: Pair<String, PsiElement>? = null,
    )

    companion object {
        private const val CONTEXT_OBJECT_NAME = "context_object_name"
        private const val GET_CONTEXT_DATA = "get_context_data"
        private const val SELF_RELATION = "self"
        private const val SUPER = "super"
        /**
         * Both the re-exported models path and the defining module path are listed, so either
         * qualified name matches.
         */
        private val RELATED_FIELD_CALLS = setOf(
            "django.db.models.ForeignKey",
            "django.db.models.OneToOneField",
            "django.db.models.fields.related.ForeignKey",
            "django.db.models.fields.related.OneToOneField",
        )

        /**
         * Returns the project-level service instance.
         */
        fun getInstance(project: Project): DjangoTemplateContextResolver = project.service()
    }
}
