/*
 * Builds a static Django URL graph for one module by reading a root urlconf file and following
 * include(...) edges from file to file. For each urlconf it replays the top-level statements over
 * a map from names to collections, so it can tell which expressions `urlpatterns` holds. Anything
 * it cannot follow clears or weakens what it knew. Each entry is then treated as a path/re_path
 * pattern or as an include, and an include recurses with an IncludeContext that gathers the route
 * prefix, parameters, extra keywords and namespaces. All recursion shares one TraversalState,
 * which collects patterns in visit order, stops include cycles and records which namespace chains
 * may hold unknown names; any doubt makes the graph PARTIAL instead of failing.
 */
package com.obriro.django.urls.resolve

import com.obriro.django.python.DjangoPythonLibraryResolver
import com.obriro.django.urls.model.DjangoUrlGraph
import com.obriro.django.urls.model.DjangoUrlGraphCompleteness
import com.obriro.django.urls.model.DjangoUrlPattern
import com.obriro.django.urls.model.DjangoUrlPatternKind
import com.obriro.django.urls.model.DjangoUrlPatternProvenance
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.PyAssignmentStatement
import com.jetbrains.python.psi.PyAugAssignmentStatement
import com.jetbrains.python.psi.PyBinaryExpression
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyDelStatement
import com.jetbrains.python.psi.PyDictLiteralExpression
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyExpressionStatement
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFromImportStatement
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyImportStatementBase
import com.jetbrains.python.psi.PyKeywordArgument
import com.jetbrains.python.psi.PyListLiteralExpression
import com.jetbrains.python.psi.PyParenthesizedExpression
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyStatementListContainer
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.PyTupleExpression

/**
 * Evaluates top-level Django URL collection expressions and recursively walks
 * the static include edges.
 */
internal class DjangoUrlGraphBuilder(
    private val resolveModulePath: (String) -> PyFile?,
    private val resolveModuleExpression: (PyReferenceExpression) -> PyFile?,
    private val onUrlconfVisited: (PyFile) -> Unit = {},
) {
    // Runs one traversal from the root urlconf with a fresh TraversalState and an empty
    // IncludeContext, whose empty route prefix leaves top-level routes unchanged. The constructor
    // callbacks supply module lookup by dotted path and module lookup by reference. A third
    // callback is a hook called on every file entry, including repeated visits and cycle hits. The
    // result copies patterns and prefixes into unmodifiable lists. It is COMPLETE only if no step
    // marked the state partial or uncertain and rootUrlconf is non-empty.
    fun build(
        module: Module,
        settingsModule: String,
        rootUrlconf: String,
        urlconfFile: PyFile,
    ): DjangoUrlGraph {
        ProgressManager.checkCanceled()
        val state = TraversalState(rootUrlconf)
        traverseFile(urlconfFile, rootUrlconf, IncludeContext(), state)
        return DjangoUrlGraph(
            moduleName = module.name,
            settingsModule = settingsModule,
            rootUrlconf = rootUrlconf,
            patterns = java.util.List.copyOf(state.patterns),
            completeness = if (state.isComplete) DjangoUrlGraphCompleteness.COMPLETE else DjangoUrlGraphCompleteness.PARTIAL,
            uncertainNamePrefixes = state.uncertainNamePrefixes.map { java.util.List.copyOf(it) },
        )
    }

    // Replays the file's top-level statements in source order, so later rebindings, `+=` and
    // mutating calls override earlier facts. Each binding maps a name to a CollectionValue; names
    // bound to the same instance are aliases and see each other's in-place changes.
    private fun extractPatternCollection(urlconfFile: PyFile): CollectionExtraction {
        val bindings = linkedMapOf<String, CollectionValue>()
        urlconfFile.statements.forEach { statement ->
            ProgressManager.checkCanceled()
            when (statement) {
                is PyAssignmentStatement -> processAssignment(statement, bindings)
                is PyAugAssignmentStatement -> processAugmentedAssignment(statement, bindings)
                else -> applyUnsupportedStatementEffects(statement, bindings)
            }
        }
        // A file that never binds urlpatterns yields an empty incomplete value, so traverseFile
        // marks its namespace uncertain and records no patterns. The snapshot detaches the result
        // from the working map.
        val urlpatterns = bindings[URLPATTERNS] ?: return CollectionExtraction(CollectionValue.unknown())
        return CollectionExtraction(value = urlpatterns.snapshot())
    }

    // Evaluates the right side before applying its side effects. So `b = a` captures the very
    // instance bound to `a` as an alias, while `b = f(a)` yields unknown and applyCallEffects then
    // clears `a`. Escape effects afterwards clear names stored inside literals or other
    // containers.
    private fun processAssignment(
        statement: PyAssignmentStatement,
        bindings: MutableMap<String, CollectionValue>,
    ) {
        val assignedValue = evaluateCollection(statement.assignedValue, bindings)
        applyCallEffects(statement.assignedValue, bindings)
        applyCompoundValueEscapeEffects(statement.assignedValue, bindings)
        val targets = statement.rawTargets
        // Chained targets such as `a = b = [...]` all receive the same instance and become
        // aliases.
        targets.mapNotNull(::simpleName).forEach { name ->
            bindings[name] = assignedValue
        }
        // Unpacking, subscript and attribute targets may split the value or store it elsewhere, so
        // the value is cleared and each name bound inside the target becomes unknown. Names
        // mentioned in the target are cleared too, so `urlpatterns[0] = path(...)` leaves
        // urlpatterns empty and incomplete.
        targets.filter { simpleName(it) == null }.forEach { target ->
            assignedValue.invalidateContents()
            PsiTreeUtil.findChildrenOfType(target, PyTargetExpression::class.java)
                .mapNotNull(PyTargetExpression::getName)
                .forEach { bindings[it] = CollectionValue.unknown() }
            invalidateReferencedBindings(target, bindings)
        }
    }

    // Only `+=` on an unqualified name is modelled, and the update is evaluated before call
    // effects so its contents are read first. A qualified or subscripted target just clears the
    // names it mentions.
    private fun processAugmentedAssignment(
        statement: PyAugAssignmentStatement,
        bindings: MutableMap<String, CollectionValue>,
    ) {
        val update = evaluateCollection(statement.value, bindings)
        applyCallEffects(statement.value, bindings)
        val target = statement.target
        val name = simpleName(target)
        if (name == null) {
            statement.target?.let { invalidateReferencedBindings(it, bindings) }
            return
        }
        // An unbound name starts as unknown, so `x += [p]` yields an UNKNOWN-kind value that holds
        // p but is marked incomplete.
        val current = bindings[name] ?: CollectionValue.unknown()
        if (statement.operation?.text == PLUS_ASSIGN) {
            bindings[name] = current.augmentedWith(update)
        } else {
            // Other operators such as `*=` clear the shared instance, so every alias also loses
            // its contents, and then the name is rebound.
            current.invalidateContents()
            bindings[name] = CollectionValue.unknown()
        }
    }

    // Understands only parentheses, list and tuple literals, `+` chains and unqualified names.
    // Literal elements are kept as unevaluated expressions, so `[path(...), *extra]` keeps the
    // starred element for traverseExpressions to reject. A name returns the bound instance itself,
    // not a copy, which is what makes aliasing work. Unbound names, qualified names, calls and
    // other operators give a fresh unknown value.
    private fun evaluateCollection(
        expression: PyExpression?,
        bindings: Map<String, CollectionValue>,
    ): CollectionValue {
        ProgressManager.checkCanceled()
        return when (expression) {
            is PyParenthesizedExpression -> evaluateCollection(expression.containedExpression, bindings)
            is PyListLiteralExpression -> CollectionValue(
                expressions = expression.elements.toMutableList(),
                isComplete = true,
                kind = CollectionKind.LIST,
            )
            is PyTupleExpression -> CollectionValue(
                expressions = expression.elements.toMutableList(),
                isComplete = true,
                kind = CollectionKind.TUPLE,
            )
            is PyBinaryExpression -> if (!expression.isOperator(PLUS)) CollectionValue.unknown()
            else evaluateConcatenation(expression, bindings)
            is PyReferenceExpression -> if (expression.qualifier == null) expression.name?.let(bindings::get) ?: CollectionValue.unknown()
            else CollectionValue.unknown()
            else -> CollectionValue.unknown()
        }
    }

    // Flattens a nested `+` tree into operands from left to right, so `a + [x] + (b)` gives three
    // operands. A parenthesised or non-`+` operand stays whole and is evaluated alone.
    // CollectionValue.concatenate then builds a new instance, leaving the operands' bindings
    // untouched.
    private fun evaluateConcatenation(
        expression: PyBinaryExpression,
        bindings: Map<String, CollectionValue>,
    ): CollectionValue {
        val operands = mutableListOf<PyExpression?>()
        fun collect(current: PyExpression?) {
            ProgressManager.checkCanceled()
            if (current is PyBinaryExpression && current.isOperator(PLUS)) {
                collect(current.leftExpression)
                collect(current.rightExpression)
            } else {
                operands += current
            }
        }
        collect(expression)
        return CollectionValue.concatenate(operands.map { operand -> evaluateCollection(operand, bindings) })
    }

    // Handles, cautiously, every top-level statement other than a plain or augmented assignment:
    // definitions, imports, compound blocks, expression statements and del. Since a nested block
    // may or may not run, names it assigns become unknown instead of taking the assigned value.
    private fun applyUnsupportedStatementEffects(
        statement: PsiElement,
        bindings: MutableMap<String, CollectionValue>,
    ) {
        // A named statement such as a def or class that shares its name with a tracked binding
        // replaces that binding.
        if (statement is PsiNamedElement) {
            statement.name?.takeIf(bindings::containsKey)?.let { name ->
                bindings[name] = CollectionValue.unknown()
            }
        }
        // For a def or class only the header (decorators, defaults, bases) runs at definition
        // time, so calls and escaping references there count and the body is skipped. The early
        // return keeps assignments in the body from touching module bindings.
        if (statement is PyFunction || statement is PyClass) {
            val body = (statement as PyStatementListContainer).statementList
            applyCallEffects(statement, bindings, excludedSubtree = body)
            invalidateEscapedReferences(statement, bindings, excludedSubtree = body)
            return
        }

        // A star import can rebind any name, so every tracked binding becomes unknown; a plain
        // import replaces only the tracked names it makes visible. Replacing the map entry,
        // instead of clearing the instance, leaves aliases with their old contents.
        if (statement is PyImportStatementBase) {
            if (statement is PyFromImportStatement && statement.isStarImport) {
                bindings.keys.toList().forEach { existingName ->
                    bindings[existingName] = CollectionValue.unknown()
                }
            } else {
                statement.importElements
                    .mapNotNull { element -> element.visibleName }
                    .filter(bindings::containsKey)
                    .forEach { name -> bindings[name] = CollectionValue.unknown() }
            }
        }

        // Assignments anywhere inside the statement, for example in an if or for body, rebind
        // their simple names to unknown. Other target shapes are treated as in processAssignment.
        PsiTreeUtil.findChildrenOfType(statement, PyAssignmentStatement::class.java)
            .flatMap { assignment -> assignment.rawTargets.asIterable() }
            .forEach { target ->
                simpleName(target)?.let { name ->
                    bindings[name] = CollectionValue.unknown()
                } ?: run {
                    PsiTreeUtil.findChildrenOfType(target, PyTargetExpression::class.java)
                        .mapNotNull(PyTargetExpression::getName)
                        .forEach { name -> bindings[name] = CollectionValue.unknown() }
                    invalidateReferencedBindings(target, bindings)
                }
            }
        // A nested `+=` on a tracked list may or may not run, so known entries stay but the value
        // is marked incomplete; other operators clear it. Untracked names are skipped.
        PsiTreeUtil.findChildrenOfType(statement, PyAugAssignmentStatement::class.java)
            .forEach { augmented ->
                val name = simpleName(augmented.target)
                if (name == null) {
                    augmented.target?.let { invalidateReferencedBindings(it, bindings) }
                    return@forEach
                }
                val current = bindings[name] ?: return@forEach
                if (augmented.operation?.text == PLUS_ASSIGN) {
                    current.markIncomplete()
                } else {
                    current.invalidateContents()
                    bindings[name] = CollectionValue.unknown()
                }
            }
        // Covers a top-level del as well as del statements nested in blocks: `del a` unbinds a,
        // and `del a[0]` clears a.
        sequenceOf(statement as? PyDelStatement)
            .plus(PsiTreeUtil.findChildrenOfType(statement, PyDelStatement::class.java).asSequence())
            .filterNotNull()
            .flatMap { delete -> delete.targets.asIterable() }
            .forEach { target ->
                simpleName(target)?.let { name ->
                    bindings[name] = CollectionValue.unknown()
                } ?: invalidateReferencedBindings(target, bindings)
            }
        // Applies the effects of calls anywhere in the statement last. This is how a top-level
        // `urlpatterns.append(path(...))` marks urlpatterns incomplete without adding the entry.
        applyCallEffects(statement, bindings)
    }

    // Models what calls may do to tracked collections. For `name.method(...)` with a bound
    // unqualified receiver, append, extend and insert only add entries, so existing ones are kept
    // and the value is marked incomplete; any other method clears it. Then every bound name
    // referenced in an argument, directly or nested, is cleared because the callee may change it.
    private fun applyCallEffects(
        element: PsiElement?,
        bindings: MutableMap<String, CollectionValue>,
        excludedSubtree: PsiElement? = null,
    ) {
        if (element == null) return

        // findChildrenOfType returns only descendants, so the element itself and an expression
        // statement's own call are added by hand, and distinct removes the repeats this can
        // create. Calls inside excludedSubtree (a def or class body) are dropped.
        val calls = buildList {
            if (element is PyCallExpression) add(element)
            if (element is PyExpressionStatement) element.expression?.let { expression ->
                if (expression is PyCallExpression) add(expression)
            }
            addAll(PsiTreeUtil.findChildrenOfType(element, PyCallExpression::class.java))
        }.distinct()
            .filterNot { call ->
                excludedSubtree?.let { excluded -> PsiTreeUtil.isAncestor(excluded, call, false) } == true
            }

        calls.forEach { call ->
            ProgressManager.checkCanceled()
            val callee = call.callee as? PyReferenceExpression
            val qualifier = callee?.qualifier as? PyReferenceExpression
            qualifier?.takeIf { it.qualifier == null }?.name?.let { receiverName ->
                bindings[receiverName]?.let { receiver ->
                    if (callee?.name in ADD_ONLY_COLLECTION_METHODS) {
                        receiver.markIncomplete()
                    } else {
                        // Unknown receiver methods may sort, delete, or replace groups.
                        receiver.invalidateContents()
                    }
                }
            }

            // The receiver sits in the callee, not in the arguments, so `urlpatterns.append(x)`
            // does not clear urlpatterns here. For `path('', include(extra))` the nearest call
            // around `extra` is include, so extra survives; in `f([extra])` the nearest call is f,
            // so extra is cleared.
            call.arguments.asSequence()
                .flatMap { argument ->
                    sequenceOf(argument as? PyReferenceExpression)
                        .plus(PsiTreeUtil.findChildrenOfType(argument, PyReferenceExpression::class.java).asSequence())
                }
                .filterNotNull()
                // References inside a Django include(...) call are not treated
                // as escaping into the called function.
                .filterNot { reference ->
                    PsiTreeUtil.getParentOfType(reference, PyCallExpression::class.java, false)
                        ?.isDjangoInclude() ?: false
                }
                .mapNotNull(PyReferenceExpression::getName)
                .distinct()
                .mapNotNull(bindings::get)
                .forEach(CollectionValue::invalidateContents)
        }
    }

    // Handles the right side of an assignment. A bare name is skipped because the alias shares the
    // instance, and a `+` chain is skipped because concatenation builds a new value. Anything
    // else, such as `[a, path(...)]` or a dict, may keep a tracked value inside another object, so
    // the names it mentions are cleared.
    private fun applyCompoundValueEscapeEffects(
        expression: PyExpression?,
        bindings: MutableMap<String, CollectionValue>,
    ) {
        if (expression == null || expression is PyReferenceExpression) return
        when (expression) {
            is PyParenthesizedExpression -> applyCompoundValueEscapeEffects(expression.containedExpression, bindings)
            is PyBinaryExpression -> if (!expression.isOperator(PLUS)) invalidateEscapedReferences(expression, bindings)
            else -> invalidateEscapedReferences(expression, bindings)
        }
    }

    // Clears bound names that appear in element outside any call and outside excludedSubtree;
    // references inside calls are left to applyCallEffects. Only unqualified references are mapped
    // to bindings.
    private fun invalidateEscapedReferences(
        element: PsiElement?,
        bindings: MutableMap<String, CollectionValue>,
        excludedSubtree: PsiElement? = null,
    ) {
        sequenceOf(element as? PyReferenceExpression)
            .plus(PsiTreeUtil.findChildrenOfType(element, PyReferenceExpression::class.java).asSequence())
            .filterNotNull()
            .filterNot { reference ->
                excludedSubtree?.let { excluded -> PsiTreeUtil.isAncestor(excluded, reference, false) } == true
            }
            .filter { reference -> PsiTreeUtil.getParentOfType(reference, PyCallExpression::class.java, false) == null }
            .filter { reference -> reference.qualifier == null }
            .mapNotNull(PyReferenceExpression::getName)
            .distinct()
            .mapNotNull(bindings::get)
            .forEach(CollectionValue::invalidateContents)
    }

    // Unlike invalidateEscapedReferences, clears every bound name mentioned anywhere in element,
    // including inside calls and subscripts. It is used for targets whose effect on a collection
    // cannot be modelled.
    private fun invalidateReferencedBindings(
        element: PsiElement,
        bindings: MutableMap<String, CollectionValue>,
    ) {
        sequenceOf(element as? PyReferenceExpression)
            .plus(PsiTreeUtil.findChildrenOfType(element, PyReferenceExpression::class.java).asSequence())
            .filterNotNull()
            .mapNotNull(PyReferenceExpression::getName)
            .distinct()
            .mapNotNull(bindings::get)
            .forEach(CollectionValue::invalidateContents)
    }

    // Returns a name only for an unqualified target or reference. `a.b`, `a[0]` and tuples give
    // null, which callers treat as a complex target.
    private fun simpleName(expression: PyExpression): String? = when (expression) {
        is PyTargetExpression -> expression.name.takeIf { expression.qualifier == null }
        is PyReferenceExpression -> expression.name.takeIf { expression.qualifier == null }
        else -> null
    }

    // Walks one urlconf under the given include context. activeUrlconfs holds only the files on
    // the current include path. So a file included from two places is walked twice, once per
    // context, while a file reached again from inside itself is a cycle.
    private fun traverseFile(
        file: PyFile,
        urlconf: String,
        context: IncludeContext,
        state: TraversalState,
    ) {
        ProgressManager.checkCanceled()
        onUrlconfVisited(file)
        // The virtual file URL is the key, and a file without one falls back to its name.
        val urlconfKey = file.virtualFile?.url ?: file.name
        // On a cycle nothing more is read, and names under the including namespace chain are
        // marked uncertain.
        if (!state.activeUrlconfs.add(urlconfKey)) {
            state.markNamesUncertain(context.namespaceChain)
            return
        }
        try {
            val extraction = extractPatternCollection(file)
            // The known entries of an incomplete collection are still walked; only the names in
            // this namespace chain are flagged.
            if (!extraction.value.isComplete) {
                state.markNamesUncertain(context.namespaceChain)
            }
            traverseExpressions(extraction.value.expressions, file, urlconf, context, state)
        } finally {
            state.activeUrlconfs.remove(urlconfKey)
        }
    }

    // Each entry must be a call that resolves to Django path or re_path; starred items, names and
    // other calls mark names uncertain and are skipped. Includes recurse. Other entries become
    // patterns whose order comes from a counter shared by the whole traversal, so the order is
    // depth-first over all urlconfs.
    private fun traverseExpressions(
        expressions: List<PyExpression>,
        currentFile: PyFile,
        currentUrlconf: String,
        context: IncludeContext,
        state: TraversalState,
    ) {
        expressions.forEach { expression ->
            ProgressManager.checkCanceled()
            val call = expression as? PyCallExpression
            val kind = call?.let(::resolvePatternKind)
            if (call == null || kind == null) {
                state.markNamesUncertain(context.namespaceChain)
                return@forEach
            }

            val arguments = call.patternArguments()
            val includeCall = arguments.viewExpression as? PyCallExpression
            if (includeCall != null && includeCall.isDjangoInclude()) {
                traverseInclude(kind, arguments, includeCall, currentFile, currentUrlconf, context, state)
                return@forEach
            }

            // A name argument that is not a plain string hides the pattern's name, so this
            // namespace chain is flagged in addition to the partial mark below.
            if (arguments.nameExpression?.literalString() == null && arguments.nameExpression != null) {
                state.markNamesUncertain(context.namespaceChain)
            }
            // Post-increment, so the first recorded pattern gets order 0.
            val patternOrder = state.nextOrder++
            val extraction = call.extractDirectPattern(
                kind = kind,
                arguments = arguments,
                urlconf = currentUrlconf,
                context = context,
                order = patternOrder,
            )
            if (!extraction.isComplete) {
                state.markPartial()
            }
            state.patterns += extraction.pattern
        }
    }

    // Extends the context with the include's own route, parameters and extra keywords, then works
    // out what is included and under which namespaces. An unknown route, parameters that cannot be
    // parsed, non-literal kwargs or a name argument on the include marks the graph partial. Once
    // isArgumentShapeComplete is false in a context, it stays false for all nested patterns.
    private fun traverseInclude(
        kind: DjangoUrlPatternKind,
        arguments: PatternArguments,
        includeCall: PyCallExpression,
        currentFile: PyFile,
        currentUrlconf: String,
        context: IncludeContext,
        state: TraversalState,
    ) {
        val parameters = kind.routeParameters(arguments.route)
        val inheritedKeywords = arguments.kwargsExpression.extractExtraKeywordArguments()
        val fullContext = context.copy(
            routePrefix = combineRoute(context.routePrefix, arguments.route),
            namedParameters = context.namedParameters + parameters.named,
            positionalParameterCount = context.positionalParameterCount + parameters.positionalCount,
            extraKeywordArguments = context.extraKeywordArguments + inheritedKeywords.orEmpty(),
            isArgumentShapeComplete = context.isArgumentShapeComplete
                && arguments.route != null
                && parameters.isComplete
                && (arguments.kwargsExpression == null || inheritedKeywords != null),
        )
        if (arguments.route == null
            || !parameters.isComplete
            || arguments.kwargsExpression?.let { inheritedKeywords == null } == true
            || arguments.nameExpression != null
        ) {
            state.markPartial()
        }

        // Accepts at most two positional arguments, the module source and the namespace. With
        // more, the include cannot be read, so it is skipped after flagging the current chain.
        val positionalArguments = includeCall.arguments.filterNot { it is PyKeywordArgument }
        if (positionalArguments.size > 2) {
            state.markNamesUncertain(context.namespaceChain)
            return
        }
        // The source prefers the first positional argument over the keyword `arg`, while the
        // namespace prefers the keyword `namespace` over the second positional argument.
        val sourceExpression = positionalArguments.getOrNull(0)
            ?: includeCall.getKeywordArgument(INCLUDE_ARGUMENT)
        val namespaceExpression = includeCall.getKeywordArgument(NAMESPACE_ARGUMENT)
            ?: positionalArguments.getOrNull(1)
        // An empty namespace literal counts as no explicit namespace but is still static. Any
        // non-literal namespace hides every name below it.
        val explicitNamespaceLiteral = namespaceExpression.literalString()
        val explicitNamespace = explicitNamespaceLiteral?.takeIf(String::isNotEmpty)
        val namespaceExpressionIsStatic = namespaceExpression == null || explicitNamespaceLiteral != null
        if (!namespaceExpressionIsStatic) {
            state.markNamesUncertain(context.namespaceChain)
        }
        // The tuple form `include((module, app_name))` must have exactly two entries with a
        // literal second one; otherwise the include is skipped.
        val unwrapped = sourceExpression.unwrapParentheses()
        val tupleExpression = unwrapped as? PyTupleExpression
        val moduleExpression = tupleExpression?.elements?.getOrNull(0) ?: sourceExpression
        val applicationNamespaceExpression = tupleExpression?.elements?.getOrNull(1)
        val applicationLiteral = applicationNamespaceExpression?.literalString()?.takeIf(String::isNotEmpty)
        if (tupleExpression != null
            && (tupleExpression.elements.size != 2 || applicationNamespaceExpression.literalString() == null)
        ) {
            state.markNamesUncertain(context.namespaceChain)
            return
        }
        // A best guess at the namespace, used only to flag names when the source cannot be
        // resolved. For example, `include('missing.urls', namespace='blog')` at the root flags the
        // chain [blog].
        val staticNamespace = when {
            !namespaceExpressionIsStatic -> null
            explicitNamespace != null -> explicitNamespace
            else -> applicationLiteral
        }
        val namespacePrefix = if (staticNamespace != null) context.namespaceChain + staticNamespace else context.namespaceChain

        val resolvedSource = resolveIncludeSource(moduleExpression, currentFile)
        if (resolvedSource == null) {
            state.markNamesUncertain(namespacePrefix)
            return
        }

        // The application namespace comes from the tuple's literal, else from the module's
        // app_name, else is none for a local collection.
        val applicationNamespace = when {
            tupleExpression != null -> NamespaceValue(
                value = applicationLiteral,
                isComplete = true,
            )
            resolvedSource is IncludeSource.Module -> applicationNamespace(resolvedSource.file)
            else -> NamespaceValue(value = null, isComplete = true)
        }
        if (!applicationNamespace.isComplete) {
            state.markNamesUncertain(namespacePrefix)
        }
        // Django rejects an explicit instance namespace when the application namespace is known to
        // be absent, so the include is skipped and the chain is flagged.
        if (namespaceExpression != null
            && explicitNamespace != null
            && applicationNamespace.isComplete
            && applicationNamespace.value == null
        ) {
            state.markNamesUncertain(context.namespaceChain)
            return
        }
        val applicationValue = applicationNamespace.value
        // The instance namespace is the explicit one, else the application namespace when it is
        // known. For example, `include('blog.urls', namespace='news')`, where blog/urls.py sets
        // app_name = 'blog', gives application blog, instance news and chain [news].
        val effectiveInstance = when {
            !namespaceExpressionIsStatic -> null
            explicitNamespace != null -> explicitNamespace
            applicationNamespace.isComplete -> applicationValue
            else -> null
        }
        // Unknown values fall back to the parent's namespaces, and the chain grows only when an
        // instance namespace is known. Once isNamespaceComplete is false, it stays false for all
        // nested levels.
        val childContext = fullContext.copy(
            applicationNamespace = applicationValue ?: context.applicationNamespace,
            instanceNamespace = effectiveInstance ?: context.instanceNamespace,
            namespaceChain = if (effectiveInstance != null) context.namespaceChain + effectiveInstance else context.namespaceChain,
            isNamespaceComplete = context.isNamespaceComplete
                && applicationNamespace.isComplete
                && namespaceExpressionIsStatic,
        )

        // A module recurses with its own urlconf string. A local collection is walked in the
        // current file under the current urlconf, so its patterns share the including file's
        // provenance.
        when (resolvedSource) {
            is IncludeSource.Module -> traverseFile(resolvedSource.file, resolvedSource.urlconf, childContext, state)
            is IncludeSource.Local -> {
                if (!resolvedSource.value.isComplete) {
                    state.markNamesUncertain(childContext.namespaceChain)
                }
                traverseExpressions(resolvedSource.value.expressions, currentFile, currentUrlconf, childContext, state)
            }
        }
    }

    // Maps an include source to a module file or to a local collection. A plain string is looked
    // up as a dotted module path and keeps that path as its urlconf. An unqualified name first
    // tries a collection bound earlier in the same file, then module resolution; a qualified name
    // tries only module resolution. Modules found by reference use their file path as urlconf, and
    // other expressions give null.
    private fun resolveIncludeSource(sourceExpression: PyExpression?, currentFile: PyFile): IncludeSource? {
        val source = sourceExpression.unwrapParentheses()
        return when (source) {
            is PyStringLiteralExpression -> source
                .takeUnless(PyStringLiteralExpression::isInterpolated)
                ?.stringValue
                ?.let { modulePath -> resolveModulePath(modulePath)?.let { file -> IncludeSource.Module(file, modulePath) } }
            is PyReferenceExpression -> if (source.qualifier == null) {
                localCollectionAt(currentFile, source)?.let(IncludeSource::Local)
                    ?: resolveModuleExpression(source)?.let { file -> IncludeSource.Module(file, moduleIdentity(file)) }
            } else {
                resolveModuleExpression(source)?.let { file -> IncludeSource.Module(file, moduleIdentity(file)) }
            }
            else -> null
        }
    }

    // Replays the file's top-level statements only up to the statement that contains the
    // reference, so the result is the binding as it stood before that statement ran. For example,
    // with `extra = [path('a/', v)]` followed by `urlpatterns = [path('x/', include(extra))]`,
    // only the first statement is replayed and extra holds one call. Null means the name was never
    // bound, which lets the caller try module resolution.
    private fun localCollectionAt(file: PyFile, reference: PyReferenceExpression): CollectionValue? {
        val name = reference.name ?: return null
        val bindings = linkedMapOf<String, CollectionValue>()
        for (statement in file.statements) {
            ProgressManager.checkCanceled()
            if (statement.textRange.endOffset > reference.textRange.startOffset) break
            when (statement) {
                is PyAssignmentStatement -> processAssignment(statement, bindings)
                is PyAugAssignmentStatement -> processAugmentedAssignment(statement, bindings)
                else -> applyUnsupportedStatementEffects(statement, bindings)
            }
        }
        return bindings[name]?.snapshot()
    }

    // Builds a pattern from an entry's arguments and the inherited context. The full route is the
    // prefix plus the entry's own route, or null if either is unknown. Parameters and extra
    // keywords are the context's plus the entry's own, and the name is kept only when it is a
    // plain string. Smart pointers let the declaration and the resolved view outlive PSI edits.
    // The returned flag covers only this call's own arguments, since traverseInclude already
    // recorded gaps in the context.
    private fun PyCallExpression.extractDirectPattern(
        kind: DjangoUrlPatternKind,
        arguments: PatternArguments,
        urlconf: String,
        context: IncludeContext,
        order: Int,
    ): PatternExtraction {
        val resolvedName = arguments.nameExpression?.literalString()
        val extraKeywords = arguments.kwargsExpression.extractExtraKeywordArguments()
        val parameters = kind.routeParameters(arguments.route)
        val pointerManager = SmartPointerManager.getInstance(project)
        val pattern = DjangoUrlPattern(
            kind = kind,
            route = combineRoute(context.routePrefix, arguments.route),
            name = resolvedName,
            applicationNamespace = context.applicationNamespace,
            instanceNamespace = context.instanceNamespace,
            namespaceChain = java.util.List.copyOf(context.namespaceChain),
            isNamespaceComplete = context.isNamespaceComplete,
            viewExpressionText = arguments.viewExpression?.text,
            namedParameters = java.util.List.copyOf(context.namedParameters + parameters.named),
            positionalParameterCount = context.positionalParameterCount + parameters.positionalCount,
            extraKeywordArguments = java.util.Set.copyOf(context.extraKeywordArguments + extraKeywords.orEmpty()),
            isArgumentShapeComplete = context.isArgumentShapeComplete
                && arguments.route != null
                && parameters.isComplete
                && (arguments.kwargsExpression == null || extraKeywords != null),
            provenance = DjangoUrlPatternProvenance(urlconf, order),
            declaration = pointerManager.createSmartPsiElementPointer(this),
            viewTarget = arguments.viewExpression.resolveViewTarget()
                ?.let(pointerManager::createSmartPsiElementPointer),
        )
        // Complete only with a literal route, parameters that can be parsed and a view. A name, if
        // given, must be a literal, and kwargs, if given, must be a dict literal with literal
        // keys.
        val complete = arguments.route != null
            && parameters.isComplete
            && arguments.viewExpression != null
            && (arguments.nameExpression == null || resolvedName != null)
            && (arguments.kwargsExpression == null || extraKeywords != null)
        return PatternExtraction(pattern, complete)
    }

    // Reads the arguments in the slot order route, view, kwargs, name, each by position with a
    // keyword fallback, except name, where the keyword wins. The route is reduced to its literal
    // text, or null.
    private fun PyCallExpression.patternArguments(): PatternArguments {
        val positional = arguments.filterNot { it is PyKeywordArgument }
        return PatternArguments(
            route = (positional.getOrNull(0) ?: getKeywordArgument(ROUTE_ARGUMENT)).literalString(),
            viewExpression = positional.getOrNull(1) ?: getKeywordArgument(VIEW_ARGUMENT),
            kwargsExpression = positional.getOrNull(2) ?: getKeywordArgument(KWARGS_ARGUMENT),
            nameExpression = getKeywordArgument(NAME_ARGUMENT) ?: positional.getOrNull(3),
        )
    }

    // Reads a module's app_name by scanning its top-level statements in order; the last relevant
    // statement decides. A literal assignment gives its value (an empty string means none) and is
    // complete. A non-literal assignment, or any other statement that may rebind app_name, makes
    // it incomplete. For example, `app_name = 'blog'` followed by `if debug: app_name = 'dev'` is
    // incomplete, while a later plain `app_name = 'shop'` makes it complete again.
    private fun applicationNamespace(file: PyFile): NamespaceValue {
        var result = NamespaceValue(value = null, isComplete = true)
        file.statements.forEach { statement ->
            ProgressManager.checkCanceled()
            when {
                // Unpacking targets such as `(app_name, x) = ...` fail simpleName here and are
                // caught by mayRebindApplicationNamespace instead.
                statement is PyAssignmentStatement
                    && statement.rawTargets.any { target -> simpleName(target) == APP_NAME } -> {
                    val literal = statement.assignedValue.literalString()
                    result = if (literal != null) {
                        NamespaceValue(value = literal.takeIf(String::isNotEmpty), isComplete = true)
                    } else {
                        NamespaceValue(value = null, isComplete = false)
                    }
                }
                statement.mayRebindApplicationNamespace() -> result = NamespaceValue(value = null, isComplete = false)
            }
        }
        return result
    }

    // True for anything that might change app_name: a star import, an import of that name, a def
    // or class with that name, or any nested target, augmented assignment or del of it.
    private fun PsiElement.mayRebindApplicationNamespace(): Boolean {
        if (this is PyImportStatementBase) {
            if (this is PyFromImportStatement && isStarImport) return true
            if (importElements.any { it.visibleName == APP_NAME }) return true
        }
        if (this is PsiNamedElement && name == APP_NAME) return true
        if (PsiTreeUtil.findChildrenOfType(this, PyTargetExpression::class.java).any { it.name == APP_NAME }) {
            return true
        }
        if (PsiTreeUtil.findChildrenOfType(this, PyAugAssignmentStatement::class.java)
                .any { simpleName(it.target) == APP_NAME }
        ) return true
        return sequenceOf(this as? PyDelStatement)
            .plus(PsiTreeUtil.findChildrenOfType(this, PyDelStatement::class.java).asSequence())
            .filterNotNull()
            .flatMap { delete -> delete.targets.asIterable() }
            .any { target -> simpleName(target) == APP_NAME }
    }

    // Gives the plain string value after unwrapping parentheses; interpolated strings, names and
    // other expressions give null.
    private fun PyExpression?.literalString(): String? {
        val unwrapped = unwrapParentheses()
        return (unwrapped as? PyStringLiteralExpression)?.takeUnless(PyStringLiteralExpression::isInterpolated)?.stringValue
    }

    // Loops so nested parentheses such as ((x)) unwrap to x.
    private fun PyExpression?.unwrapParentheses(): PyExpression? {
        var current = this
        while (current is PyParenthesizedExpression) {
            current = current.containedExpression
        }
        return current
    }

    // A route stays known only while every level is known: '' + 'blog/' gives 'blog/', and 'blog/'
    // + '<int:pk>/' gives 'blog/<int:pk>/'. A null at any level stays null for everything nested
    // below it.
    private fun combineRoute(prefix: String?, route: String?): String? =
        if (prefix == null || route == null) null else prefix + route

    // A null route yields empty, complete parameters, so callers check the route itself for
    // completeness.
    private fun DjangoUrlPatternKind.routeParameters(route: String?): RouteParameters = when (this) {
        DjangoUrlPatternKind.PATH -> extractPathParameters(route)
        DjangoUrlPatternKind.RE_PATH -> extractRegexParameters(route)
    }

    // The urlconf identity for modules found by reference: the file system path, or the name for a
    // file without one.
    private fun moduleIdentity(file: PyFile): String = file.virtualFile?.path ?: file.name

    // Accepts both the public and the django.urls.conf spellings; anything else, unresolved calls
    // included, is not a pattern.
    private fun resolvePatternKind(call: PyCallExpression): DjangoUrlPatternKind? =
        when (DjangoPythonLibraryResolver.resolveCallQualifiedName(call)) {
            DJANGO_PATH, DJANGO_CONF_PATH -> DjangoUrlPatternKind.PATH
            DJANGO_RE_PATH, DJANGO_CONF_RE_PATH -> DjangoUrlPatternKind.RE_PATH
            else -> null
        }

    private fun PyCallExpression.isDjangoInclude(): Boolean =
        DjangoPythonLibraryResolver.isCallTo(this, DJANGO_INCLUDE, DJANGO_CONF_INCLUDE)

    // Collects the keys of an extra-kwargs dict literal. A null expression gives an empty set,
    // while any other non-dict, or any key that is not a plain string, gives null, meaning
    // unknown. A `return null` inside map leaves the whole function. For example, {'page': 1,
    // 'slug': s} gives {page, slug}, and duplicate keys collapse.
    private fun PyExpression?.extractExtraKeywordArguments(): Set<String>? {
        if (this == null) return emptySet()
        val dictionary = this as? PyDictLiteralExpression ?: return null
        return dictionary.elements.map { element ->
            val literal = element.key as? PyStringLiteralExpression ?: return null
            literal.stringValue.takeIf { !literal.isInterpolated } ?: return null
        }.toSet()
    }

    // Resolves a view reference to the function or class it names. For a call, only
    // `X.as_view(...)` is understood, and X is resolved to its class. For example,
    // `views.ArticleView.as_view()` gives ArticleView, while lambdas, partials and strings give
    // null.
    private fun PyExpression?.resolveViewTarget(): PsiElement? = when (this) {
        is PyReferenceExpression -> reference.resolve()?.takeIf { it is PyFunction || it is PyClass }
        is PyCallExpression -> this.callee
            ?.let { callee -> callee as? PyReferenceExpression }
            ?.takeIf { callee -> callee.name == AS_VIEW }
            ?.let { callee -> callee.qualifier as? PyReferenceExpression }
            ?.reference
            ?.resolve() as? PyClass
        else -> null
    }

    // Path converters pass keyword arguments only, so the positional count is 0. The regex takes
    // the name after an optional converter, so '<int:pk>/<slug>/' gives [pk, slug]. Text that does
    // not match adds nothing, and the result is still complete.
    private fun extractPathParameters(route: String?): RouteParameters {
        if (route == null) return RouteParameters()
        return RouteParameters(
            named = PATH_PARAMETER.findAll(route).map { it.groupValues[1] }.toList(),
            positionalCount = 0,
            isComplete = true,
        )
    }

    // Counts capturing groups in one pass over the regex: `(?P<name>` is named, `(` not followed
    // by `?` is positional, and other `(?` groups are ignored. Escaped characters and character
    // classes are skipped. For example, '^(\d+)/(?P<slug>[-\w]+)/$' gives named [slug] and one
    // positional group.
    private fun extractRegexParameters(route: String?): RouteParameters {
        if (route == null) return RouteParameters()

        val named = mutableListOf<String>()
        var positionalCount = 0
        var escaped = false
        var inCharacterClass = false
        var index = 0

        while (index < route.length) {
            ProgressManager.checkCanceled()
            val current = route[index]
            when {
                // The escaped character is consumed without effect, so '\(' does not open a group.
                escaped -> escaped = false
                current == '\\' -> escaped = true
                inCharacterClass && current == ']' -> inCharacterClass = false
                !inCharacterClass && current == '[' -> inCharacterClass = true
                !inCharacterClass && current == '(' && route.startsWith("(?P<", index) -> {
                    val nameStart = index + 4
                    val nameEnd = route.indexOf('>', nameStart)
                    // An unterminated group name, or one that is not an identifier, makes the
                    // whole result incomplete with no parameters.
                    if (nameEnd < 0) return RouteParameters(isComplete = false)
                    val name = route.substring(nameStart, nameEnd)
                    if (!PYTHON_IDENTIFIER.matches(name)) return RouteParameters(isComplete = false)
                    named += name
                    // Jumps to the closing '>', which the increment below then steps past.
                    index = nameEnd
                }
                !inCharacterClass && current == '(' && !route.startsWith("(?", index) -> positionalCount++
            }
            index++
        }

        // A trailing backslash or an unclosed '[' means the scan may have misread the pattern.
        return RouteParameters(
            named = named,
            positionalCount = positionalCount,
            isComplete = !escaped && !inCharacterClass,
        )
    }

    // The state passed down include edges. routePrefix starts as '' and becomes null once any
    // level is unknown, and the boolean flags only move from true to false as the context is
    // copied down.
    private data class IncludeContext(
        val routePrefix: String? = "",
        val namedParameters: List<String> = emptyList(),
        val positionalParameterCount: Int = 0,
        val extraKeywordArguments: Set<String> = emptySet(),
        val isArgumentShapeComplete: Boolean = true,
        val applicationNamespace: String? = null,
        val instanceNamespace: String? = null,
        val namespaceChain: List<String> = emptyList(),
        val isNamespaceComplete: Boolean = true,
    )

    private data class PatternArguments(
        val route: String?,
        val viewExpression: PyExpression?,
        val kwargsExpression: PyExpression?,
        val nameExpression: PyExpression?,
    )

    // The defaults describe no parameters and count as complete.
    private data class RouteParameters(
        val named: List<String> = emptyList(),
        val positionalCount: Int = 0,
        val isComplete: Boolean = true,
    )

    private data class PatternExtraction(val pattern: DjangoUrlPattern, val isComplete: Boolean)

    // Mutable state shared by the whole recursion of one build call. An empty rootUrlconf makes
    // the graph partial from the start. uncertainNamePrefixes keeps distinct namespace chains in
    // the order first seen, and the empty chain stands for names outside any namespace.
    private class TraversalState(rootUrlconf: String) {
        val patterns = mutableListOf<DjangoUrlPattern>()
        val activeUrlconfs = hashSetOf<String>()
        val uncertainNamePrefixes = linkedSetOf<List<String>>()
        var nextOrder = 0
        var isComplete = rootUrlconf.isNotEmpty()

        fun markPartial() {
            isComplete = false
        }

        /**
         * Flagging names always makes the graph partial as well.
         */
        fun markNamesUncertain(namespacePrefix: List<String>) {
            isComplete = false
            uncertainNamePrefixes += java.util.List.copyOf(namespacePrefix)
        }
    }

    private sealed interface IncludeSource {
        data class Module(val file: PyFile, val urlconf: String) : IncludeSource
        data class Local(val value: CollectionValue) : IncludeSource
    }

    private data class CollectionExtraction(val value: CollectionValue)

    private enum class CollectionKind { LIST, TUPLE, UNKNOWN }

    private data class NamespaceValue(val value: String?, val isComplete: Boolean)

    // A mutable model of a Python list or tuple of URL entries, held by identity in the binding
    // map so that aliases share it. expressions are the known entries in order, and isComplete
    // false means the real value may hold other or different entries. invalidateContents,
    // markIncomplete and list `+=` change the shared instance, so every alias sees the change.
    private class CollectionValue(
        val expressions: MutableList<PyExpression>,
        var isComplete: Boolean,
        val kind: CollectionKind,
    ) {
        /**
         * Python rejects list + tuple, so mismatched known kinds give unknown. Otherwise the kinds
         * match, or the left kind is used when only the right is unknown: LIST.plus(UNKNOWN) is
         * LIST, while UNKNOWN.plus(LIST) is UNKNOWN.
         */
        fun plus(other: CollectionValue): CollectionValue {
            if (this.kind != CollectionKind.UNKNOWN && other.kind != CollectionKind.UNKNOWN && this.kind != other.kind) {
                return CollectionValue.unknown()
            }
            val kind = if (this.kind == other.kind) this.kind
            else this.kind.takeUnless { it == CollectionKind.UNKNOWN } ?: CollectionKind.UNKNOWN
            return CollectionValue((expressions + other.expressions).toMutableList(), isComplete && other.isComplete, kind)
        }

        fun augmentedWith(other: CollectionValue): CollectionValue = when (kind) {
            // Lists are extended in place, so existing aliases observe the
            // appended groups.
            CollectionKind.LIST -> {
                // Copying first lets `a += a` read a fixed snapshot, so two entries become four.
                expressions += other.expressions.toList()
                isComplete = isComplete && other.isComplete
                this
            }
            // Tuples are immutable; only tuple + tuple rebinding is modeled.
            CollectionKind.TUPLE -> if (other.kind == CollectionKind.LIST) CollectionValue.unknown() else plus(other)
            // Dynamic dispatch may mutate in place or produce contents we cannot
            // see. Add the known source groups but never claim the result is exact.
            CollectionKind.UNKNOWN -> CollectionValue((expressions + other.expressions).toMutableList(), false, CollectionKind.UNKNOWN)
        }

        fun markIncomplete() {
            isComplete = false
        }

        fun invalidateContents() {
            // Alias mutation and erased assignments make the previous order
            // untrustworthy; preserving stale prefixes would look authoritative.
            expressions.clear()
            isComplete = false
        }

        /**
         * Makes a detached copy, so later in-place changes to the bound instance do not reach it.
         */
        fun snapshot(): CollectionValue = CollectionValue(expressions.toMutableList(), isComplete, kind)

        companion object {
            // Combines `+` operands in order. More than one distinct known kind gives unknown, and
            // the kind is taken from the first operand. For example, `[a] + b + [c]` with b
            // unbound gives entries a and c, kind LIST, incomplete.
            fun concatenate(values: List<CollectionValue>): CollectionValue {
                if (values.isEmpty()) return CollectionValue.unknown()
                val knownKinds = values.asSequence()
                    .map(CollectionValue::kind)
                    .filterNot { it == CollectionKind.UNKNOWN }
                    .distinct()
                    .toList()
                if (knownKinds.size > 1) return CollectionValue.unknown()
                return CollectionValue(
                    expressions = values.flatMap(CollectionValue::expressions).toMutableList(),
                    isComplete = values.all(CollectionValue::isComplete),
                    kind = values.first().kind,
                )
            }

            // Returns a new instance each time, so clearing one unknown value never affects
            // another.
            fun unknown(): CollectionValue = CollectionValue(mutableListOf(), false, CollectionKind.UNKNOWN)
        }
    }

    companion object {
        private const val URLPATTERNS = "urlpatterns"
        private const val PLUS = "+"
        private const val PLUS_ASSIGN = "+="
        /**
         * Receiver methods that only add entries, so existing entries remain valid.
         */
        private val ADD_ONLY_COLLECTION_METHODS = setOf("append", "extend", "insert")
        private const val ROUTE_ARGUMENT = "route"
        private const val VIEW_ARGUMENT = "view"
        private const val KWARGS_ARGUMENT = "kwargs"
        private const val NAME_ARGUMENT = "name"
        /**
         * The keyword name of include's first parameter.
         */
        private const val INCLUDE_ARGUMENT = "arg"
        private const val NAMESPACE_ARGUMENT = "namespace"
        private const val APP_NAME = "app_name"
        private const val AS_VIEW = "as_view"
        private const val DJANGO_PATH = "django.urls.path"
        private const val DJANGO_CONF_PATH = "django.urls.conf.path"
        private const val DJANGO_RE_PATH = "django.urls.re_path"
        private const val DJANGO_CONF_RE_PATH = "django.urls.conf.re_path"
        private const val DJANGO_INCLUDE = "django.urls.include"
        private const val DJANGO_CONF_INCLUDE = "django.urls.conf.include"
        /**
         * Matches a named path parameter with an optional converter; group 1 is the name.
         */
        private val PATH_PARAMETER = Regex("""<(?:(?:[^:>]+):)?([A-Za-z_][A-Za-z0-9_]*)>""")
        private val PYTHON_IDENTIFIER = Regex("""[A-Za-z_][A-Za-z0-9_]*""")
    }

}
