// Stand-in for the Python plug-in's parser (the host is not available here).
package com.jetbrains.python.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

import static com.jetbrains.python.PyElementTypes.*;
import static com.jetbrains.python.PyTokenTypes.*;

/**
 * A recursive-descent Python parser on PsiBuilder. Blocks are read from the columns of the first tokens of the
 * lines; what cannot be parsed becomes an error element up to the end of its line and parsing goes on.
 */
public class PythonParser implements PsiParser {
    /**
     * No language level is read here, so Python 2 forms such as <> and "except E, e" parse
     * alongside Python 3 syntax. The plug-in's parser takes a language level and parses some
     * forms, such as print, differently by level.
     */
    @Override
    public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
        PsiBuilder.Marker file = builder.mark();
        new Parsing(builder).parseFileBody();
        file.done(root);
        return builder.getTreeBuilt();
    }

    private static final class Parsing {
        private static final TokenSet COMPARISON_OPERATORS = TokenSet.create(LT, GT, EQEQ, GE, LE, NE, NE_OLD, IN_KEYWORD, IS_KEYWORD, NOT_KEYWORD);
        private static final TokenSet SHIFT_OPERATORS = TokenSet.create(LTLT, GTGT);
        private static final TokenSet ADDITIVE_OPERATORS = TokenSet.create(PLUS, MINUS);
        private static final TokenSet MULTIPLICATIVE_OPERATORS = TokenSet.create(MULT, DIV, FLOORDIV, PERC, AT);
        private static final TokenSet UNARY_OPERATORS = TokenSet.create(PLUS, MINUS, TILDE);
        private static final TokenSet NUMBERS = TokenSet.create(INTEGER_LITERAL, FLOAT_LITERAL, IMAGINARY_LITERAL);
        private static final TokenSet TRAILER_STARTS = TokenSet.create(DOT, LPAR, LBRACKET);
        private static final TokenSet EXPRESSION_STARTS = TokenSet.orSet(NUMBERS, TokenSet.create(
                IDENTIFIER, STRING_LITERAL, LPAR, LBRACKET, LBRACE, PLUS, MINUS, TILDE, NOT_KEYWORD, LAMBDA_KEYWORD,
                AWAIT_KEYWORD, MULT, EXP, ELLIPSIS, NONE_KEYWORD, TRUE_KEYWORD, FALSE_KEYWORD, YIELD_KEYWORD));

        private final PsiBuilder b;
        /** Set while a target is being parsed; the primary that follows takes and clears it. */
        private boolean targetMode;

        Parsing(PsiBuilder builder) {
            this.b = builder;
        }

        // ---- helpers

        private IElementType tt() {
            return b.getTokenType();
        }

        private boolean at(IElementType type) {
            return b.getTokenType() == type;
        }

        private boolean eat(IElementType type) {
            if (!at(type)) return false;
            b.advanceLexer();
            return true;
        }

        private void expect(IElementType type, String what) {
            if (!eat(type)) b.error(what + " expected");
        }

        private boolean atExpressionStart() {
            return EXPRESSION_STARTS.contains(tt());
        }

        private boolean atSimpleStatementEnd() {
            return b.eof() || at(STATEMENT_BREAK) || at(SEMICOLON);
        }

        /** The column of the current token in its line (tabs to multiples of 8). */
        private int column() {
            b.getTokenType();
            int offset = b.getCurrentOffset();
            CharSequence text = b.getOriginalText();
            int lineStart = offset;
            while (lineStart > 0 && text.charAt(lineStart - 1) != '\n' && text.charAt(lineStart - 1) != '\r') lineStart--;
            int column = 0;
            for (int i = lineStart; i < offset; i++) {
                column = text.charAt(i) == '\t' ? (column / 8 + 1) * 8 : column + 1;
            }
            return column;
        }

        /** Makes the rest of the line an error element and consumes the line break. */
        private void errorToLineEnd(String message) {
            if (!b.eof() && !at(STATEMENT_BREAK)) {
                PsiBuilder.Marker error = b.mark();
                while (!b.eof() && !at(STATEMENT_BREAK)) b.advanceLexer();
                error.error(message);
            }
            eat(STATEMENT_BREAK);
        }

        private void endOfLine() {
            if (b.eof() || eat(STATEMENT_BREAK)) return;
            errorToLineEnd("End of statement expected");
        }

        // ---- statements

        void parseFileBody() {
            while (!b.eof()) {
                if (eat(STATEMENT_BREAK)) continue;
                parseStatement();
            }
        }

        private void parseStatement() {
            int column = column();
            IElementType type = tt();
            if (type == AT) {
                parseDecorated(column);
            } else if (type == DEF_KEYWORD || (type == ASYNC_KEYWORD && b.lookAhead(1) == DEF_KEYWORD)) {
                parseFunction(b.mark(), column);
            } else if (type == CLASS_KEYWORD) {
                parseClass(b.mark(), column);
            } else if (type == IF_KEYWORD) {
                parseIf(column);
            } else if (type == WHILE_KEYWORD) {
                parseWhile(column);
            } else if (type == FOR_KEYWORD || (type == ASYNC_KEYWORD && b.lookAhead(1) == FOR_KEYWORD)) {
                parseFor(column);
            } else if (type == TRY_KEYWORD) {
                parseTry(column);
            } else if (type == WITH_KEYWORD || (type == ASYNC_KEYWORD && b.lookAhead(1) == WITH_KEYWORD)) {
                parseWith(column);
            } else if (type == IDENTIFIER && "match".equals(b.getTokenText()) && parseMatch(column)) {
                return;
            } else {
                parseSimpleStatementLine();
            }
        }

        /** "match subject:" and its "case pattern [if guard]:" clauses; false (nothing consumed) if this is no match. */
        private boolean parseMatch(int column) {
            PsiBuilder.Marker statement = b.mark();
            b.advanceLexer();
            if (!atExpressionStart() || !parseExpressionList(false, false) || !at(COLON) || b.lookAhead(1) != STATEMENT_BREAK) {
                statement.rollbackTo();
                return false;
            }
            b.advanceLexer();
            b.advanceLexer();
            int indent = b.eof() ? 0 : column();
            while (!b.eof() && indent > column && column() == indent && at(IDENTIFIER) && "case".equals(b.getTokenText())) {
                PsiBuilder.Marker clause = b.mark();
                b.advanceLexer();
                // Case patterns are parsed here as ordinary expression lists with expression
                // element types. The plug-in parses them with a separate pattern grammar that has
                // its own pattern element types.
                parseExpressionList(false, true);
                if (eat(AS_KEYWORD)) parseNameTarget();
                if (eat(IF_KEYWORD)) parseNamedTest();
                parseSuite(indent);
                clause.done(CASE_CLAUSE);
            }
            statement.done(MATCH_STATEMENT);
            return true;
        }

        private void parseSimpleStatementLine() {
            parseSimpleStatement();
            while (eat(SEMICOLON)) {
                if (b.eof() || at(STATEMENT_BREAK)) break;
                parseSimpleStatement();
            }
            endOfLine();
        }

        private void parseSimpleStatement() {
            IElementType type = tt();
            PsiBuilder.Marker statement = b.mark();
            if (type == PASS_KEYWORD || type == BREAK_KEYWORD || type == CONTINUE_KEYWORD) {
                b.advanceLexer();
                statement.done(type == PASS_KEYWORD ? PASS_STATEMENT : type == BREAK_KEYWORD ? BREAK_STATEMENT : CONTINUE_STATEMENT);
            } else if (type == RETURN_KEYWORD) {
                b.advanceLexer();
                if (!atSimpleStatementEnd()) parseExpressionList(false, false);
                statement.done(RETURN_STATEMENT);
            } else if (type == DEL_KEYWORD) {
                b.advanceLexer();
                parseExpressionList(false, true);
                statement.done(DEL_STATEMENT);
            } else if (type == RAISE_KEYWORD) {
                b.advanceLexer();
                if (!atSimpleStatementEnd()) {
                    parseTest();
                    if (eat(FROM_KEYWORD)) parseTest();
                }
                statement.done(RAISE_STATEMENT);
            } else if (type == ASSERT_KEYWORD) {
                b.advanceLexer();
                parseTest();
                if (eat(COMMA)) parseTest();
                statement.done(ASSERT_STATEMENT);
            } else if (type == GLOBAL_KEYWORD || type == NONLOCAL_KEYWORD) {
                b.advanceLexer();
                do {
                    expect(IDENTIFIER, "Name");
                } while (eat(COMMA));
                statement.done(type == GLOBAL_KEYWORD ? GLOBAL_STATEMENT : NONLOCAL_STATEMENT);
            } else if (type == IMPORT_KEYWORD) {
                parseImport(statement);
            } else if (type == FROM_KEYWORD) {
                parseFromImport(statement);
            } else if (atExpressionStart()) {
                parseExpressionOrAssignment(statement);
            } else {
                statement.drop();
                PsiBuilder.Marker error = b.mark();
                if (!b.eof()) b.advanceLexer();
                error.error("Statement expected");
            }
        }

        private void parseExpressionOrAssignment(PsiBuilder.Marker statement) {
            PsiBuilder.Marker left = b.mark();
            parseExpressionListOrYield();
            if (at(EQ) || at(COLON)) {
                left.rollbackTo();
                parseTargetList(false);
                if (at(COLON)) {
                    PsiBuilder.Marker annotation = b.mark();
                    b.advanceLexer();
                    parseTest();
                    annotation.done(ANNOTATION);
                    if (eat(EQ)) parseExpressionListOrYield();
                    statement.done(ASSIGNMENT_STATEMENT);
                    return;
                }
                while (eat(EQ)) {
                    PsiBuilder.Marker next = b.mark();
                    if (!parseExpressionListOrYield()) {
                        next.drop();
                        break;
                    }
                    if (at(EQ)) {
                        next.rollbackTo();
                        parseTargetList(false);
                    } else {
                        next.drop();
                        break;
                    }
                }
                statement.done(ASSIGNMENT_STATEMENT);
            } else if (AUG_ASSIGN_OPERATIONS.contains(tt())) {
                left.drop();
                b.advanceLexer();
                parseExpressionListOrYield();
                statement.done(AUG_ASSIGNMENT_STATEMENT);
            } else {
                left.drop();
                statement.done(EXPRESSION_STATEMENT);
            }
        }

        private boolean parseExpressionListOrYield() {
            if (at(YIELD_KEYWORD)) return parseYield();
            return parseExpressionList(false, false);
        }

        private boolean parseYield() {
            PsiBuilder.Marker yield = b.mark();
            b.advanceLexer();
            if (eat(FROM_KEYWORD)) {
                parseTest();
            } else if (atExpressionStart()) {
                parseExpressionList(false, false);
            }
            yield.done(YIELD_EXPRESSION);
            return true;
        }

        private void parseImport(PsiBuilder.Marker statement) {
            b.advanceLexer();
            do {
                PsiBuilder.Marker element = b.mark();
                parseDottedName();
                if (eat(AS_KEYWORD)) parseNameTarget();
                element.done(IMPORT_ELEMENT);
            } while (eat(COMMA));
            statement.done(IMPORT_STATEMENT);
        }

        private void parseFromImport(PsiBuilder.Marker statement) {
            b.advanceLexer();
            boolean relative = false;
            while (at(DOT) || at(ELLIPSIS)) {
                b.advanceLexer();
                relative = true;
            }
            if (at(IDENTIFIER)) {
                parseDottedName();
            } else if (!relative) {
                b.error("Module name expected");
            }
            expect(IMPORT_KEYWORD, "'import'");
            if (at(MULT)) {
                PsiBuilder.Marker star = b.mark();
                b.advanceLexer();
                star.done(STAR_IMPORT_ELEMENT);
            } else {
                boolean parenthesized = eat(LPAR);
                do {
                    if (parenthesized && at(RPAR)) break;
                    PsiBuilder.Marker element = b.mark();
                    PsiBuilder.Marker name = b.mark();
                    if (eat(IDENTIFIER)) {
                        name.done(REFERENCE_EXPRESSION);
                    } else {
                        name.drop();
                        b.error("Name expected");
                    }
                    if (eat(AS_KEYWORD)) parseNameTarget();
                    element.done(IMPORT_ELEMENT);
                } while (eat(COMMA));
                if (parenthesized) expect(RPAR, "')'");
            }
            statement.done(FROM_IMPORT_STATEMENT);
        }

        private void parseDottedName() {
            PsiBuilder.Marker reference = b.mark();
            if (!eat(IDENTIFIER)) {
                reference.drop();
                b.error("Name expected");
                return;
            }
            reference.done(REFERENCE_EXPRESSION);
            while (at(DOT)) {
                reference = reference.precede();
                b.advanceLexer();
                expect(IDENTIFIER, "Name");
                reference.done(REFERENCE_EXPRESSION);
            }
        }

        private void parseNameTarget() {
            PsiBuilder.Marker target = b.mark();
            if (eat(IDENTIFIER)) {
                target.done(TARGET_EXPRESSION);
            } else {
                target.drop();
                b.error("Name expected");
            }
        }

        /** ':' then a block of indented lines, or simple statements on the same line. */
        private void parseSuite(int headerColumn) {
            expect(COLON, "':'");
            if (eat(STATEMENT_BREAK)) {
                PsiBuilder.Marker list = b.mark();
                if (b.eof() || column() <= headerColumn) {
                    b.error("Indented block expected");
                    list.done(STATEMENT_LIST);
                    return;
                }
                // Block structure is worked out here from the source columns of tokens. The
                // plug-in's parser instead consumes the INDENT and DEDENT tokens that its
                // indenting lexer inserts.
                int indent = column();
                while (!b.eof() && column() >= indent) {
                    if (eat(STATEMENT_BREAK)) continue;
                    if (column() > indent) {
                        PsiBuilder.Marker error = b.mark();
                        parseStatement();
                        error.error("Unexpected indent");
                    } else {
                        parseStatement();
                    }
                }
                list.done(STATEMENT_LIST);
            } else {
                PsiBuilder.Marker list = b.mark();
                parseSimpleStatementLine();
                list.done(STATEMENT_LIST);
            }
        }

        private boolean atClause(IElementType keyword, int column) {
            return at(keyword) && column() == column;
        }

        private void parseIf(int column) {
            PsiBuilder.Marker statement = b.mark();
            b.advanceLexer();
            parseNamedTest();
            parseSuite(column);
            while (atClause(ELIF_KEYWORD, column)) {
                b.advanceLexer();
                parseNamedTest();
                parseSuite(column);
            }
            if (atClause(ELSE_KEYWORD, column)) {
                b.advanceLexer();
                parseSuite(column);
            }
            statement.done(IF_STATEMENT);
        }

        private void parseWhile(int column) {
            PsiBuilder.Marker statement = b.mark();
            b.advanceLexer();
            parseNamedTest();
            parseSuite(column);
            if (atClause(ELSE_KEYWORD, column)) {
                b.advanceLexer();
                parseSuite(column);
            }
            statement.done(WHILE_STATEMENT);
        }

        private void parseFor(int column) {
            PsiBuilder.Marker statement = b.mark();
            eat(ASYNC_KEYWORD);
            b.advanceLexer();
            parseTargetList(true);
            expect(IN_KEYWORD, "'in'");
            parseExpressionList(false, false);
            parseSuite(column);
            if (atClause(ELSE_KEYWORD, column)) {
                b.advanceLexer();
                parseSuite(column);
            }
            statement.done(FOR_STATEMENT);
        }

        private void parseTry(int column) {
            PsiBuilder.Marker statement = b.mark();
            b.advanceLexer();
            parseSuite(column);
            while (atClause(EXCEPT_KEYWORD, column)) {
                b.advanceLexer();
                eat(MULT);
                if (!at(COLON)) {
                    parseTest();
                    if (eat(AS_KEYWORD)) parseNameTarget();
                    else if (eat(COMMA)) parseTest();
                }
                parseSuite(column);
            }
            if (atClause(ELSE_KEYWORD, column)) {
                b.advanceLexer();
                parseSuite(column);
            }
            if (atClause(FINALLY_KEYWORD, column)) {
                b.advanceLexer();
                parseSuite(column);
            }
            statement.done(TRY_EXCEPT_STATEMENT);
        }

        private void parseWith(int column) {
            PsiBuilder.Marker statement = b.mark();
            eat(ASYNC_KEYWORD);
            b.advanceLexer();
            boolean parenthesized = at(LPAR) && parenthesizedWithItems();
            if (parenthesized) b.advanceLexer();
            do {
                if (parenthesized && at(RPAR)) break;
                PsiBuilder.Marker item = b.mark();
                parseTest();
                if (eat(AS_KEYWORD)) {
                    targetMode = true;
                    parseBitOr();
                    targetMode = false;
                }
                item.done(WITH_ITEM);
            } while (eat(COMMA));
            if (parenthesized) expect(RPAR, "')'");
            parseSuite(column);
            statement.done(WITH_STATEMENT);
        }

        /** True when the '(' after 'with' encloses the items, as in "with (a as b, c):". */
        private boolean parenthesizedWithItems() {
            PsiBuilder.Marker probe = b.mark();
            b.advanceLexer();
            int depth = 1;
            boolean sawAs = false;
            while (!b.eof() && depth > 0) {
                if (at(LPAR) || at(LBRACKET) || at(LBRACE)) depth++;
                else if (at(RPAR) || at(RBRACKET) || at(RBRACE)) depth--;
                else if (depth == 1 && at(AS_KEYWORD)) sawAs = true;
                b.advanceLexer();
            }
            boolean result = sawAs && at(COLON);
            probe.rollbackTo();
            return result;
        }

        private void parseDecorated(int column) {
            PsiBuilder.Marker declaration = b.mark();
            PsiBuilder.Marker list = b.mark();
            while (at(AT)) {
                PsiBuilder.Marker decorator = b.mark();
                b.advanceLexer();
                parseDottedName();
                if (at(LPAR)) parseArgumentList();
                decorator.done(DECORATOR_CALL);
                endOfLine();
            }
            list.done(DECORATOR_LIST);
            if (at(DEF_KEYWORD) || (at(ASYNC_KEYWORD) && b.lookAhead(1) == DEF_KEYWORD)) {
                parseFunction(declaration, column);
            } else if (at(CLASS_KEYWORD)) {
                parseClass(declaration, column);
            } else {
                declaration.drop();
                b.error("'def' or 'class' expected");
            }
        }

        private void parseFunction(PsiBuilder.Marker function, int column) {
            eat(ASYNC_KEYWORD);
            b.advanceLexer();
            expect(IDENTIFIER, "Function name");
            // No "[" type parameter list is read after the name in this stub, so such a def
            // reports "'(' expected". The plug-in's parser reads type parameter lists on functions
            // and classes.
            if (at(LPAR)) {
                parseParameterList(RPAR);
            } else {
                b.error("'(' expected");
            }
            if (at(RARROW)) {
                PsiBuilder.Marker annotation = b.mark();
                b.advanceLexer();
                parseTest();
                annotation.done(ANNOTATION);
            }
            parseSuite(column);
            function.done(FUNCTION_DECLARATION);
        }

        /** Parameters of a def (between parentheses) or of a lambda (up to the ':'). */
        private void parseParameterList(IElementType end) {
            PsiBuilder.Marker list = b.mark();
            boolean parenthesized = end == RPAR;
            if (parenthesized) b.advanceLexer();
            while (!b.eof() && !at(end)) {
                PsiBuilder.Marker parameter = b.mark();
                if (at(DIV)) {
                    b.advanceLexer();
                    parameter.done(SLASH_PARAMETER);
                } else if (at(MULT) && (b.lookAhead(1) == COMMA || b.lookAhead(1) == end)) {
                    b.advanceLexer();
                    parameter.done(SINGLE_STAR_PARAMETER);
                } else {
                    if (!eat(MULT)) eat(EXP);
                    if (!eat(IDENTIFIER)) {
                        parameter.drop();
                        PsiBuilder.Marker error = b.mark();
                        b.advanceLexer();
                        error.error("Parameter expected");
                        continue;
                    }
                    if (parenthesized && at(COLON)) {
                        PsiBuilder.Marker annotation = b.mark();
                        b.advanceLexer();
                        parseTest();
                        annotation.done(ANNOTATION);
                    }
                    if (eat(EQ)) parseTest();
                    parameter.done(NAMED_PARAMETER);
                }
                if (!eat(COMMA)) break;
            }
            if (parenthesized) expect(RPAR, "')'");
            list.done(PARAMETER_LIST);
        }

        private void parseClass(PsiBuilder.Marker declaration, int column) {
            b.advanceLexer();
            expect(IDENTIFIER, "Class name");
            if (at(LPAR)) parseArgumentList();
            parseSuite(column);
            declaration.done(CLASS_DECLARATION);
        }

        // ---- expressions

        /**
         * A comma-separated list; more than one item (or a trailing comma) makes a tuple.
         * Items are tests (or, for 'for' targets, bitwise-or expressions), stars allowed.
         */
        private boolean parseExpressionList(boolean target, boolean bitOrItems) {
            PsiBuilder.Marker tuple = b.mark();
            if (!parseListItem(target, bitOrItems)) {
                tuple.drop();
                return false;
            }
            if (!at(COMMA)) {
                tuple.drop();
                return true;
            }
            while (eat(COMMA)) {
                if (!atExpressionStart() || at(YIELD_KEYWORD)) break;
                parseListItem(target, bitOrItems);
            }
            tuple.done(TUPLE_EXPRESSION);
            return true;
        }

        private boolean parseListItem(boolean target, boolean bitOrItem) {
            targetMode = target;
            boolean parsed;
            if (at(MULT)) {
                PsiBuilder.Marker star = b.mark();
                b.advanceLexer();
                parsed = parseBitOr();
                star.done(STAR_EXPRESSION);
            } else {
                parsed = bitOrItem ? parseBitOr() : parseNamedTest();
            }
            targetMode = false;
            return parsed;
        }

        private void parseTargetList(boolean forLoop) {
            parseExpressionList(true, forLoop);
        }

        private boolean parseNamedTest() {
            if (at(IDENTIFIER) && b.lookAhead(1) == COLONEQ) {
                PsiBuilder.Marker assignment = b.mark();
                PsiBuilder.Marker target = b.mark();
                b.advanceLexer();
                target.done(TARGET_EXPRESSION);
                b.advanceLexer();
                parseTest();
                assignment.done(ASSIGNMENT_EXPRESSION);
                return true;
            }
            return parseTest();
        }

        private boolean parseTest() {
            if (at(LAMBDA_KEYWORD)) return parseLambda();
            PsiBuilder.Marker conditional = b.mark();
            if (!parseOrTest()) {
                conditional.drop();
                return false;
            }
            if (at(IF_KEYWORD)) {
                b.advanceLexer();
                parseOrTest();
                expect(ELSE_KEYWORD, "'else'");
                parseTest();
                conditional.done(CONDITIONAL_EXPRESSION);
            } else {
                conditional.drop();
            }
            return true;
        }

        private boolean parseLambda() {
            PsiBuilder.Marker lambda = b.mark();
            b.advanceLexer();
            parseParameterList(COLON);
            expect(COLON, "':'");
            parseTest();
            lambda.done(LAMBDA_EXPRESSION);
            return true;
        }

        private boolean parseOrTest() {
            return parseBinary(OR_KEYWORD, 0);
        }

        /** Left-associative 'or' (level 0) and 'and' (level 1). */
        private boolean parseBinary(IElementType operator, int level) {
            PsiBuilder.Marker expression = b.mark();
            boolean parsed = level == 0 ? parseBinary(AND_KEYWORD, 1) : parseNotTest();
            if (!parsed) {
                expression.drop();
                return false;
            }
            while (at(operator)) {
                b.advanceLexer();
                if (!(level == 0 ? parseBinary(AND_KEYWORD, 1) : parseNotTest())) b.error("Expression expected");
                expression.done(BINARY_EXPRESSION);
                expression = expression.precede();
            }
            expression.drop();
            return true;
        }

        private boolean parseNotTest() {
            if (at(NOT_KEYWORD)) {
                PsiBuilder.Marker not = b.mark();
                b.advanceLexer();
                if (!parseNotTest()) b.error("Expression expected");
                not.done(PREFIX_EXPRESSION);
                return true;
            }
            return parseComparison();
        }

        private boolean parseComparison() {
            PsiBuilder.Marker expression = b.mark();
            if (!parseBitOr()) {
                expression.drop();
                return false;
            }
            while (COMPARISON_OPERATORS.contains(tt())) {
                if (at(NOT_KEYWORD)) {
                    if (b.lookAhead(1) != IN_KEYWORD) break;
                    b.advanceLexer();
                    b.advanceLexer();
                } else if (at(IS_KEYWORD)) {
                    b.advanceLexer();
                    eat(NOT_KEYWORD);
                } else {
                    b.advanceLexer();
                }
                if (!parseBitOr()) b.error("Expression expected");
                expression.done(BINARY_EXPRESSION);
                expression = expression.precede();
            }
            expression.drop();
            return true;
        }

        private boolean parseBitOr() {
            return parseLeftAssociative(0);
        }

        private static final TokenSet[] BINARY_LEVELS = {
                TokenSet.create(OR), TokenSet.create(XOR), TokenSet.create(AND), SHIFT_OPERATORS,
                ADDITIVE_OPERATORS, MULTIPLICATIVE_OPERATORS,
        };

        private boolean parseLeftAssociative(int level) {
            if (level == BINARY_LEVELS.length) return parseFactor();
            PsiBuilder.Marker expression = b.mark();
            if (!parseLeftAssociative(level + 1)) {
                expression.drop();
                return false;
            }
            while (BINARY_LEVELS[level].contains(tt())) {
                b.advanceLexer();
                if (!parseLeftAssociative(level + 1)) b.error("Expression expected");
                expression.done(BINARY_EXPRESSION);
                expression = expression.precede();
            }
            expression.drop();
            return true;
        }

        private boolean parseFactor() {
            if (UNARY_OPERATORS.contains(tt())) {
                PsiBuilder.Marker prefix = b.mark();
                b.advanceLexer();
                if (!parseFactor()) b.error("Expression expected");
                prefix.done(PREFIX_EXPRESSION);
                return true;
            }
            return parsePower();
        }

        private boolean parsePower() {
            PsiBuilder.Marker expression = b.mark();
            boolean await = eat(AWAIT_KEYWORD);
            if (!parsePrimary()) {
                if (await) {
                    expression.done(PREFIX_EXPRESSION);
                    return true;
                }
                expression.drop();
                return false;
            }
            if (await) {
                expression.done(PREFIX_EXPRESSION);
                expression = expression.precede();
            }
            if (at(EXP)) {
                b.advanceLexer();
                if (!parseFactor()) b.error("Expression expected");
                expression.done(BINARY_EXPRESSION);
            } else {
                expression.drop();
            }
            return true;
        }

        private boolean parsePrimary() {
            boolean target = targetMode;
            targetMode = false;
            PsiBuilder.Marker expression = b.mark();
            if (!parseAtom(target)) {
                expression.drop();
                return false;
            }
            while (true) {
                if (at(DOT)) {
                    b.advanceLexer();
                    expect(IDENTIFIER, "Name");
                    expression.done(target && !TRAILER_STARTS.contains(tt()) ? TARGET_EXPRESSION : REFERENCE_EXPRESSION);
                } else if (at(LPAR)) {
                    parseArgumentList();
                    expression.done(CALL_EXPRESSION);
                } else if (at(LBRACKET)) {
                    b.advanceLexer();
                    boolean slice = parseSubscripts();
                    expect(RBRACKET, "']'");
                    expression.done(slice ? SLICE_EXPRESSION : SUBSCRIPTION_EXPRESSION);
                } else {
                    break;
                }
                expression = expression.precede();
            }
            expression.drop();
            return true;
        }

        /** The subscripts between brackets; true when one of them is a slice. */
        private boolean parseSubscripts() {
            PsiBuilder.Marker tuple = b.mark();
            boolean slice = false;
            int count = 0;
            boolean trailingComma = false;
            do {
                if (at(RBRACKET)) {
                    trailingComma = count > 0;
                    break;
                }
                count++;
                PsiBuilder.Marker item = b.mark();
                if (at(MULT)) {
                    PsiBuilder.Marker star = b.mark();
                    b.advanceLexer();
                    parseBitOr();
                    star.done(STAR_EXPRESSION);
                } else if (!at(COLON)) {
                    parseNamedTest();
                }
                if (at(COLON)) {
                    b.advanceLexer();
                    if (!at(COLON) && !at(COMMA) && !at(RBRACKET)) parseTest();
                    if (eat(COLON) && !at(COMMA) && !at(RBRACKET)) parseTest();
                    item.done(SLICE_ITEM);
                    slice = true;
                } else {
                    item.drop();
                }
            } while (eat(COMMA));
            if (count > 1 || trailingComma) {
                tuple.done(TUPLE_EXPRESSION);
            } else {
                tuple.drop();
            }
            return slice;
        }

        private void parseArgumentList() {
            PsiBuilder.Marker list = b.mark();
            b.advanceLexer();
            while (!b.eof() && !at(RPAR)) {
                if (at(MULT) || at(EXP)) {
                    PsiBuilder.Marker star = b.mark();
                    b.advanceLexer();
                    parseTest();
                    star.done(STAR_ARGUMENT_EXPRESSION);
                } else if (at(IDENTIFIER) && b.lookAhead(1) == EQ) {
                    PsiBuilder.Marker keyword = b.mark();
                    b.advanceLexer();
                    b.advanceLexer();
                    parseTest();
                    keyword.done(KEYWORD_ARGUMENT_EXPRESSION);
                } else {
                    PsiBuilder.Marker generator = b.mark();
                    if (!parseNamedTest()) {
                        generator.drop();
                        PsiBuilder.Marker error = b.mark();
                        b.advanceLexer();
                        error.error("Argument expected");
                        continue;
                    }
                    if (atComprehensionFor()) {
                        parseComprehensionClauses();
                        generator.done(GENERATOR_EXPRESSION);
                    } else {
                        generator.drop();
                    }
                }
                if (!eat(COMMA)) break;
            }
            expect(RPAR, "')'");
            list.done(ARGUMENT_LIST);
        }

        private boolean atComprehensionFor() {
            return at(FOR_KEYWORD) || (at(ASYNC_KEYWORD) && b.lookAhead(1) == FOR_KEYWORD);
        }

        private void parseComprehensionClauses() {
            while (true) {
                if (atComprehensionFor()) {
                    eat(ASYNC_KEYWORD);
                    b.advanceLexer();
                    parseTargetList(true);
                    expect(IN_KEYWORD, "'in'");
                    parseOrTest();
                } else if (at(IF_KEYWORD)) {
                    b.advanceLexer();
                    if (at(LAMBDA_KEYWORD)) parseLambda();
                    else parseOrTest();
                } else {
                    return;
                }
            }
        }

        private boolean parseAtom(boolean target) {
            IElementType type = tt();
            PsiBuilder.Marker atom = b.mark();
            if (type == IDENTIFIER) {
                b.advanceLexer();
                atom.done(target && !TRAILER_STARTS.contains(tt()) ? TARGET_EXPRESSION : REFERENCE_EXPRESSION);
            } else if (type == STRING_LITERAL) {
                while (at(STRING_LITERAL)) b.advanceLexer();
                atom.done(STRING_LITERAL_EXPRESSION);
            } else if (NUMBERS.contains(type)) {
                b.advanceLexer();
                atom.done(NUMERIC_LITERAL_EXPRESSION);
            } else if (type == TRUE_KEYWORD || type == FALSE_KEYWORD) {
                b.advanceLexer();
                atom.done(BOOL_LITERAL_EXPRESSION);
            } else if (type == NONE_KEYWORD) {
                b.advanceLexer();
                atom.done(NONE_LITERAL_EXPRESSION);
            } else if (type == ELLIPSIS) {
                b.advanceLexer();
                atom.done(ELLIPSIS_LITERAL_EXPRESSION);
            } else if (type == LPAR) {
                parseParenthesized(atom, target);
            } else if (type == LBRACKET) {
                parseList(atom, target);
            } else if (type == LBRACE) {
                parseDictOrSet(atom);
            } else {
                atom.drop();
                b.error("Expression expected");
                return false;
            }
            return true;
        }

        private void parseParenthesized(PsiBuilder.Marker atom, boolean target) {
            b.advanceLexer();
            if (eat(RPAR)) {
                atom.done(TUPLE_EXPRESSION);
                return;
            }
            if (at(YIELD_KEYWORD)) {
                parseYield();
                expect(RPAR, "')'");
                atom.done(PARENTHESIZED_EXPRESSION);
                return;
            }
            PsiBuilder.Marker inner = b.mark();
            parseListItem(target, false);
            if (!target && atComprehensionFor()) {
                inner.drop();
                parseComprehensionClauses();
                expect(RPAR, "')'");
                atom.done(GENERATOR_EXPRESSION);
                return;
            }
            if (at(COMMA)) {
                while (eat(COMMA)) {
                    if (at(RPAR)) break;
                    parseListItem(target, false);
                }
                inner.done(TUPLE_EXPRESSION);
            } else {
                inner.drop();
            }
            expect(RPAR, "')'");
            atom.done(PARENTHESIZED_EXPRESSION);
        }

        private void parseList(PsiBuilder.Marker atom, boolean target) {
            b.advanceLexer();
            if (eat(RBRACKET)) {
                atom.done(LIST_LITERAL_EXPRESSION);
                return;
            }
            parseListItem(target, false);
            if (!target && atComprehensionFor()) {
                parseComprehensionClauses();
                expect(RBRACKET, "']'");
                atom.done(LIST_COMP_EXPRESSION);
                return;
            }
            while (eat(COMMA)) {
                if (at(RBRACKET)) break;
                parseListItem(target, false);
            }
            expect(RBRACKET, "']'");
            atom.done(LIST_LITERAL_EXPRESSION);
        }

        private void parseDictOrSet(PsiBuilder.Marker atom) {
            b.advanceLexer();
            if (eat(RBRACE)) {
                atom.done(DICT_LITERAL_EXPRESSION);
                return;
            }
            boolean dict = at(EXP) || isKeyValueAhead();
            boolean first = true;
            do {
                if (at(RBRACE)) break;
                if (dict) parseDictItem();
                else parseListItem(false, false);
                if (first && atComprehensionFor()) {
                    parseComprehensionClauses();
                    expect(RBRACE, "'}'");
                    atom.done(dict ? DICT_COMP_EXPRESSION : SET_COMP_EXPRESSION);
                    return;
                }
                first = false;
            } while (eat(COMMA));
            expect(RBRACE, "'}'");
            atom.done(dict ? DICT_LITERAL_EXPRESSION : SET_LITERAL_EXPRESSION);
        }

        /** True when the first item after '{' is followed by ':' (a dict, not a set). */
        private boolean isKeyValueAhead() {
            PsiBuilder.Marker probe = b.mark();
            parseTest();
            boolean result = at(COLON);
            probe.rollbackTo();
            return result;
        }

        private void parseDictItem() {
            PsiBuilder.Marker item = b.mark();
            if (at(EXP)) {
                b.advanceLexer();
                parseBitOr();
                item.done(DOUBLE_STAR_EXPRESSION);
                return;
            }
            parseTest();
            if (eat(COLON)) {
                parseTest();
                item.done(KEY_VALUE_EXPRESSION);
            } else {
                item.drop();
                b.error("':' expected");
            }
        }
    }
}
