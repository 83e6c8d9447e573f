// Stand-in for the Python plug-in's node types (the host is not available here).
package com.jetbrains.python;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.python.psi.impl.*;

import java.util.function.Function;

public final class PyElementTypes {
    private PyElementTypes() {
    }

    /** A node type that knows its PSI class. */
    public static final class PyNodeType extends PyElementType {
        private final Function<ASTNode, PsiElement> factory;

        PyNodeType(String name, Function<ASTNode, PsiElement> factory) {
            super("Py:" + name);
            this.factory = factory;
        }

        public PsiElement createElement(ASTNode node) {
            return factory.apply(node);
        }
    }

    private static PyNodeType node(String name, Function<ASTNode, PsiElement> factory) {
        return new PyNodeType(name, factory);
    }

    /**
     * This is a plain IFileElementType, so Python files here carry no stub tree, whereas the
     * plug-in uses its own stub-building file element type.
     */
    public static final IFileElementType FILE = new IFileElementType("Python file", PythonLanguage.INSTANCE);

    // structure
    public static final PyNodeType STATEMENT_LIST = node("STATEMENT_LIST", PyStatementListImpl::new);
    public static final PyNodeType DECORATOR_LIST = node("DECORATOR_LIST", PyDecoratorListImpl::new);
    public static final PyNodeType DECORATOR_CALL = node("DECORATOR_CALL", PyDecoratorImpl::new);
    /**
     * Parameter lists, argument lists and the other nodes mapped to PyElementImpl get only the
     * generic element class here, where the plug-in gives each its own PSI class, such as
     * PyParameterListImpl or PyArgumentListImpl.
     */
    public static final PyNodeType PARAMETER_LIST = node("PARAMETER_LIST", PyElementImpl::new);
    public static final PyNodeType NAMED_PARAMETER = node("NAMED_PARAMETER", PyNamedParameterImpl::new);
    public static final PyNodeType SINGLE_STAR_PARAMETER = node("SINGLE_STAR_PARAMETER", PyElementImpl::new);
    public static final PyNodeType SLASH_PARAMETER = node("SLASH_PARAMETER", PyElementImpl::new);
    public static final PyNodeType ANNOTATION = node("ANNOTATION", PyAnnotationImpl::new);
    public static final PyNodeType ARGUMENT_LIST = node("ARGUMENT_LIST", PyElementImpl::new);
    public static final PyNodeType IMPORT_ELEMENT = node("IMPORT_ELEMENT", PyImportElementImpl::new);
    public static final PyNodeType STAR_IMPORT_ELEMENT = node("STAR_IMPORT_ELEMENT", PyElementImpl::new);
    public static final PyNodeType WITH_ITEM = node("WITH_ITEM", PyElementImpl::new);
    public static final PyNodeType SLICE_ITEM = node("SLICE_ITEM", PyElementImpl::new);

    // statements
    public static final PyNodeType FUNCTION_DECLARATION = node("FUNCTION_DECLARATION", PyFunctionImpl::new);
    public static final PyNodeType CLASS_DECLARATION = node("CLASS_DECLARATION", PyClassImpl::new);
    public static final PyNodeType EXPRESSION_STATEMENT = node("EXPRESSION_STATEMENT", PyExpressionStatementImpl::new);
    public static final PyNodeType ASSIGNMENT_STATEMENT = node("ASSIGNMENT_STATEMENT", PyAssignmentStatementImpl::new);
    public static final PyNodeType AUG_ASSIGNMENT_STATEMENT = node("AUG_ASSIGNMENT_STATEMENT", PyAugAssignmentStatementImpl::new);
    public static final PyNodeType DEL_STATEMENT = node("DEL_STATEMENT", PyDelStatementImpl::new);
    public static final PyNodeType RETURN_STATEMENT = node("RETURN_STATEMENT", PyReturnStatementImpl::new);
    public static final PyNodeType IMPORT_STATEMENT = node("IMPORT_STATEMENT", PyImportStatementImpl::new);
    public static final PyNodeType FROM_IMPORT_STATEMENT = node("FROM_IMPORT_STATEMENT", PyFromImportStatementImpl::new);
    /**
     * Pass, break, if, while, for, try, with and the other statements mapped to PyStatementImpl
     * get a bare statement element here, whereas the plug-in has a dedicated class per statement,
     * such as PyIfStatementImpl or PyForStatementImpl.
     */
    public static final PyNodeType PASS_STATEMENT = node("PASS_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType BREAK_STATEMENT = node("BREAK_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType CONTINUE_STATEMENT = node("CONTINUE_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType RAISE_STATEMENT = node("RAISE_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType ASSERT_STATEMENT = node("ASSERT_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType GLOBAL_STATEMENT = node("GLOBAL_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType NONLOCAL_STATEMENT = node("NONLOCAL_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType IF_STATEMENT = node("IF_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType WHILE_STATEMENT = node("WHILE_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType FOR_STATEMENT = node("FOR_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType TRY_EXCEPT_STATEMENT = node("TRY_EXCEPT_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType WITH_STATEMENT = node("WITH_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType MATCH_STATEMENT = node("MATCH_STATEMENT", PyStatementImpl::new);
    public static final PyNodeType CASE_CLAUSE = node("CASE_CLAUSE", PyElementImpl::new);

    // expressions
    public static final PyNodeType REFERENCE_EXPRESSION = node("REFERENCE_EXPRESSION", PyReferenceExpressionImpl::new);
    public static final PyNodeType TARGET_EXPRESSION = node("TARGET_EXPRESSION", PyTargetExpressionImpl::new);
    public static final PyNodeType CALL_EXPRESSION = node("CALL_EXPRESSION", PyCallExpressionImpl::new);
    public static final PyNodeType SUBSCRIPTION_EXPRESSION = node("SUBSCRIPTION_EXPRESSION", PySubscriptionExpressionImpl::new);
    /**
     * Nodes mapped to PyExpressionImpl, such as numeric literals, lambdas, comprehensions and
     * conditional expressions, lack the specific behaviour of the plug-in's classes like
     * PyNumericLiteralExpressionImpl or PyLambdaExpressionImpl.
     */
    public static final PyNodeType SLICE_EXPRESSION = node("SLICE_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType STRING_LITERAL_EXPRESSION = node("STRING_LITERAL_EXPRESSION", PyStringLiteralExpressionImpl::new);
    public static final PyNodeType NUMERIC_LITERAL_EXPRESSION = node("NUMERIC_LITERAL_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType BOOL_LITERAL_EXPRESSION = node("BOOL_LITERAL_EXPRESSION", PyBoolLiteralExpressionImpl::new);
    public static final PyNodeType NONE_LITERAL_EXPRESSION = node("NONE_LITERAL_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType ELLIPSIS_LITERAL_EXPRESSION = node("ELLIPSIS_LITERAL_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType PARENTHESIZED_EXPRESSION = node("PARENTHESIZED_EXPRESSION", PyParenthesizedExpressionImpl::new);
    public static final PyNodeType TUPLE_EXPRESSION = node("TUPLE_EXPRESSION", PyTupleExpressionImpl::new);
    public static final PyNodeType LIST_LITERAL_EXPRESSION = node("LIST_LITERAL_EXPRESSION", PyListLiteralExpressionImpl::new);
    public static final PyNodeType SET_LITERAL_EXPRESSION = node("SET_LITERAL_EXPRESSION", PySetLiteralExpressionImpl::new);
    public static final PyNodeType DICT_LITERAL_EXPRESSION = node("DICT_LITERAL_EXPRESSION", PyDictLiteralExpressionImpl::new);
    public static final PyNodeType KEY_VALUE_EXPRESSION = node("KEY_VALUE_EXPRESSION", PyKeyValueExpressionImpl::new);
    public static final PyNodeType DOUBLE_STAR_EXPRESSION = node("DOUBLE_STAR_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType STAR_EXPRESSION = node("STAR_EXPRESSION", PyStarExpressionImpl::new);
    public static final PyNodeType STAR_ARGUMENT_EXPRESSION = node("STAR_ARGUMENT_EXPRESSION", PyStarArgumentImpl::new);
    public static final PyNodeType KEYWORD_ARGUMENT_EXPRESSION = node("KEYWORD_ARGUMENT_EXPRESSION", PyKeywordArgumentImpl::new);
    public static final PyNodeType LIST_COMP_EXPRESSION = node("LIST_COMP_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType SET_COMP_EXPRESSION = node("SET_COMP_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType DICT_COMP_EXPRESSION = node("DICT_COMP_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType GENERATOR_EXPRESSION = node("GENERATOR_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType BINARY_EXPRESSION = node("BINARY_EXPRESSION", PyBinaryExpressionImpl::new);
    public static final PyNodeType PREFIX_EXPRESSION = node("PREFIX_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType CONDITIONAL_EXPRESSION = node("CONDITIONAL_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType LAMBDA_EXPRESSION = node("LAMBDA_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType YIELD_EXPRESSION = node("YIELD_EXPRESSION", PyExpressionImpl::new);
    public static final PyNodeType ASSIGNMENT_EXPRESSION = node("ASSIGNMENT_EXPRESSION", PyExpressionImpl::new);
}
