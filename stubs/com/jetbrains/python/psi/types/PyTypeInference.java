// Stand-in for the Python plug-in's type inference (the host is not available here).
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyAnnotation;
import com.jetbrains.python.psi.PyBoolLiteralExpression;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyListLiteralExpression;
import com.jetbrains.python.psi.PyParenthesizedExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyReturnStatement;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PySetLiteralExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PySubscriptionExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTupleExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.impl.PyFunctionImpl;
import com.jetbrains.python.psi.impl.PyImportResolver;
import com.jetbrains.python.psi.impl.PyNamedParameterImpl;
import com.jetbrains.python.psi.impl.PyScopes;
import com.jetbrains.python.psi.impl.PyStringLiterals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The type facts the callers ask for: classes and their instances (a call of a class gives an instance, a function
 * call its annotated or returned type), modules, builtin literals and collections with their item types, names
 * through what they resolve to, targets through their annotation or assigned value.
 */
final class PyTypeInference {
    private static final ThreadLocal<Set<PsiElement>> IN_PROGRESS = ThreadLocal.withInitial(HashSet::new);
    private static final Set<String> COLLECTION_NAMES = Set.of(
            "list", "List", "tuple", "Tuple", "set", "Set", "frozenset", "FrozenSet", "Sequence", "Iterable",
            "Iterator", "Collection", "MutableSequence", "AbstractSet", "MutableSet", "Generator");
    private static final Set<String> BUILTIN_NAMES = Set.of("str", "bytes", "int", "float", "complex", "bool");

    private PyTypeInference() {
    }

    static PyType typeOf(PyTypedElement element, TypeEvalContext context) {
        Set<PsiElement> inProgress = IN_PROGRESS.get();
        if (!inProgress.add(element)) return null;
        try {
            return compute(element, context);
        } finally {
            inProgress.remove(element);
        }
    }

    static PyType returnTypeOf(PyCallable callable, TypeEvalContext context) {
        if (!(callable instanceof PyFunctionImpl function)) return null;
        Set<PsiElement> inProgress = IN_PROGRESS.get();
        if (!inProgress.add(function)) return null;
        try {
            PyAnnotation annotation = function.getReturnAnnotation();
            if (annotation != null && annotation.getValue() != null) return annotationType(annotation.getValue(), context);
            for (PyReturnStatement statement : PsiTreeUtil.findChildrenOfType(function, PyReturnStatement.class)) {
                if (PyScopes.scopeOwner(statement) != function || statement.getExpression() == null) continue;
                PyType type = context.getType(statement.getExpression());
                if (type != null) return type;
            }
            return null;
        } finally {
            inProgress.remove(function);
        }
    }

    private static PyType compute(PyTypedElement element, TypeEvalContext context) {
        if (element instanceof PyClass cls) return new PyClassTypeImpl(cls, true);
        if (element instanceof PyFile file) return new PyModuleTypeImpl(file);
        // A function itself gets no type here, where the plug-in gives it a callable type.
        if (element instanceof PyFunction) return null;
        if (element instanceof PyTargetExpression target) return targetType(target, context);
        if (element instanceof PyStringLiteralExpression literal) {
            String prefix = literal.getText().isEmpty() ? "" : PyStringLiterals.prefix(literal.getText()).toLowerCase();
            return new PyBuiltinTypeImpl(prefix.contains("b") ? "bytes" : "str");
        }
        if (element instanceof PyBoolLiteralExpression) return new PyBuiltinTypeImpl("bool");
        if (element instanceof PyParenthesizedExpression parenthesized) {
            PyExpression contained = parenthesized.getContainedExpression();
            return contained == null ? null : context.getType(contained);
        }
        if (element instanceof PyReferenceExpression reference) return referenceType(reference, context);
        if (element instanceof PyCallExpression call) return callType(call, context);
        if (element instanceof PyDictLiteralExpression dict) {
            PyKeyValueExpression[] items = dict.getElements();
            PyType keyType = null;
            for (PyKeyValueExpression item : items) {
                PyType type = context.getType(item.getKey());
                // Only the key type is kept, and mixed key types give null; the plug-in keeps both
                // key and value types.
                if (keyType != null && !keyType.equals(type)) return new PyCollectionTypeImpl("dict", null);
                keyType = type;
            }
            return new PyCollectionTypeImpl("dict", keyType);
        }
        if (element instanceof PySequenceExpression sequence) {
            String name = sequence instanceof PyListLiteralExpression ? "list"
                    : sequence instanceof PyTupleExpression ? "tuple" : sequence instanceof PySetLiteralExpression ? "set" : "list";
            // Elements of differing types, or any untyped one, leave the item type null, as in [1,
            // "a"]; the plug-in gives a union of the element types.
            return new PyCollectionTypeImpl(name, commonType(sequence.getElements(), context));
        }
        if (element instanceof PySubscriptionExpression subscription) {
            PyType operandType = context.getType(subscription.getOperand());
            // Indexing a list, tuple or set gives its item type, but indexing a dict gives null,
            // though the plug-in gives the dict's value type.
            return operandType instanceof PyCollectionType collection && !"dict".equals(collection.getName())
                    ? collection.getIteratedItemType() : null;
        }
        if (element instanceof PyElementImpl impl) {
            IElementType type = impl.getNode().getElementType();
            if (type == PyElementTypes.NUMERIC_LITERAL_EXPRESSION) {
                String text = impl.getText().toLowerCase();
                boolean hex = text.startsWith("0x");
                return new PyBuiltinTypeImpl(text.endsWith("j") ? "complex"
                        : !hex && (text.contains(".") || text.contains("e")) ? "float" : "int");
            }
            // Comprehensions carry no item type here, while the plug-in infers it from the
            // produced expression.
            if (type == PyElementTypes.LIST_COMP_EXPRESSION) return new PyCollectionTypeImpl("list", null);
            if (type == PyElementTypes.SET_COMP_EXPRESSION) return new PyCollectionTypeImpl("set", null);
            if (type == PyElementTypes.DICT_COMP_EXPRESSION) return new PyCollectionTypeImpl("dict", null);
            // Only the first child's type is taken, the a in a if c else b, where the plug-in
            // joins both branches into a union.
            if (type == PyElementTypes.CONDITIONAL_EXPRESSION) {
                List<PyExpression> branches = PsiTreeUtil.getChildrenOfTypeAsList(impl, PyExpression.class);
                return branches.isEmpty() ? null : context.getType(branches.get(0));
            }
        }
        return null;
    }

    private static PyType commonType(PyExpression[] elements, TypeEvalContext context) {
        PyType common = null;
        for (PyExpression element : elements) {
            PyType type = context.getType(element);
            if (type == null || (common != null && !common.equals(type))) return null;
            common = type;
        }
        return common;
    }

    private static PyType targetType(PyTargetExpression target, TypeEvalContext context) {
        PyAnnotation annotation = target.getAnnotation();
        if (annotation != null && annotation.getValue() != null) {
            PyType type = annotationType(annotation.getValue(), context);
            if (type != null) return type;
        }
        PyExpression value = target.findAssignedValue();
        if (value != null) return context.getType(value);
        PsiElement parent = target.getParent();
        if (parent instanceof PyElementImpl loop && loop.getNode().getElementType() == PyElementTypes.FOR_STATEMENT) {
            List<PyExpression> parts = PsiTreeUtil.getChildrenOfTypeAsList(loop, PyExpression.class);
            if (parts.size() > 1 && parts.get(0) == target) {
                PyType iterated = context.getType(parts.get(1));
                if (iterated instanceof PyCollectionType collection) return collection.getIteratedItemType();
            }
        }
        return null;
    }

    private static PyType referenceType(PyReferenceExpression reference, TypeEvalContext context) {
        PsiElement resolved = reference.getReference().resolve();
        if (resolved instanceof PsiDirectory directory) resolved = directory.findFile(PyImportResolver.INIT_FILE);
        if (resolved instanceof PyNamedParameterImpl parameter) return parameterType(parameter, context);
        if (resolved instanceof PyTypedElement typed) return context.getType(typed);
        if (resolved instanceof PsiFile && resolved instanceof PyFile file) return new PyModuleTypeImpl(file);
        return null;
    }

    /** An annotated parameter has its annotation's type; the first parameter of a method is an instance of its class. */
    private static PyType parameterType(PyNamedParameterImpl parameter, TypeEvalContext context) {
        PyAnnotation annotation = parameter.getAnnotation();
        if (annotation != null && annotation.getValue() != null) return annotationType(annotation.getValue(), context);
        if (PyScopes.scopeOwner(parameter) instanceof PyFunctionImpl function && function.getContainingClass() != null
                && !function.getParameters().isEmpty() && function.getParameters().get(0) == parameter) {
            return new PyClassTypeImpl(function.getContainingClass(), false);
        }
        return null;
    }

    private static PyType callType(PyCallExpression call, TypeEvalContext context) {
        PyExpression callee = call.getCallee();
        if (!(callee instanceof PyReferenceExpression reference)) return null;
        PsiElement resolved = reference.getReference().resolve();
        if (resolved instanceof PyClass cls) return new PyClassTypeImpl(cls, false);
        if (resolved instanceof PyFunction function) return context.getReturnType(function);
        if (resolved == null && reference.getQualifier() == null) {
            String name = reference.getReferencedName();
            if ("list".equals(name) || "tuple".equals(name) || "set".equals(name) || "dict".equals(name)) {
                return new PyCollectionTypeImpl(name, null);
            }
            if (name != null && BUILTIN_NAMES.contains(name)) return new PyBuiltinTypeImpl(name);
        }
        return null;
    }

    /** The type an annotation stands for: instances of the class named, collections of "list[T]"-like forms. */
    private static PyType annotationType(PyExpression annotation, TypeEvalContext context) {
        // String annotations give null here; the plug-in resolves such forward references, as in
        // "Foo".
        if (annotation instanceof PyStringLiteralExpression) return null;
        if (annotation instanceof PySubscriptionExpression subscription
                && subscription.getOperand() instanceof PyReferenceExpression operand) {
            String name = operand.getReferencedName();
            PyExpression index = subscription.getIndexExpression();
            // Optional[X] becomes plain X here, without the None the plug-in adds as a union.
            if ("Optional".equals(name) && index != null) return annotationType(index, context);
            if (name != null && COLLECTION_NAMES.contains(name)) {
                // Only the first index element counts, so Tuple[int, str] becomes tuple of int;
                // the plug-in keeps each element's type.
                PyExpression item = index instanceof PyTupleExpression tuple && tuple.getElements().length > 0
                        ? tuple.getElements()[0] : index;
                String collection = name.toLowerCase().contains("tuple") ? "tuple"
                        : name.toLowerCase().contains("set") ? "set" : "list";
                return new PyCollectionTypeImpl(collection, item == null ? null : annotationType(item, context));
            }
            return null;
        }
        if (annotation instanceof PyReferenceExpression reference) {
            PsiElement resolved = reference.getReference().resolve();
            if (resolved instanceof PyClass cls) return new PyClassTypeImpl(cls, false);
            String name = reference.getReferencedName();
            if (resolved == null && name != null && BUILTIN_NAMES.contains(name)) return new PyBuiltinTypeImpl(name);
        }
        return null;
    }
}
