// Stand-in for the Python plug-in's token types (the host is not available here).
package com.jetbrains.python;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PyTokenTypes {
    private PyTokenTypes() {
    }

    /**
     * Whitespace here is the platform's generic WHITE_SPACE token, whereas the plug-in splits it
     * into SPACE, TAB and FORMFEED and adds LINE_BREAK, INDENT and DEDENT tokens, none of which
     * exist here.
     */
    public static final IElementType WHITE_SPACE = TokenType.WHITE_SPACE;
    public static final IElementType BAD_CHARACTER = TokenType.BAD_CHARACTER;
    /** A line break that ends a logical line (outside brackets, after code). */
    public static final PyElementType STATEMENT_BREAK = new PyElementType("Py:STATEMENT_BREAK");
    public static final PyElementType END_OF_LINE_COMMENT = new PyElementType("Py:END_OF_LINE_COMMENT");
    public static final PyElementType IDENTIFIER = new PyElementType("Py:IDENTIFIER");
    public static final PyElementType INTEGER_LITERAL = new PyElementType("Py:INTEGER_LITERAL");
    public static final PyElementType FLOAT_LITERAL = new PyElementType("Py:FLOAT_LITERAL");
    /**
     * STRING_LITERAL below stands for every string form, whereas the plug-in has separate single-
     * and triple-quoted string types and splits f-strings into start, text and end tokens.
     */
    public static final PyElementType IMAGINARY_LITERAL = new PyElementType("Py:IMAGINARY_LITERAL");
    /** One string literal token, prefix and quotes included (f-strings too). */
    public static final PyElementType STRING_LITERAL = new PyElementType("Py:STRING_LITERAL");

    /** Keywords by their text. */
    public static final Map<String, PyElementType> KEYWORDS = new HashMap<>();
    /** Operators and delimiters by their text. */
    public static final Map<String, PyElementType> OPERATORS = new LinkedHashMap<>();

    private static PyElementType keyword(String text) {
        PyElementType type = new PyElementType("Py:" + text.toUpperCase() + "_KEYWORD");
        KEYWORDS.put(text, type);
        return type;
    }

    private static PyElementType operator(String name, String text) {
        PyElementType type = new PyElementType("Py:" + name);
        OPERATORS.put(text, type);
        return type;
    }

    public static final PyElementType FALSE_KEYWORD = keyword("False");
    public static final PyElementType NONE_KEYWORD = keyword("None");
    public static final PyElementType TRUE_KEYWORD = keyword("True");
    public static final PyElementType AND_KEYWORD = keyword("and");
    public static final PyElementType AS_KEYWORD = keyword("as");
    public static final PyElementType ASSERT_KEYWORD = keyword("assert");
    public static final PyElementType ASYNC_KEYWORD = keyword("async");
    public static final PyElementType AWAIT_KEYWORD = keyword("await");
    public static final PyElementType BREAK_KEYWORD = keyword("break");
    public static final PyElementType CLASS_KEYWORD = keyword("class");
    public static final PyElementType CONTINUE_KEYWORD = keyword("continue");
    public static final PyElementType DEF_KEYWORD = keyword("def");
    public static final PyElementType DEL_KEYWORD = keyword("del");
    public static final PyElementType ELIF_KEYWORD = keyword("elif");
    public static final PyElementType ELSE_KEYWORD = keyword("else");
    public static final PyElementType EXCEPT_KEYWORD = keyword("except");
    public static final PyElementType FINALLY_KEYWORD = keyword("finally");
    public static final PyElementType FOR_KEYWORD = keyword("for");
    public static final PyElementType FROM_KEYWORD = keyword("from");
    public static final PyElementType GLOBAL_KEYWORD = keyword("global");
    public static final PyElementType IF_KEYWORD = keyword("if");
    public static final PyElementType IMPORT_KEYWORD = keyword("import");
    public static final PyElementType IN_KEYWORD = keyword("in");
    public static final PyElementType IS_KEYWORD = keyword("is");
    public static final PyElementType LAMBDA_KEYWORD = keyword("lambda");
    public static final PyElementType NONLOCAL_KEYWORD = keyword("nonlocal");
    public static final PyElementType NOT_KEYWORD = keyword("not");
    public static final PyElementType OR_KEYWORD = keyword("or");
    public static final PyElementType PASS_KEYWORD = keyword("pass");
    public static final PyElementType RAISE_KEYWORD = keyword("raise");
    public static final PyElementType RETURN_KEYWORD = keyword("return");
    public static final PyElementType TRY_KEYWORD = keyword("try");
    public static final PyElementType WHILE_KEYWORD = keyword("while");
    public static final PyElementType WITH_KEYWORD = keyword("with");
    /**
     * The keyword list ends here without the plug-in's Python 2 PRINT_KEYWORD and EXEC_KEYWORD,
     * which have no counterpart in this stub.
     */
    public static final PyElementType YIELD_KEYWORD = keyword("yield");

    // Longer operators first: the lexer takes the longest match.
    public static final PyElementType ELLIPSIS = operator("ELLIPSIS", "...");
    public static final PyElementType EXPEQ = operator("EXPEQ", "**=");
    public static final PyElementType FLOORDIVEQ = operator("FLOORDIVEQ", "//=");
    public static final PyElementType GTGTEQ = operator("GTGTEQ", ">>=");
    public static final PyElementType LTLTEQ = operator("LTLTEQ", "<<=");
    public static final PyElementType EXP = operator("EXP", "**");
    public static final PyElementType FLOORDIV = operator("FLOORDIV", "//");
    public static final PyElementType GTGT = operator("GTGT", ">>");
    public static final PyElementType LTLT = operator("LTLT", "<<");
    public static final PyElementType LE = operator("LE", "<=");
    public static final PyElementType GE = operator("GE", ">=");
    public static final PyElementType EQEQ = operator("EQEQ", "==");
    public static final PyElementType NE = operator("NE", "!=");
    public static final PyElementType NE_OLD = operator("NE_OLD", "<>");
    public static final PyElementType RARROW = operator("RARROW", "->");
    public static final PyElementType COLONEQ = operator("COLONEQ", ":=");
    public static final PyElementType PLUSEQ = operator("PLUSEQ", "+=");
    public static final PyElementType MINUSEQ = operator("MINUSEQ", "-=");
    public static final PyElementType MULTEQ = operator("MULTEQ", "*=");
    public static final PyElementType ATEQ = operator("ATEQ", "@=");
    public static final PyElementType DIVEQ = operator("DIVEQ", "/=");
    public static final PyElementType PERCEQ = operator("PERCEQ", "%=");
    public static final PyElementType ANDEQ = operator("ANDEQ", "&=");
    public static final PyElementType OREQ = operator("OREQ", "|=");
    public static final PyElementType XOREQ = operator("XOREQ", "^=");
    public static final PyElementType PLUS = operator("PLUS", "+");
    public static final PyElementType MINUS = operator("MINUS", "-");
    public static final PyElementType MULT = operator("MULT", "*");
    public static final PyElementType AT = operator("AT", "@");
    public static final PyElementType DIV = operator("DIV", "/");
    public static final PyElementType PERC = operator("PERC", "%");
    public static final PyElementType AND = operator("AND", "&");
    public static final PyElementType OR = operator("OR", "|");
    public static final PyElementType XOR = operator("XOR", "^");
    public static final PyElementType TILDE = operator("TILDE", "~");
    public static final PyElementType LT = operator("LT", "<");
    public static final PyElementType GT = operator("GT", ">");
    public static final PyElementType LPAR = operator("LPAR", "(");
    public static final PyElementType RPAR = operator("RPAR", ")");
    public static final PyElementType LBRACKET = operator("LBRACKET", "[");
    public static final PyElementType RBRACKET = operator("RBRACKET", "]");
    public static final PyElementType LBRACE = operator("LBRACE", "{");
    public static final PyElementType RBRACE = operator("RBRACE", "}");
    public static final PyElementType COMMA = operator("COMMA", ",");
    public static final PyElementType COLON = operator("COLON", ":");
    public static final PyElementType SEMICOLON = operator("SEMICOLON", ";");
    public static final PyElementType DOT = operator("DOT", ".");
    public static final PyElementType EQ = operator("EQ", "=");
    public static final PyElementType BACKTICK = operator("BACKTICK", "`");

    public static final TokenSet WHITESPACES = TokenSet.create(WHITE_SPACE);
    public static final TokenSet COMMENTS = TokenSet.create(END_OF_LINE_COMMENT);
    /**
     * This set holds only STRING_LITERAL, whereas the plug-in's string set includes each of its
     * quoted and formatted string token types.
     */
    public static final TokenSet STRINGS = TokenSet.create(STRING_LITERAL);
    public static final TokenSet AUG_ASSIGN_OPERATIONS = TokenSet.create(
            PLUSEQ, MINUSEQ, MULTEQ, ATEQ, DIVEQ, PERCEQ, ANDEQ, OREQ, XOREQ, LTLTEQ, GTGTEQ, EXPEQ, FLOORDIVEQ);
    public static final TokenSet OPEN_BRACKETS = TokenSet.create(LPAR, LBRACKET, LBRACE);
    public static final TokenSet CLOSE_BRACKETS = TokenSet.create(RPAR, RBRACKET, RBRACE);
}
