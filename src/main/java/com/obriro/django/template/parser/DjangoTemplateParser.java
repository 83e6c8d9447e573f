/*
 * Turns the token stream of a Django template into an IntelliJ PSI tree by recursive descent, with
 * one static method per grammar rule or sub-rule. Every method takes the shared PsiBuilder and a
 * nesting level that grows by one per call. The file is read as a flat sequence of text runs,
 * comments, variable blocks, tag blocks and verbatim blocks; opening and closing tags such as if
 * and endif become sibling TAG_BLOCK nodes, and nothing here pairs them. Inside a tag block,
 * tag_content tries the built-in tag rules in a fixed order and falls back to custom_tag. Most
 * sub-rules bracket their work in a marker that is dropped on success and rolled back on failure,
 * so a failed alternative leaves the builder where it started. Below the root, only comment,
 * tag_block, variable_block and verbatim_block pin on their start token and then recover by
 * skipping tokens.
 */
package com.obriro.django.template.parser;

import static com.obriro.django.template.psi.DjangoTemplateTypes.*;
import static com.intellij.lang.parser.GeneratedParserUtilBase.*;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

/**
 * Serves both as a PsiParser, whose parse returns the finished tree, and as a LightPsiParser,
 * whose parseLight only fills the builder; the rule methods are static and share no fields, so all
 * parse state lives in the PsiBuilder passed to every call.
 */
public class DjangoTemplateParser implements PsiParser, LightPsiParser {

    /**
     * Runs the light parse and then asks the builder for the finished AST; getTreeBuilt depends on
     * parseLight having closed the root marker first, so the two calls must stay in this order.
     */
    public ASTNode parse(IElementType t, PsiBuilder b) {
        parseLight(t, b);
        return b.getTreeBuilt();
    }

    /**
     * Fills the builder without returning a tree; callers that want the AST go through parse
     * instead.
     */
    public void parseLight(IElementType t, PsiBuilder b) {
        boolean r;
        // adapt_builder_ returns a builder on which the library helpers keep their error and
        // section state, so every later call must use this returned b rather than the builder that
        // was passed in.
        b = adapt_builder_(t, b, this, null);
        // Opens the root marker at level 0 with the collapse modifier; it is closed as element
        // type t only after the whole file rule has run.
        Marker m = enter_section_(b, 0, _COLLAPSE_, null);
        r = parse_root_(t, b);
        // The pinned flag and the TRUE_CONDITION recovery make the library take any tokens that
        // item* stopped before and mark them as errors, so the root node t still spans the whole
        // input.
        exit_section_(b, 0, m, t, r, true, TRUE_CONDITION);
    }

    /**
     * Instance entry point used by parseLight; it starts the static rule chain at level 0.
     */
    protected boolean parse_root_(IElementType t, PsiBuilder b) {
        return parse_root_(t, b, 0);
    }

    /**
     * Level 0 belongs to the root section, so the file rule starts one level deeper.
     */
    static boolean parse_root_(IElementType t, PsiBuilder b, int l) {
        return djangoTemplateFile(b, l + 1);
    }

    /**
     * Sits between or_expression and not_expression in the condition grammar, so a and not b == c
     * is accepted as a and (not (b == c)). None of the precedence sections names an element type,
     * so the precedence decides which input is accepted, not the shape of the tree.
     */
    static boolean and_expression(PsiBuilder b, int l) {
        // recursion_guard_ returns false once the nesting level passes the library's limit, which
        // turns very deep input, such as a long chain of not, into a parse failure instead of a
        // stack overflow.
        if (!recursion_guard_(b, l, "and_expression")) return false;
        boolean r;
        // The marker is rolled back if either part fails, so a half-read and-expression leaves no
        // tokens consumed.
        Marker m = enter_section_(b);
        r = not_expression(b, l + 1);
        r = r && and_expression_1(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // (AND not_expression)*
    private static boolean and_expression_1(PsiBuilder b, int l) {
        // A zero-or-more loop, so it returns true even when no AND follows; it stops at the first
        // token that does not start AND not_expression.
        if (!recursion_guard_(b, l, "and_expression_1")) return false;
        while (true) {
          int c = current_position_(b);
          if (!and_expression_1_0(b, l + 1)) break;
          // empty_element_parsed_guard_ compares the position before and after the iteration and
          // breaks the loop if nothing was consumed, which keeps a rule that matched empty input
          // from looping forever.
          if (!empty_element_parsed_guard_(b, "and_expression_1", c)) break;
        }
        return true;
    }

    // AND not_expression
    private static boolean and_expression_1_0(PsiBuilder b, int l) {
        // If AND is present but no operand follows, the marker rolls back over the AND too; for if
        // a and with nothing after it, if_tag still succeeds on a and tag_block then reports the
        // leftover AND.
        if (!recursion_guard_(b, l, "and_expression_1_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, AND);
        r = r && not_expression(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // AUTOESCAPE (ON | OFF)
    public static boolean autoescape_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "autoescape_tag")) return false;
        // nextTokenIs checks the first token type without consuming it, so a non-matching tag is
        // rejected before any marker is opened; tag_content relies on this to try dozens of tag
        // rules cheaply.
        if (!nextTokenIs(b, AUTOESCAPE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, AUTOESCAPE);
        r = r && autoescape_tag_1(b, l + 1);
        // On success the marker becomes an AUTOESCAPE_TAG node over the keyword and its ON or OFF
        // token; on failure, such as autoescape with no argument, it rolls back so the later
        // alternatives in tag_content can still try the same tokens.
        exit_section_(b, m, AUTOESCAPE_TAG, r);
        return r;
    }

    // ON | OFF
    private static boolean autoescape_tag_1(PsiBuilder b, int l) {
        // Exactly one of the two tokens is required; any other token fails this step and with it
        // the whole tag.
        if (!recursion_guard_(b, l, "autoescape_tag_1")) return false;
        boolean r;
        r = consumeToken(b, ON);
        if (!r) r = consumeToken(b, OFF);
        return r;
    }

    // BLOCK name
    public static boolean block_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "block_tag")) return false;
        if (!nextTokenIs(b, BLOCK)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, BLOCK);
        // name accepts IDENTIFIER and also every keyword token, so a block may be called content
        // or even for.
        r = r && name(b, l + 1);
        exit_section_(b, m, BLOCK_TAG, r);
        return r;
    }

    // ASVAR name | WITH kwarg+ | COUNT kwarg | CONTEXT filter_expression | TRIMMED
    static boolean blocktranslate_option(PsiBuilder b, int l) {
        // Each alternative starts with its own keyword token, so at most one of them can match at
        // a given position; TRIMMED is a bare keyword with no argument.
        if (!recursion_guard_(b, l, "blocktranslate_option")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = blocktranslate_option_0(b, l + 1);
        if (!r) r = blocktranslate_option_1(b, l + 1);
        if (!r) r = blocktranslate_option_2(b, l + 1);
        if (!r) r = blocktranslate_option_3(b, l + 1);
        if (!r) r = consumeToken(b, TRIMMED);
        exit_section_(b, m, null, r);
        return r;
    }

    // ASVAR name
    private static boolean blocktranslate_option_0(PsiBuilder b, int l) {
        // name accepts keyword tokens, so in asvar count the word count is taken as the target
        // name and does not start a COUNT option.
        if (!recursion_guard_(b, l, "blocktranslate_option_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ASVAR);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // WITH kwarg+
    private static boolean blocktranslate_option_1(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "blocktranslate_option_1")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, WITH);
        // For with a=b count c=d, the second kwarg attempt reads count as a name, finds c instead
        // of ASSIGN and rolls back, so the loop in blocktranslate_tag_1 then reads count c=d as a
        // COUNT option.
        r = r && blocktranslate_option_1_1(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // kwarg+
    private static boolean blocktranslate_option_1_1(PsiBuilder b, int l) {
        // The first kwarg is mandatory and decides r; the loop runs only while r is true, and a
        // later kwarg that fails is rolled back on its own without changing r.
        if (!recursion_guard_(b, l, "blocktranslate_option_1_1")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = kwarg(b, l + 1);
        while (r) {
          int c = current_position_(b);
          if (!kwarg(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "blocktranslate_option_1_1", c)) break;
        }
        exit_section_(b, m, null, r);
        return r;
    }

    // COUNT kwarg
    private static boolean blocktranslate_option_2(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "blocktranslate_option_2")) return false;
        boolean r;
        Marker m = enter_section_(b);
        // Takes exactly one kwarg, unlike WITH, which takes one or more.
        r = consumeToken(b, COUNT);
        r = r && kwarg(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // CONTEXT filter_expression
    private static boolean blocktranslate_option_3(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "blocktranslate_option_3")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, CONTEXT);
        r = r && filter_expression(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // BLOCKTRANSLATE blocktranslate_option*
    public static boolean blocktranslate_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "blocktranslate_tag")) return false;
        // Options may appear in any order and any number, including the same option twice, because
        // blocktranslate_tag_1 simply loops over blocktranslate_option.
        if (!nextTokenIs(b, BLOCKTRANSLATE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, BLOCKTRANSLATE);
        r = r && blocktranslate_tag_1(b, l + 1);
        exit_section_(b, m, BLOCKTRANSLATE_TAG, r);
        return r;
    }

    // blocktranslate_option*
    private static boolean blocktranslate_tag_1(PsiBuilder b, int l) {
        // Stops at the first token that starts no option, normally TEMPLATETAG_END; the tag itself
        // succeeds either way, and tag_block checks what follows.
        if (!recursion_guard_(b, l, "blocktranslate_tag_1")) return false;
        while (true) {
          int c = current_position_(b);
          if (!blocktranslate_option(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "blocktranslate_tag_1", c)) break;
        }
        return true;
    }

    // COMMENT_START COMMENT_TEXT* COMMENT_END
    public static boolean comment(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "comment")) return false;
        // This form of enter_section_ records the level and the frame name "<comment>", which the
        // library uses in its error text, and makes the node COMMENT when the section closes,
        // including when it closes pinned after an error.
        Marker m = enter_section_(b, l, _NONE_, COMMENT, "<comment>");
        boolean r, p;
        r = consumeToken(b, COMMENT_START);
        // Pinning on COMMENT_START means that once the start token is read, the comment node is
        // kept even if the rest of the comment is broken.
        p = r; // pin = 1
        // report_error_ records an error if the body fails; comment_1 is zero-or-more, so it can
        // fail only through the recursion guard.
        r = r && report_error_(b, comment_1(b, l + 1));
        // p is tested before the end token so COMMENT_END is still looked for after a failed body,
        // and r comes last so a failed body still makes the result false after that attempt.
        r = p && consumeToken(b, COMMENT_END) && r;
        // When r is false but p is true, the library reports the error and runs
        // template_block_recover, skipping tokens until the next block start or text run; the
        // skipped tokens end up inside the comment node.
        exit_section_(b, l, m, r, p, DjangoTemplateParser::template_block_recover);
        // Returning r || p tells item that a comment was found whenever COMMENT_START was
        // consumed, so the file loop carries on after a broken comment instead of stopping there.
        return r || p;
    }

    // COMMENT_TEXT*
    private static boolean comment_1(PsiBuilder b, int l) {
        // Zero or more text tokens, so a comment whose start is followed directly by its end is
        // valid.
        if (!recursion_guard_(b, l, "comment_1")) return false;
        while (true) {
          int c = current_position_(b);
          if (!consumeToken(b, COMMENT_TEXT)) break;
          if (!empty_element_parsed_guard_(b, "comment_1", c)) break;
        }
        return true;
    }

    // filter_expression comparison_expression_1
    static boolean comparison_expression(PsiBuilder b, int l) {
        // A single filter_expression, optionally followed by one operator and a second
        // filter_expression; in a < b < c only a < b is read and the trailing < c is left unread
        // for the enclosing tag block to report.
        if (!recursion_guard_(b, l, "comparison_expression")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = filter_expression(b, l + 1);
        r = r && comparison_expression_1(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // comparison_expression_1_0?
    private static boolean comparison_expression_1(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "comparison_expression_1")) return false;
        // The optional part's result is ignored; when it fails it has already rolled back, so the
        // comparison stands as the bare left operand.
        comparison_expression_1_0(b, l + 1);
        return true;
    }

    // comparison_operator filter_expression
    private static boolean comparison_expression_1_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "comparison_expression_1_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        // An operator without a right operand fails here and rolls back, putting the operator
        // token back in the stream.
        r = comparison_operator(b, l + 1);
        r = r && filter_expression(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // EQ | NEQ | GTE | GT | LTE | LT | IN | NOT IN | IS NOT | IS
    static boolean comparison_operator(PsiBuilder b, int l) {
        // IS NOT must be tried before IS: for a is not b, trying IS first would consume only is,
        // the right operand would then fail on NOT, and the whole comparison would roll back.
        if (!recursion_guard_(b, l, "comparison_operator")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, EQ);
        if (!r) r = consumeToken(b, NEQ);
        if (!r) r = consumeToken(b, GTE);
        if (!r) r = consumeToken(b, GT);
        if (!r) r = consumeToken(b, LTE);
        if (!r) r = consumeToken(b, LT);
        if (!r) r = consumeToken(b, IN);
        // parseTokens reads the pair as a unit and rolls back when the second token is missing, so
        // a NOT not followed by IN is put back instead of being half consumed.
        if (!r) r = parseTokens(b, 0, NOT, IN);
        if (!r) r = parseTokens(b, 0, IS, NOT);
        if (!r) r = consumeToken(b, IS);
        exit_section_(b, m, null, r);
        return r;
    }

    // CSRF_TOKEN
    public static boolean csrf_token_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "csrf_token_tag")) return false;
        // Keyword-only tag: the resulting CSRF_TOKEN_TAG node holds just the one token.
        if (!nextTokenIs(b, CSRF_TOKEN)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, CSRF_TOKEN);
        exit_section_(b, m, CSRF_TOKEN_TAG, r);
        return r;
    }

    // name custom_tag_argument*
    public static boolean custom_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "custom_tag")) return false;
        // Unlike the built-in tag rules there is no nextTokenIs check here, since name can start
        // with IDENTIFIER or any keyword token.
        Marker m = enter_section_(b, l, _NONE_, CUSTOM_TAG, "<custom tag>");
        boolean r;
        r = name(b, l + 1);
        r = r && custom_tag_1(b, l + 1);
        // The frame form of exit_section_ closes the marker as CUSTOM_TAG on success and rolls
        // back otherwise; this rule has neither pin nor recovery.
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // custom_tag_argument*
    private static boolean custom_tag_1(PsiBuilder b, int l) {
        // Arguments are read as a loose token list with no nested structure, so mytag a=1
        // 'x'|upper puts the name, ASSIGN, NUMBER, STRING, PIPE and name tokens directly under
        // CUSTOM_TAG.
        if (!recursion_guard_(b, l, "custom_tag_1")) return false;
        while (true) {
          int c = current_position_(b);
          if (!custom_tag_argument(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "custom_tag_1", c)) break;
        }
        return true;
    }

    // STRING | NUMBER | TRUE | FALSE | NONE | name | ASSIGN | PIPE | DOT | COMMA | COLON | MINUS | EQ | NEQ | GTE | GT | LTE | LT
    static boolean custom_tag_argument(PsiBuilder b, int l) {
        // AND, OR, NOT, IN and IS are not in this list, so a custom tag's argument list stops at
        // them and the enclosing tag_block then expects TEMPLATETAG_END at that token.
        if (!recursion_guard_(b, l, "custom_tag_argument")) return false;
        boolean r;
        r = consumeToken(b, STRING);
        if (!r) r = consumeToken(b, NUMBER);
        if (!r) r = consumeToken(b, TRUE);
        if (!r) r = consumeToken(b, FALSE);
        if (!r) r = consumeToken(b, NONE);
        if (!r) r = name(b, l + 1);
        if (!r) r = consumeToken(b, ASSIGN);
        if (!r) r = consumeToken(b, PIPE);
        if (!r) r = consumeToken(b, DOT);
        if (!r) r = consumeToken(b, COMMA);
        if (!r) r = consumeToken(b, COLON);
        if (!r) r = consumeToken(b, MINUS);
        if (!r) r = consumeToken(b, EQ);
        if (!r) r = consumeToken(b, NEQ);
        if (!r) r = consumeToken(b, GTE);
        if (!r) r = consumeToken(b, GT);
        if (!r) r = consumeToken(b, LTE);
        if (!r) r = consumeToken(b, LT);
        return r;
    }

    // CYCLE cycle_value+ (AS name SILENT?)?
    public static boolean cycle_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "cycle_tag")) return false;
        if (!nextTokenIs(b, CYCLE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, CYCLE);
        // For cycle 'a' 'b' as row silent, cycle_tag_1 reads 'a' and 'b', stops before as because
        // of the !AS lookahead in cycle_value, and cycle_tag_2 then reads as row silent.
        r = r && cycle_tag_1(b, l + 1);
        r = r && cycle_tag_2(b, l + 1);
        exit_section_(b, m, CYCLE_TAG, r);
        return r;
    }

    // cycle_value+
    private static boolean cycle_tag_1(PsiBuilder b, int l) {
        // At least one value is required, so cycle on its own fails here and the whole tag rolls
        // back.
        if (!recursion_guard_(b, l, "cycle_tag_1")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = cycle_value(b, l + 1);
        while (r) {
          int c = current_position_(b);
          if (!cycle_value(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "cycle_tag_1", c)) break;
        }
        exit_section_(b, m, null, r);
        return r;
    }

    // (AS name SILENT?)?
    private static boolean cycle_tag_2(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "cycle_tag_2")) return false;
        // The optional group's result is ignored, since a failed attempt has already rolled back.
        cycle_tag_2_0(b, l + 1);
        return true;
    }

    // AS name SILENT?
    private static boolean cycle_tag_2_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "cycle_tag_2_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, AS);
        // AS must be followed by a name; if it is not, the whole optional group rolls back and the
        // AS token is left unread.
        r = r && name(b, l + 1);
        r = r && cycle_tag_2_0_2(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // SILENT?
    private static boolean cycle_tag_2_0_2(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "cycle_tag_2_0_2")) return false;
        // The optional flag is read if present; its absence is not an error.
        consumeToken(b, SILENT);
        return true;
    }

    // !AS filter_expression
    static boolean cycle_value(PsiBuilder b, int l) {
        // Without the lookahead, filter_expression would read as as a variable, because name
        // accepts the AS token, and the value loop would swallow the cycle's own as clause.
        if (!recursion_guard_(b, l, "cycle_value")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = cycle_value_0(b, l + 1);
        r = r && filter_expression(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // !AS
    private static boolean cycle_value_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "cycle_value_0")) return false;
        boolean r;
        // The _NOT_ modifier makes the section a lookahead whose marker is always rolled back, so
        // no token is consumed and the step succeeds only when the next token is not AS.
        Marker m = enter_section_(b, l, _NOT_);
        r = !consumeToken(b, AS);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // DEBUG
    public static boolean debug_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "debug_tag")) return false;
        // Keyword-only tag; the DEBUG_TAG node holds just the DEBUG token.
        if (!nextTokenIs(b, DEBUG)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, DEBUG);
        exit_section_(b, m, DEBUG_TAG, r);
        return r;
    }

    // item*
    static boolean djangoTemplateFile(PsiBuilder b, int l) {
        // Reads items until one fails to start; a token that no item can begin with, such as a
        // stray closing delimiter, ends this loop, and the rest is left to the root section's
        // recovery in parseLight.
        if (!recursion_guard_(b, l, "djangoTemplateFile")) return false;
        while (true) {
          int c = current_position_(b);
          if (!item(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "djangoTemplateFile", c)) break;
        }
        return true;
    }

    // ELIF if_expression
    public static boolean elif_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "elif_tag")) return false;
        if (!nextTokenIs(b, ELIF)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ELIF);
        // Uses the same if_expression as if_tag, so any condition accepted after if is also
        // accepted after elif.
        r = r && if_expression(b, l + 1);
        exit_section_(b, m, ELIF_TAG, r);
        return r;
    }

    // ELSE
    public static boolean else_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "else_tag")) return false;
        // Single-keyword tag with no arguments, like the other else and end tags that follow.
        if (!nextTokenIs(b, ELSE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ELSE);
        exit_section_(b, m, ELSE_TAG, r);
        return r;
    }

    // EMPTY
    public static boolean empty_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "empty_tag")) return false;
        if (!nextTokenIs(b, EMPTY)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, EMPTY);
        exit_section_(b, m, EMPTY_TAG, r);
        return r;
    }

    // ENDAUTOESCAPE
    public static boolean endautoescape_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "endautoescape_tag")) return false;
        if (!nextTokenIs(b, ENDAUTOESCAPE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ENDAUTOESCAPE);
        exit_section_(b, m, ENDAUTOESCAPE_TAG, r);
        return r;
    }

    // ENDBLOCK name?
    public static boolean endblock_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "endblock_tag")) return false;
        if (!nextTokenIs(b, ENDBLOCK)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ENDBLOCK);
        r = r && endblock_tag_1(b, l + 1);
        exit_section_(b, m, ENDBLOCK_TAG, r);
        return r;
    }

    // name?
    private static boolean endblock_tag_1(PsiBuilder b, int l) {
        // The optional name is not compared with the one in the opening block_tag; this parser
        // does not pair tags.
        if (!recursion_guard_(b, l, "endblock_tag_1")) return false;
        name(b, l + 1);
        return true;
    }

    // ENDBLOCKTRANSLATE
    public static boolean endblocktranslate_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "endblocktranslate_tag")) return false;
        if (!nextTokenIs(b, ENDBLOCKTRANSLATE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ENDBLOCKTRANSLATE);
        exit_section_(b, m, ENDBLOCKTRANSLATE_TAG, r);
        return r;
    }

    // ENDFILTER
    public static boolean endfilter_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "endfilter_tag")) return false;
        if (!nextTokenIs(b, ENDFILTER)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ENDFILTER);
        exit_section_(b, m, ENDFILTER_TAG, r);
        return r;
    }

    // ENDFOR
    public static boolean endfor_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "endfor_tag")) return false;
        if (!nextTokenIs(b, ENDFOR)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ENDFOR);
        exit_section_(b, m, ENDFOR_TAG, r);
        return r;
    }

    // ENDIF
    public static boolean endif_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "endif_tag")) return false;
        if (!nextTokenIs(b, ENDIF)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ENDIF);
        exit_section_(b, m, ENDIF_TAG, r);
        return r;
    }

    // ENDIFCHANGED
    public static boolean endifchanged_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "endifchanged_tag")) return false;
        if (!nextTokenIs(b, ENDIFCHANGED)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ENDIFCHANGED);
        exit_section_(b, m, ENDIFCHANGED_TAG, r);
        return r;
    }

    // ENDLANGUAGE
    public static boolean endlanguage_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "endlanguage_tag")) return false;
        if (!nextTokenIs(b, ENDLANGUAGE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ENDLANGUAGE);
        exit_section_(b, m, ENDLANGUAGE_TAG, r);
        return r;
    }

    // ENDLOCALIZE
    public static boolean endlocalize_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "endlocalize_tag")) return false;
        if (!nextTokenIs(b, ENDLOCALIZE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ENDLOCALIZE);
        exit_section_(b, m, ENDLOCALIZE_TAG, r);
        return r;
    }

    // ENDPARTIALDEF partial_name?
    public static boolean endpartialdef_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "endpartialdef_tag")) return false;
        if (!nextTokenIs(b, ENDPARTIALDEF)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ENDPARTIALDEF);
        r = r && endpartialdef_tag_1(b, l + 1);
        exit_section_(b, m, ENDPARTIALDEF_TAG, r);
        return r;
    }

    // partial_name?
    private static boolean endpartialdef_tag_1(PsiBuilder b, int l) {
        // partial_name accepts hyphenated names such as user-card, and the name may be left out
        // entirely.
        if (!recursion_guard_(b, l, "endpartialdef_tag_1")) return false;
        partial_name(b, l + 1);
        return true;
    }

    // ENDSPACELESS
    public static boolean endspaceless_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "endspaceless_tag")) return false;
        if (!nextTokenIs(b, ENDSPACELESS)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ENDSPACELESS);
        exit_section_(b, m, ENDSPACELESS_TAG, r);
        return r;
    }

    // ENDWITH
    public static boolean endwith_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "endwith_tag")) return false;
        if (!nextTokenIs(b, ENDWITH)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, ENDWITH);
        exit_section_(b, m, ENDWITH_TAG, r);
        return r;
    }

    // EXTENDS filter_expression
    public static boolean extends_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "extends_tag")) return false;
        if (!nextTokenIs(b, EXTENDS)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, EXTENDS);
        // Accepts any filter_expression, so both a quoted template path and a variable holding a
        // template name are accepted.
        r = r && filter_expression(b, l + 1);
        exit_section_(b, m, EXTENDS_TAG, r);
        return r;
    }

    // variable | STRING | NUMBER | TRUE | FALSE | NONE
    static boolean filter_argument(PsiBuilder b, int l) {
        // Same alternatives as value; an argument takes no filters of its own, so in
        // name|default:x|upper the |upper belongs to the outer filter_expression, not to x.
        if (!recursion_guard_(b, l, "filter_argument")) return false;
        boolean r;
        // variable is tried first and creates a VARIABLE node, so identifiers in arguments get
        // their own node while literals stay bare tokens.
        r = variable(b, l + 1);
        if (!r) r = consumeToken(b, STRING);
        if (!r) r = consumeToken(b, NUMBER);
        if (!r) r = consumeToken(b, TRUE);
        if (!r) r = consumeToken(b, FALSE);
        if (!r) r = consumeToken(b, NONE);
        return r;
    }

    // name filter_call_1?
    public static boolean filter_call(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "filter_call")) return false;
        // The FILTER_CALL node covers the filter name and, when present, its colon and argument.
        Marker m = enter_section_(b, l, _NONE_, FILTER_CALL, "<filter call>");
        boolean r;
        r = name(b, l + 1);
        r = r && filter_call_1(b, l + 1);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // filter_call_1_0?
    private static boolean filter_call_1(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "filter_call_1")) return false;
        // The argument is optional, so upper and default:"x" are both accepted.
        filter_call_1_0(b, l + 1);
        return true;
    }

    // COLON filter_argument
    private static boolean filter_call_1_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "filter_call_1_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        // A COLON with no argument after it rolls back, leaving the colon unread for the enclosing
        // tag or variable block to report.
        r = consumeToken(b, COLON);
        r = r && filter_argument(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // value filter_expression_1
    public static boolean filter_expression(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "filter_expression")) return false;
        // Wraps a value and its filter chain in one FILTER_EXPRESSION node; for
        // user.name|default:"n/a"|upper the node holds a VARIABLE, then two PIPE tokens, each
        // followed by a FILTER_CALL.
        Marker m = enter_section_(b, l, _NONE_, FILTER_EXPRESSION, "<filter expression>");
        boolean r;
        r = value(b, l + 1);
        r = r && filter_expression_1(b, l + 1);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // filter_expression_1_0*
    private static boolean filter_expression_1(PsiBuilder b, int l) {
        // Zero or more filters; the loop ends at the first token that is not a PIPE starting a
        // valid filter call.
        if (!recursion_guard_(b, l, "filter_expression_1")) return false;
        while (true) {
          int c = current_position_(b);
          if (!filter_expression_1_0(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "filter_expression_1", c)) break;
        }
        return true;
    }

    // PIPE filter_call
    private static boolean filter_expression_1_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "filter_expression_1_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        // A PIPE not followed by a filter name rolls back, leaving the pipe unread for the caller.
        r = consumeToken(b, PIPE);
        r = r && filter_call(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // FILTER filter_call filter_tag_2*
    public static boolean filter_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "filter_tag")) return false;
        // Unlike filter_expression there is no leading value: filter lower|escape starts directly
        // with a filter_call, and further filters follow after pipes.
        if (!nextTokenIs(b, FILTER)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, FILTER);
        r = r && filter_call(b, l + 1);
        r = r && filter_tag_2(b, l + 1);
        exit_section_(b, m, FILTER_TAG, r);
        return r;
    }

    // filter_tag_2_0*
    private static boolean filter_tag_2(PsiBuilder b, int l) {
        // Zero or more extra filters after the first one.
        if (!recursion_guard_(b, l, "filter_tag_2")) return false;
        while (true) {
          int c = current_position_(b);
          if (!filter_tag_2_0(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "filter_tag_2", c)) break;
        }
        return true;
    }

    // PIPE filter_call
    private static boolean filter_tag_2_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "filter_tag_2_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, PIPE);
        r = r && filter_call(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // FIRSTOF firstof_value+ firstof_tag_2?
    public static boolean firstof_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "firstof_tag")) return false;
        // For firstof a b 'none' as result, values are read until the !AS lookahead in
        // firstof_value stops at as, then firstof_tag_2 reads the optional target name.
        if (!nextTokenIs(b, FIRSTOF)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, FIRSTOF);
        r = r && firstof_tag_1(b, l + 1);
        r = r && firstof_tag_2(b, l + 1);
        exit_section_(b, m, FIRSTOF_TAG, r);
        return r;
    }

    // firstof_value+
    private static boolean firstof_tag_1(PsiBuilder b, int l) {
        // At least one value is required, so firstof on its own fails and rolls back.
        if (!recursion_guard_(b, l, "firstof_tag_1")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = firstof_value(b, l + 1);
        while (r) {
          int c = current_position_(b);
          if (!firstof_value(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "firstof_tag_1", c)) break;
        }
        exit_section_(b, m, null, r);
        return r;
    }

    // firstof_tag_2_0?
    private static boolean firstof_tag_2(PsiBuilder b, int l) {
        // The optional AS name group's result is ignored, since a failed attempt has already
        // rolled back.
        if (!recursion_guard_(b, l, "firstof_tag_2")) return false;
        firstof_tag_2_0(b, l + 1);
        return true;
    }

    // AS name
    private static boolean firstof_tag_2_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "firstof_tag_2_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // !AS filter_expression
    static boolean firstof_value(PsiBuilder b, int l) {
        // Mirrors cycle_value: the lookahead keeps the AS keyword from being read as a value,
        // since name accepts AS.
        if (!recursion_guard_(b, l, "firstof_value")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = firstof_value_0(b, l + 1);
        r = r && filter_expression(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // !AS
    private static boolean firstof_value_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "firstof_value_0")) return false;
        boolean r;
        // Lookahead only: the _NOT_ section rolls back, so the AS token stays in place for
        // firstof_tag_2.
        Marker m = enter_section_(b, l, _NOT_);
        r = !consumeToken(b, AS);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // FOR loop_variable for_tag_2* IN filter_expression for_tag_5?
    public static boolean for_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "for_tag")) return false;
        // For for key, value in items.items reversed, loop_variable reads key, for_tag_2 reads the
        // comma and value, then come IN, the iterable expression and the optional REVERSED.
        if (!nextTokenIs(b, FOR)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, FOR);
        // Loop variables are plain names rather than dotted variables, and name does not accept
        // IN, so the variable list cannot run into the IN keyword.
        r = r && loop_variable(b, l + 1);
        r = r && for_tag_2(b, l + 1);
        // IN is mandatory; for x items fails here and the whole for_tag rolls back to the FOR
        // token.
        r = r && consumeToken(b, IN);
        r = r && filter_expression(b, l + 1);
        r = r && for_tag_5(b, l + 1);
        exit_section_(b, m, FOR_TAG, r);
        return r;
    }

    // for_tag_2_0*
    private static boolean for_tag_2(PsiBuilder b, int l) {
        // Zero or more extra loop variables, each introduced by a comma.
        if (!recursion_guard_(b, l, "for_tag_2")) return false;
        while (true) {
          int c = current_position_(b);
          if (!for_tag_2_0(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "for_tag_2", c)) break;
        }
        return true;
    }

    // COMMA loop_variable
    private static boolean for_tag_2_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "for_tag_2_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, COMMA);
        r = r && loop_variable(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // REVERSED?
    private static boolean for_tag_5(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "for_tag_5")) return false;
        // filter_expression stops after items because the next token is neither PIPE nor DOT, so
        // reversed reaches this step even though name would also accept it.
        consumeToken(b, REVERSED);
        return true;
    }

    // GET_AVAILABLE_LANGUAGES AS name
    static boolean get_available_languages_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "get_available_languages_tag")) return false;
        // This and the next four rules have no element type of their own; info_language_tag
        // supplies the node.
        if (!nextTokenIs(b, GET_AVAILABLE_LANGUAGES)) return false;
        boolean r;
        Marker m = enter_section_(b);
        // consumeTokens reads the keyword and AS in sequence; if AS is missing, the section marker
        // rolls back whatever was read.
        r = consumeTokens(b, 0, GET_AVAILABLE_LANGUAGES, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // GET_CURRENT_LANGUAGE_BIDI AS name
    static boolean get_current_language_bidi_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "get_current_language_bidi_tag")) return false;
        if (!nextTokenIs(b, GET_CURRENT_LANGUAGE_BIDI)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeTokens(b, 0, GET_CURRENT_LANGUAGE_BIDI, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // GET_CURRENT_LANGUAGE AS name
    static boolean get_current_language_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "get_current_language_tag")) return false;
        if (!nextTokenIs(b, GET_CURRENT_LANGUAGE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeTokens(b, 0, GET_CURRENT_LANGUAGE, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // GET_LANGUAGE_INFO_LIST FOR filter_expression AS name
    static boolean get_language_info_list_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "get_language_info_list_tag")) return false;
        if (!nextTokenIs(b, GET_LANGUAGE_INFO_LIST)) return false;
        boolean r;
        Marker m = enter_section_(b);
        // GET_LANGUAGE_INFO_LIST and GET_LANGUAGE_INFO are distinct token types, so each rule's
        // nextTokenIs check selects exactly one of them.
        r = consumeTokens(b, 0, GET_LANGUAGE_INFO_LIST, FOR);
        r = r && filter_expression(b, l + 1);
        r = r && consumeToken(b, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // GET_LANGUAGE_INFO FOR filter_expression AS name
    static boolean get_language_info_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "get_language_info_tag")) return false;
        if (!nextTokenIs(b, GET_LANGUAGE_INFO)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeTokens(b, 0, GET_LANGUAGE_INFO, FOR);
        r = r && filter_expression(b, l + 1);
        r = r && consumeToken(b, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // or_expression
    static boolean if_expression(PsiBuilder b, int l) {
        // Delegates without its own guard or marker; or_expression is the lowest level of the
        // chain or, and, not, comparison.
        return or_expression(b, l + 1);
    }

    // IF if_expression
    public static boolean if_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "if_tag")) return false;
        if (!nextTokenIs(b, IF)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, IF);
        // For if a or b and c, or_expression reads a, then OR and an and_expression covering b and
        // c, so and binds tighter than or.
        r = r && if_expression(b, l + 1);
        exit_section_(b, m, IF_TAG, r);
        return r;
    }

    // IFCHANGED filter_expression*
    public static boolean ifchanged_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "ifchanged_tag")) return false;
        // Zero or more watched expressions, so ifchanged on its own is valid; adjacent expressions
        // stay separate because each filter_expression ends at a token other than PIPE or DOT.
        if (!nextTokenIs(b, IFCHANGED)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, IFCHANGED);
        r = r && ifchanged_tag_1(b, l + 1);
        exit_section_(b, m, IFCHANGED_TAG, r);
        return r;
    }

    // filter_expression*
    private static boolean ifchanged_tag_1(PsiBuilder b, int l) {
        // The empty-progress guard matters here because the loop repeats a full filter_expression
        // rule rather than a single token.
        if (!recursion_guard_(b, l, "ifchanged_tag_1")) return false;
        while (true) {
          int c = current_position_(b);
          if (!filter_expression(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "ifchanged_tag_1", c)) break;
        }
        return true;
    }

    // INCLUDE filter_expression include_tag_2? include_tag_3?
    public static boolean include_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "include_tag")) return false;
        // For include 'card.html' with item=row only, the template expression is followed by an
        // optional WITH group of at least one kwarg and then an optional ONLY.
        if (!nextTokenIs(b, INCLUDE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, INCLUDE);
        r = r && filter_expression(b, l + 1);
        r = r && include_tag_2(b, l + 1);
        r = r && include_tag_3(b, l + 1);
        exit_section_(b, m, INCLUDE_TAG, r);
        return r;
    }

    // include_tag_2_0?
    private static boolean include_tag_2(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "include_tag_2")) return false;
        include_tag_2_0(b, l + 1);
        return true;
    }

    // WITH include_tag_2_0_1
    private static boolean include_tag_2_0(PsiBuilder b, int l) {
        // WITH must be followed by at least one kwarg; a bare with rolls back and is left unread.
        if (!recursion_guard_(b, l, "include_tag_2_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, WITH);
        r = r && include_tag_2_0_1(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // kwarg+
    private static boolean include_tag_2_0_1(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "include_tag_2_0_1")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = kwarg(b, l + 1);
        while (r) {
          int c = current_position_(b);
          if (!kwarg(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "include_tag_2_0_1", c)) break;
        }
        exit_section_(b, m, null, r);
        return r;
    }

    // ONLY?
    private static boolean include_tag_3(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "include_tag_3")) return false;
        // The optional ONLY keyword is read if present.
        consumeToken(b, ONLY);
        return true;
    }

    // get_available_languages_tag | get_current_language_tag | get_current_language_bidi_tag | get_language_info_tag | get_language_info_list_tag
    public static boolean info_language_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "info_language_tag")) return false;
        // Groups the five language-information tags under one INFO_LANGUAGE_TAG node; the
        // sub-rules carry no element type of their own, and each begins with a different keyword
        // checked by its own nextTokenIs.
        Marker m = enter_section_(b, l, _NONE_, INFO_LANGUAGE_TAG, "<info language tag>");
        boolean r;
        r = get_available_languages_tag(b, l + 1);
        if (!r) r = get_current_language_tag(b, l + 1);
        if (!r) r = get_current_language_bidi_tag(b, l + 1);
        if (!r) r = get_language_info_tag(b, l + 1);
        if (!r) r = get_language_info_list_tag(b, l + 1);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // TEMPLATE_CHARACTERS | template_block | verbatim_block
    static boolean item(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "item")) return false;
        boolean r;
        Marker m = enter_section_(b);
        // TEMPLATE_CHARACTERS is text outside any delimiters; the marker here creates no node, so
        // text tokens sit directly under the root.
        r = consumeToken(b, TEMPLATE_CHARACTERS);
        // template_block returns true as soon as a start token is consumed, even if the block is
        // broken, so one bad block does not end the file loop.
        if (!r) r = template_block(b, l + 1);
        if (!r) r = verbatim_block(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // name ASSIGN filter_expression
    public static boolean kwarg(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "kwarg")) return false;
        // A KWARG node covering the name, ASSIGN and value; because name accepts keyword tokens,
        // count=n is a valid kwarg too.
        Marker m = enter_section_(b, l, _NONE_, KWARG, "<kwarg>");
        boolean r;
        r = name(b, l + 1);
        // Without ASSIGN the kwarg fails and rolls back the name; url_argument_1 and
        // querystring_source_0 depend on this to fall back to other readings of the same tokens.
        r = r && consumeToken(b, ASSIGN);
        r = r && filter_expression(b, l + 1);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // LANGUAGE filter_expression
    public static boolean language_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "language_tag")) return false;
        if (!nextTokenIs(b, LANGUAGE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, LANGUAGE);
        // The language code is any filter_expression, so both a quoted code and a variable are
        // accepted.
        r = r && filter_expression(b, l + 1);
        exit_section_(b, m, LANGUAGE_TAG, r);
        return r;
    }

    // name library_name_1*
    public static boolean library_name(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "library_name")) return false;
        // Reads dotted library names such as humanize or app.tags.extra into one LIBRARY_NAME
        // node.
        Marker m = enter_section_(b, l, _NONE_, LIBRARY_NAME, "<library name>");
        boolean r;
        r = name(b, l + 1);
        r = r && library_name_1(b, l + 1);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // library_name_1_0*
    private static boolean library_name_1(PsiBuilder b, int l) {
        // Zero or more dotted parts after the first name.
        if (!recursion_guard_(b, l, "library_name_1")) return false;
        while (true) {
          int c = current_position_(b);
          if (!library_name_1_0(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "library_name_1", c)) break;
        }
        return true;
    }

    // DOT name
    private static boolean library_name_1_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "library_name_1_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        // A DOT with no name after it rolls back and is left unread.
        r = consumeToken(b, DOT);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // !FROM library_name
    static boolean load_from_library(PsiBuilder b, int l) {
        // Without the !FROM lookahead, library_name would read from as a library, because name
        // accepts FROM, and the loop in load_from_tag_1 would consume the FROM that load_from_tag
        // needs next.
        if (!recursion_guard_(b, l, "load_from_library")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = load_from_library_0(b, l + 1);
        r = r && library_name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // !FROM
    private static boolean load_from_library_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "load_from_library_0")) return false;
        boolean r;
        Marker m = enter_section_(b, l, _NOT_);
        // Lookahead only: the _NOT_ section rolls back, so FROM stays in place for load_from_tag.
        r = !consumeToken(b, FROM);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // LOAD load_from_library+ FROM library_name
    static boolean load_from_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "load_from_tag")) return false;
        // For load upper lower from filters, two load_from_library items are read, then FROM and
        // the source library.
        if (!nextTokenIs(b, LOAD)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, LOAD);
        r = r && load_from_tag_1(b, l + 1);
        r = r && consumeToken(b, FROM);
        r = r && library_name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // load_from_library+
    private static boolean load_from_tag_1(PsiBuilder b, int l) {
        // At least one item is required before FROM, so load from x does not match this form.
        if (!recursion_guard_(b, l, "load_from_tag_1")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = load_from_library(b, l + 1);
        while (r) {
          int c = current_position_(b);
          if (!load_from_library(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "load_from_tag_1", c)) break;
        }
        exit_section_(b, m, null, r);
        return r;
    }

    // LOAD library_name+
    static boolean load_libraries_tag(PsiBuilder b, int l) {
        // For load static i18n, this form is reached only after load_from_tag has failed for lack
        // of FROM and rolled back to the LOAD token.
        if (!recursion_guard_(b, l, "load_libraries_tag")) return false;
        if (!nextTokenIs(b, LOAD)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, LOAD);
        r = r && load_libraries_tag_1(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // library_name+
    private static boolean load_libraries_tag_1(PsiBuilder b, int l) {
        // One or more library names; the loop ends at TEMPLATETAG_END or any token that cannot
        // start a name.
        if (!recursion_guard_(b, l, "load_libraries_tag_1")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = library_name(b, l + 1);
        while (r) {
          int c = current_position_(b);
          if (!library_name(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "load_libraries_tag_1", c)) break;
        }
        exit_section_(b, m, null, r);
        return r;
    }

    // load_from_tag | load_libraries_tag
    public static boolean load_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "load_tag")) return false;
        // The FROM form must be tried first: the plain list form would also succeed on load a from
        // b, reading from as a library name because name accepts FROM.
        if (!nextTokenIs(b, LOAD)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = load_from_tag(b, l + 1);
        if (!r) r = load_libraries_tag(b, l + 1);
        // Either form yields a LOAD_TAG node; neither sub-rule has a type of its own.
        exit_section_(b, m, LOAD_TAG, r);
        return r;
    }

    // LOCALIZE (ON | OFF)
    public static boolean localize_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "localize_tag")) return false;
        if (!nextTokenIs(b, LOCALIZE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, LOCALIZE);
        r = r && localize_tag_1(b, l + 1);
        exit_section_(b, m, LOCALIZE_TAG, r);
        return r;
    }

    // ON | OFF
    private static boolean localize_tag_1(PsiBuilder b, int l) {
        // Exactly one of ON or OFF must follow LOCALIZE.
        if (!recursion_guard_(b, l, "localize_tag_1")) return false;
        boolean r;
        r = consumeToken(b, ON);
        if (!r) r = consumeToken(b, OFF);
        return r;
    }

    // name
    static boolean loop_variable(PsiBuilder b, int l) {
        // No guard or marker of its own; it reads a single name.
        return name(b, l + 1);
    }

    // !RANDOM name
    static boolean lorem_method(PsiBuilder b, int l) {
        // For lorem 3 w random, lorem_tag reads NUMBER 3, this rule reads the method w, and
        // lorem_tag_3 reads RANDOM; without !RANDOM, lorem random would take random as the method
        // name, because name accepts RANDOM.
        if (!recursion_guard_(b, l, "lorem_method")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = lorem_method_0(b, l + 1);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // !RANDOM
    private static boolean lorem_method_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "lorem_method_0")) return false;
        boolean r;
        Marker m = enter_section_(b, l, _NOT_);
        r = !consumeToken(b, RANDOM);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // LOREM NUMBER? lorem_method? RANDOM?
    public static boolean lorem_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "lorem_tag")) return false;
        // Every part after LOREM is optional, so lorem alone is valid, but the parts present must
        // come in the order count, method, random.
        if (!nextTokenIs(b, LOREM)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, LOREM);
        r = r && lorem_tag_1(b, l + 1);
        r = r && lorem_tag_2(b, l + 1);
        r = r && lorem_tag_3(b, l + 1);
        exit_section_(b, m, LOREM_TAG, r);
        return r;
    }

    // NUMBER?
    private static boolean lorem_tag_1(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "lorem_tag_1")) return false;
        // The optional word count is read if present.
        consumeToken(b, NUMBER);
        return true;
    }

    // lorem_method?
    private static boolean lorem_tag_2(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "lorem_tag_2")) return false;
        // The optional method is read if present; a failed attempt has already rolled back.
        lorem_method(b, l + 1);
        return true;
    }

    // RANDOM?
    private static boolean lorem_tag_3(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "lorem_tag_3")) return false;
        // The optional RANDOM keyword is read if present.
        consumeToken(b, RANDOM);
        return true;
    }

    // IDENTIFIER | AUTOESCAPE | ENDAUTOESCAPE | BLOCK | ENDBLOCK | CSRF_TOKEN | CYCLE | RESETCYCLE | SILENT | DEBUG | EXTENDS | FILTER | ENDFILTER | FIRSTOF | FOR | ENDFOR | EMPTY | REVERSED | IF | ELIF | ELSE | ENDIF | IFCHANGED | ENDIFCHANGED | WITH | ENDWITH | INCLUDE | ONLY | LOAD | LOCALIZE | ENDLOCALIZE | NOW | REGROUP | SPACELESS | ENDSPACELESS | TEMPLATETAG | TRANSLATE | BLOCKTRANSLATE | ENDBLOCKTRANSLATE | PLURAL | URL | QUERYSTRING | LOREM | RANDOM | WIDTHRATIO | PARTIAL | PARTIALDEF | ENDPARTIALDEF | INLINE | LANGUAGE | ENDLANGUAGE | GET_AVAILABLE_LANGUAGES | GET_CURRENT_LANGUAGE | GET_CURRENT_LANGUAGE_BIDI | GET_LANGUAGE_INFO | GET_LANGUAGE_INFO_LIST | AS | BY | ON | OFF | FROM | NOOP | COUNT | CONTEXT | ASVAR | TRIMMED
    static boolean name(PsiBuilder b, int l) {
        // Any keyword token can serve as a name, so words like for or count work as variables,
        // block names and tag names; the rules that need a keyword in a fixed place guard it with
        // lookaheads such as !AS, !FROM and !RANDOM. AND, OR, NOT, IN, IS, TRUE, FALSE and NONE
        // are not accepted here.
        if (!recursion_guard_(b, l, "name")) return false;
        boolean r;
        // The alternatives are distinct token types and each consumes one token, so their order
        // does not change which token is accepted.
        r = consumeToken(b, IDENTIFIER);
        if (!r) r = consumeToken(b, AUTOESCAPE);
        if (!r) r = consumeToken(b, ENDAUTOESCAPE);
        if (!r) r = consumeToken(b, BLOCK);
        if (!r) r = consumeToken(b, ENDBLOCK);
        if (!r) r = consumeToken(b, CSRF_TOKEN);
        if (!r) r = consumeToken(b, CYCLE);
        if (!r) r = consumeToken(b, RESETCYCLE);
        if (!r) r = consumeToken(b, SILENT);
        if (!r) r = consumeToken(b, DEBUG);
        if (!r) r = consumeToken(b, EXTENDS);
        if (!r) r = consumeToken(b, FILTER);
        if (!r) r = consumeToken(b, ENDFILTER);
        if (!r) r = consumeToken(b, FIRSTOF);
        if (!r) r = consumeToken(b, FOR);
        if (!r) r = consumeToken(b, ENDFOR);
        if (!r) r = consumeToken(b, EMPTY);
        if (!r) r = consumeToken(b, REVERSED);
        if (!r) r = consumeToken(b, IF);
        if (!r) r = consumeToken(b, ELIF);
        if (!r) r = consumeToken(b, ELSE);
        if (!r) r = consumeToken(b, ENDIF);
        if (!r) r = consumeToken(b, IFCHANGED);
        if (!r) r = consumeToken(b, ENDIFCHANGED);
        if (!r) r = consumeToken(b, WITH);
        if (!r) r = consumeToken(b, ENDWITH);
        if (!r) r = consumeToken(b, INCLUDE);
        if (!r) r = consumeToken(b, ONLY);
        if (!r) r = consumeToken(b, LOAD);
        if (!r) r = consumeToken(b, LOCALIZE);
        if (!r) r = consumeToken(b, ENDLOCALIZE);
        if (!r) r = consumeToken(b, NOW);
        if (!r) r = consumeToken(b, REGROUP);
        if (!r) r = consumeToken(b, SPACELESS);
        if (!r) r = consumeToken(b, ENDSPACELESS);
        if (!r) r = consumeToken(b, TEMPLATETAG);
        if (!r) r = consumeToken(b, TRANSLATE);
        if (!r) r = consumeToken(b, BLOCKTRANSLATE);
        if (!r) r = consumeToken(b, ENDBLOCKTRANSLATE);
        if (!r) r = consumeToken(b, PLURAL);
        if (!r) r = consumeToken(b, URL);
        if (!r) r = consumeToken(b, QUERYSTRING);
        if (!r) r = consumeToken(b, LOREM);
        if (!r) r = consumeToken(b, RANDOM);
        if (!r) r = consumeToken(b, WIDTHRATIO);
        if (!r) r = consumeToken(b, PARTIAL);
        if (!r) r = consumeToken(b, PARTIALDEF);
        if (!r) r = consumeToken(b, ENDPARTIALDEF);
        if (!r) r = consumeToken(b, INLINE);
        if (!r) r = consumeToken(b, LANGUAGE);
        if (!r) r = consumeToken(b, ENDLANGUAGE);
        if (!r) r = consumeToken(b, GET_AVAILABLE_LANGUAGES);
        if (!r) r = consumeToken(b, GET_CURRENT_LANGUAGE);
        if (!r) r = consumeToken(b, GET_CURRENT_LANGUAGE_BIDI);
        if (!r) r = consumeToken(b, GET_LANGUAGE_INFO);
        if (!r) r = consumeToken(b, GET_LANGUAGE_INFO_LIST);
        if (!r) r = consumeToken(b, AS);
        if (!r) r = consumeToken(b, BY);
        if (!r) r = consumeToken(b, ON);
        if (!r) r = consumeToken(b, OFF);
        if (!r) r = consumeToken(b, FROM);
        if (!r) r = consumeToken(b, NOOP);
        if (!r) r = consumeToken(b, COUNT);
        if (!r) r = consumeToken(b, CONTEXT);
        if (!r) r = consumeToken(b, ASVAR);
        if (!r) r = consumeToken(b, TRIMMED);
        return r;
    }

    // WITH kwarg+
    static boolean new_with_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "new_with_tag")) return false;
        // For with total=items|length, this kwarg form matches; with a as b fails here at the
        // missing ASSIGN and rolls back to WITH for old_with_tag.
        if (!nextTokenIs(b, WITH)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, WITH);
        r = r && new_with_tag_1(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // kwarg+
    private static boolean new_with_tag_1(PsiBuilder b, int l) {
        // One or more kwargs; the first decides the result and later failures end the loop without
        // undoing earlier kwargs.
        if (!recursion_guard_(b, l, "new_with_tag_1")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = kwarg(b, l + 1);
        while (r) {
          int c = current_position_(b);
          if (!kwarg(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "new_with_tag_1", c)) break;
        }
        exit_section_(b, m, null, r);
        return r;
    }

    // NOT not_expression | comparison_expression
    static boolean not_expression(PsiBuilder b, int l) {
        // not not a is accepted through recursion; each NOT adds two nesting levels, so the
        // recursion guard bounds how many can be chained.
        if (!recursion_guard_(b, l, "not_expression")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = not_expression_0(b, l + 1);
        // With no leading NOT the comparison form is tried; a NOT followed by nothing valid rolls
        // back, and the comparison form then fails too, because filter_expression cannot start
        // with NOT.
        if (!r) r = comparison_expression(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // NOT not_expression
    private static boolean not_expression_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "not_expression_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, NOT);
        // The operand is another not_expression, so NOT applies to a whole comparison: not a == b
        // is not (a == b).
        r = r && not_expression(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // NOW STRING (AS name)?
    public static boolean now_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "now_tag")) return false;
        // For now with a quoted format string followed by as today, consumeTokens reads NOW and
        // the STRING together; the format must be a STRING token, not a variable.
        if (!nextTokenIs(b, NOW)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeTokens(b, 0, NOW, STRING);
        r = r && now_tag_2(b, l + 1);
        exit_section_(b, m, NOW_TAG, r);
        return r;
    }

    // (AS name)?
    private static boolean now_tag_2(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "now_tag_2")) return false;
        // The optional AS name group's result is ignored, since a failed attempt has already
        // rolled back.
        now_tag_2_0(b, l + 1);
        return true;
    }

    // AS name
    private static boolean now_tag_2_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "now_tag_2_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // WITH filter_expression AS name (AND filter_expression AS name)*
    static boolean old_with_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "old_with_tag")) return false;
        // For with user.name as n and user.age as a, reached after new_with_tag has failed; every
        // binding after the first starts with AND.
        if (!nextTokenIs(b, WITH)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, WITH);
        r = r && filter_expression(b, l + 1);
        r = r && consumeToken(b, AS);
        r = r && name(b, l + 1);
        r = r && old_with_tag_4(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // (AND filter_expression AS name)*
    private static boolean old_with_tag_4(PsiBuilder b, int l) {
        // Zero or more extra bindings; an AND not followed by a full expression AS name group
        // rolls back.
        if (!recursion_guard_(b, l, "old_with_tag_4")) return false;
        while (true) {
          int c = current_position_(b);
          if (!old_with_tag_4_0(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "old_with_tag_4", c)) break;
        }
        return true;
    }

    // AND filter_expression AS name
    private static boolean old_with_tag_4_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "old_with_tag_4_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        // AND here is the same token the condition grammar uses, but this rule reads it only as a
        // separator between bindings.
        r = consumeToken(b, AND);
        r = r && filter_expression(b, l + 1);
        r = r && consumeToken(b, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // and_expression or_expression_1
    static boolean or_expression(PsiBuilder b, int l) {
        // The lowest level of the condition grammar; like its siblings it adds no node, so an
        // IF_TAG holds FILTER_EXPRESSION nodes and operator tokens side by side.
        if (!recursion_guard_(b, l, "or_expression")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = and_expression(b, l + 1);
        r = r && or_expression_1(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // or_expression_1_0*
    private static boolean or_expression_1(PsiBuilder b, int l) {
        // Zero or more further OR operands; each must be a complete and_expression or the OR rolls
        // back.
        if (!recursion_guard_(b, l, "or_expression_1")) return false;
        while (true) {
          int c = current_position_(b);
          if (!or_expression_1_0(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "or_expression_1", c)) break;
        }
        return true;
    }

    // OR and_expression
    private static boolean or_expression_1_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "or_expression_1_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, OR);
        r = r && and_expression(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // name partial_name_1*
    static boolean partial_name(PsiBuilder b, int l) {
        // Reads hyphenated names such as user-card as name, MINUS, name; the marker adds no node.
        if (!recursion_guard_(b, l, "partial_name")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = name(b, l + 1);
        r = r && partial_name_1(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // partial_name_1_0*
    private static boolean partial_name_1(PsiBuilder b, int l) {
        // Zero or more hyphenated parts after the first name.
        if (!recursion_guard_(b, l, "partial_name_1")) return false;
        while (true) {
          int c = current_position_(b);
          if (!partial_name_1_0(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "partial_name_1", c)) break;
        }
        return true;
    }

    // MINUS name
    private static boolean partial_name_1_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "partial_name_1_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        // A MINUS with no name after it rolls back and is left unread.
        r = consumeToken(b, MINUS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // PARTIAL partial_name
    public static boolean partial_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "partial_tag")) return false;
        // The name is required, so partial alone fails and rolls back.
        if (!nextTokenIs(b, PARTIAL)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, PARTIAL);
        r = r && partial_name(b, l + 1);
        exit_section_(b, m, PARTIAL_TAG, r);
        return r;
    }

    // PARTIALDEF partial_name INLINE?
    public static boolean partialdef_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "partialdef_tag")) return false;
        // For partialdef user-card inline, partial_name stops after card because its loop
        // continues only on MINUS, so INLINE reaches partialdef_tag_2 even though name would
        // accept it.
        if (!nextTokenIs(b, PARTIALDEF)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, PARTIALDEF);
        r = r && partial_name(b, l + 1);
        r = r && partialdef_tag_2(b, l + 1);
        exit_section_(b, m, PARTIALDEF_TAG, r);
        return r;
    }

    // INLINE?
    private static boolean partialdef_tag_2(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "partialdef_tag_2")) return false;
        // The optional INLINE keyword is read if present.
        consumeToken(b, INLINE);
        return true;
    }

    // PLURAL
    public static boolean plural_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "plural_tag")) return false;
        // Keyword-only tag; the PLURAL_TAG node holds just the PLURAL token.
        if (!nextTokenIs(b, PLURAL)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, PLURAL);
        exit_section_(b, m, PLURAL_TAG, r);
        return r;
    }

    // !kwarg filter_expression
    static boolean querystring_source(PsiBuilder b, int l) {
        // The !kwarg lookahead keeps name=value pairs out of the source slot: querystring page=2
        // skips the source and leaves page=2 to the kwarg loop, while querystring request.GET
        // page=2 takes request.GET as the source.
        if (!recursion_guard_(b, l, "querystring_source")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = querystring_source_0(b, l + 1);
        r = r && filter_expression(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // !kwarg
    private static boolean querystring_source_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "querystring_source_0")) return false;
        boolean r;
        Marker m = enter_section_(b, l, _NOT_);
        // The lookahead runs the full kwarg rule, so a name followed by ASSIGN and an expression
        // counts as a kwarg, while a name without ASSIGN does not, and nothing is consumed either
        // way.
        r = !kwarg(b, l + 1);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // QUERYSTRING querystring_source? kwarg* (AS name)?
    public static boolean querystring_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "querystring_tag")) return false;
        // Every part after QUERYSTRING is optional, so querystring alone is valid; the order is
        // source, kwargs, then AS name.
        if (!nextTokenIs(b, QUERYSTRING)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, QUERYSTRING);
        r = r && querystring_tag_1(b, l + 1);
        r = r && querystring_tag_2(b, l + 1);
        r = r && querystring_tag_3(b, l + 1);
        exit_section_(b, m, QUERYSTRING_TAG, r);
        return r;
    }

    // querystring_source?
    private static boolean querystring_tag_1(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "querystring_tag_1")) return false;
        // The optional source's result is ignored, since a failed attempt has already rolled back.
        querystring_source(b, l + 1);
        return true;
    }

    // kwarg*
    private static boolean querystring_tag_2(PsiBuilder b, int l) {
        // Zero or more kwargs after the optional source.
        if (!recursion_guard_(b, l, "querystring_tag_2")) return false;
        while (true) {
          int c = current_position_(b);
          if (!kwarg(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "querystring_tag_2", c)) break;
        }
        return true;
    }

    // querystring_tag_3_0?
    private static boolean querystring_tag_3(PsiBuilder b, int l) {
        // The optional AS name group's result is ignored, since a failed attempt has already
        // rolled back.
        if (!recursion_guard_(b, l, "querystring_tag_3")) return false;
        querystring_tag_3_0(b, l + 1);
        return true;
    }

    // AS name
    private static boolean querystring_tag_3_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "querystring_tag_3_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // REGROUP filter_expression BY variable AS name
    public static boolean regroup_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "regroup_tag")) return false;
        // For regroup people by gender as grouped, filter_expression stops before by because by is
        // neither PIPE nor DOT; then come BY, a dotted variable without filters, AS and the target
        // name.
        if (!nextTokenIs(b, REGROUP)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, REGROUP);
        r = r && filter_expression(b, l + 1);
        r = r && consumeToken(b, BY);
        r = r && variable(b, l + 1);
        r = r && consumeToken(b, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, REGROUP_TAG, r);
        return r;
    }

    // RESETCYCLE name?
    public static boolean resetcycle_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "resetcycle_tag")) return false;
        if (!nextTokenIs(b, RESETCYCLE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, RESETCYCLE);
        r = r && resetcycle_tag_1(b, l + 1);
        exit_section_(b, m, RESETCYCLE_TAG, r);
        return r;
    }

    // name?
    private static boolean resetcycle_tag_1(PsiBuilder b, int l) {
        // The optional name is read if present; resetcycle alone is valid.
        if (!recursion_guard_(b, l, "resetcycle_tag_1")) return false;
        name(b, l + 1);
        return true;
    }

    // SPACELESS
    public static boolean spaceless_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "spaceless_tag")) return false;
        // Keyword-only tag; the SPACELESS_TAG node holds just the SPACELESS token.
        if (!nextTokenIs(b, SPACELESS)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, SPACELESS);
        exit_section_(b, m, SPACELESS_TAG, r);
        return r;
    }

    // TEMPLATETAG_START tag_content TEMPLATETAG_END
    public static boolean tag_block(PsiBuilder b, int l) {
        // Pinned on TEMPLATETAG_START like comment; for a tag reading a in b, custom_tag reads a,
        // stops at IN, and the missing TEMPLATETAG_END is reported there before recovery skips in,
        // b and the end delimiter.
        if (!recursion_guard_(b, l, "tag_block")) return false;
        Marker m = enter_section_(b, l, _NONE_, TAG_BLOCK, "<tag block>");
        boolean r, p;
        r = consumeToken(b, TEMPLATETAG_START);
        p = r; // pin = 1
        // report_error_ adds an error when no tag rule matches; tag_content fails only when
        // custom_tag fails too, which happens when the first token is not a name, such as a STRING
        // or an empty tag.
        r = r && report_error_(b, tag_content(b, l + 1));
        // The end delimiter is still consumed after a failed body, which keeps the block's extent
        // correct when only the content is wrong.
        r = p && consumeToken(b, TEMPLATETAG_END) && r;
        exit_section_(b, l, m, r, p, DjangoTemplateParser::template_block_recover);
        // Returns true once the start token is consumed, so item counts even a broken tag block as
        // found.
        return r || p;
    }

    // if_tag | elif_tag | else_tag | endif_tag | for_tag | endfor_tag | empty_tag | autoescape_tag | endautoescape_tag | block_tag | endblock_tag | csrf_token_tag | cycle_tag | resetcycle_tag | debug_tag | extends_tag | filter_tag | endfilter_tag | firstof_tag | with_tag | endwith_tag | include_tag | load_tag | localize_tag | endlocalize_tag | now_tag | regroup_tag | spaceless_tag | endspaceless_tag | templatetag_tag | translate_tag | blocktranslate_tag | endblocktranslate_tag | plural_tag | url_tag | ifchanged_tag | endifchanged_tag | querystring_tag | lorem_tag | widthratio_tag | language_tag | endlanguage_tag | info_language_tag | partial_tag | partialdef_tag | endpartialdef_tag | custom_tag
    public static boolean tag_content(PsiBuilder b, int l) {
        // Order matters: every specific rule is tried before custom_tag, whose name accepts every
        // keyword. A built-in tag whose own rule fails still falls through to custom_tag when all
        // its tokens fit custom_tag_argument, so a tag reading for x becomes a CUSTOM_TAG of FOR
        // and x.
        if (!recursion_guard_(b, l, "tag_content")) return false;
        // TAG_CONTENT wraps whichever tag node matched, so a tag block nests as TAG_BLOCK over
        // TAG_CONTENT over, for example, IF_TAG.
        Marker m = enter_section_(b, l, _NONE_, TAG_CONTENT, "<tag content>");
        boolean r;
        r = if_tag(b, l + 1);
        if (!r) r = elif_tag(b, l + 1);
        if (!r) r = else_tag(b, l + 1);
        if (!r) r = endif_tag(b, l + 1);
        if (!r) r = for_tag(b, l + 1);
        if (!r) r = endfor_tag(b, l + 1);
        if (!r) r = empty_tag(b, l + 1);
        if (!r) r = autoescape_tag(b, l + 1);
        if (!r) r = endautoescape_tag(b, l + 1);
        if (!r) r = block_tag(b, l + 1);
        if (!r) r = endblock_tag(b, l + 1);
        if (!r) r = csrf_token_tag(b, l + 1);
        if (!r) r = cycle_tag(b, l + 1);
        if (!r) r = resetcycle_tag(b, l + 1);
        if (!r) r = debug_tag(b, l + 1);
        if (!r) r = extends_tag(b, l + 1);
        if (!r) r = filter_tag(b, l + 1);
        if (!r) r = endfilter_tag(b, l + 1);
        if (!r) r = firstof_tag(b, l + 1);
        // with_tag shares its leading WITH token with no other alternative at this level, so its
        // two forms are resolved inside with_tag itself.
        if (!r) r = with_tag(b, l + 1);
        if (!r) r = endwith_tag(b, l + 1);
        if (!r) r = include_tag(b, l + 1);
        if (!r) r = load_tag(b, l + 1);
        if (!r) r = localize_tag(b, l + 1);
        if (!r) r = endlocalize_tag(b, l + 1);
        if (!r) r = now_tag(b, l + 1);
        if (!r) r = regroup_tag(b, l + 1);
        if (!r) r = spaceless_tag(b, l + 1);
        if (!r) r = endspaceless_tag(b, l + 1);
        if (!r) r = templatetag_tag(b, l + 1);
        if (!r) r = translate_tag(b, l + 1);
        if (!r) r = blocktranslate_tag(b, l + 1);
        if (!r) r = endblocktranslate_tag(b, l + 1);
        if (!r) r = plural_tag(b, l + 1);
        if (!r) r = url_tag(b, l + 1);
        if (!r) r = ifchanged_tag(b, l + 1);
        if (!r) r = endifchanged_tag(b, l + 1);
        if (!r) r = querystring_tag(b, l + 1);
        if (!r) r = lorem_tag(b, l + 1);
        if (!r) r = widthratio_tag(b, l + 1);
        if (!r) r = language_tag(b, l + 1);
        if (!r) r = endlanguage_tag(b, l + 1);
        // info_language_tag has no nextTokenIs check of its own; its sub-rules each check their
        // own keyword.
        if (!r) r = info_language_tag(b, l + 1);
        if (!r) r = partial_tag(b, l + 1);
        if (!r) r = partialdef_tag(b, l + 1);
        if (!r) r = endpartialdef_tag(b, l + 1);
        if (!r) r = custom_tag(b, l + 1);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // comment | tag_block | variable_block
    static boolean template_block(PsiBuilder b, int l) {
        // Each alternative starts with a different start token and returns true once that token is
        // consumed, so at most one of them runs past its first check.
        if (!recursion_guard_(b, l, "template_block")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = comment(b, l + 1);
        if (!r) r = tag_block(b, l + 1);
        if (!r) r = variable_block(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // !(VARIABLE_START | TEMPLATETAG_START | COMMENT_START | VERBATIM_START | TEMPLATE_CHARACTERS)
    static boolean template_block_recover(PsiBuilder b, int l) {
        // Recovery predicate for the pinned blocks: true while the next token is not a block start
        // or a text run. In {{ a b }} followed by text, the error is reported at b, and b and
        // VARIABLE_END are skipped into the VARIABLE_BLOCK node.
        if (!recursion_guard_(b, l, "template_block_recover")) return false;
        boolean r;
        Marker m = enter_section_(b, l, _NOT_);
        // The _NOT_ section rolls the lookahead back, so the token tested in
        // template_block_recover_0 is never consumed here.
        r = !template_block_recover_0(b, l + 1);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // VARIABLE_START | TEMPLATETAG_START | COMMENT_START | VERBATIM_START | TEMPLATE_CHARACTERS
    private static boolean template_block_recover_0(PsiBuilder b, int l) {
        // These are exactly the tokens item can restart from; closing delimiters such as
        // VARIABLE_END and TEMPLATETAG_END are not in this set, so recovery skips them.
        if (!recursion_guard_(b, l, "template_block_recover_0")) return false;
        boolean r;
        r = consumeToken(b, VARIABLE_START);
        if (!r) r = consumeToken(b, TEMPLATETAG_START);
        if (!r) r = consumeToken(b, COMMENT_START);
        if (!r) r = consumeToken(b, VERBATIM_START);
        if (!r) r = consumeToken(b, TEMPLATE_CHARACTERS);
        return r;
    }

    // TEMPLATETAG name
    public static boolean templatetag_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "templatetag_tag")) return false;
        // The argument is any name and is not checked against a fixed set of words.
        if (!nextTokenIs(b, TEMPLATETAG)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, TEMPLATETAG);
        r = r && name(b, l + 1);
        exit_section_(b, m, TEMPLATETAG_TAG, r);
        return r;
    }

    // NOOP | translate_option_1 | translate_option_2
    static boolean translate_option(PsiBuilder b, int l) {
        // Options may repeat and come in any order after the message, as in translate "Hello"
        // context "greeting" as msg.
        if (!recursion_guard_(b, l, "translate_option")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, NOOP);
        if (!r) r = translate_option_1(b, l + 1);
        if (!r) r = translate_option_2(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // CONTEXT filter_expression
    private static boolean translate_option_1(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "translate_option_1")) return false;
        boolean r;
        Marker m = enter_section_(b);
        // The context is a full filter_expression, so a literal or a variable with filters is
        // accepted.
        r = consumeToken(b, CONTEXT);
        r = r && filter_expression(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // AS name
    private static boolean translate_option_2(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "translate_option_2")) return false;
        boolean r;
        Marker m = enter_section_(b);
        // AS must be followed by a name; otherwise the option rolls back and the loop in
        // translate_tag_2 ends.
        r = consumeToken(b, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // TRANSLATE filter_expression translate_option*
    public static boolean translate_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "translate_tag")) return false;
        // The message is exactly one filter_expression; translate alone fails and rolls back.
        if (!nextTokenIs(b, TRANSLATE)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, TRANSLATE);
        r = r && filter_expression(b, l + 1);
        r = r && translate_tag_2(b, l + 1);
        exit_section_(b, m, TRANSLATE_TAG, r);
        return r;
    }

    // translate_option*
    private static boolean translate_tag_2(PsiBuilder b, int l) {
        // Zero or more options; the loop ends at the first token that starts none of them.
        if (!recursion_guard_(b, l, "translate_tag_2")) return false;
        while (true) {
          int c = current_position_(b);
          if (!translate_option(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "translate_tag_2", c)) break;
        }
        return true;
    }

    // !AS (kwarg | filter_expression)
    static boolean url_argument(PsiBuilder b, int l) {
        // For url 'detail' pk=obj.pk as link, the !AS lookahead stops the argument loop at as,
        // which name would otherwise accept as a variable.
        if (!recursion_guard_(b, l, "url_argument")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = url_argument_0(b, l + 1);
        r = r && url_argument_1(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // !AS
    private static boolean url_argument_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "url_argument_0")) return false;
        boolean r;
        Marker m = enter_section_(b, l, _NOT_);
        // Lookahead only: the _NOT_ section rolls back, so AS stays in place for url_tag_3.
        r = !consumeToken(b, AS);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // kwarg | filter_expression
    private static boolean url_argument_1(PsiBuilder b, int l) {
        // kwarg must be tried first: a filter_expression would read only pk in pk=obj.pk, the next
        // argument would then fail on ASSIGN, and tag_block would report the leftover =obj.pk.
        if (!recursion_guard_(b, l, "url_argument_1")) return false;
        boolean r;
        r = kwarg(b, l + 1);
        if (!r) r = filter_expression(b, l + 1);
        return r;
    }

    // URL filter_expression url_argument* (AS name)?
    public static boolean url_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "url_tag")) return false;
        // The view name is one filter_expression; any number of positional or keyword arguments
        // and an optional target name follow.
        if (!nextTokenIs(b, URL)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, URL);
        r = r && filter_expression(b, l + 1);
        r = r && url_tag_2(b, l + 1);
        r = r && url_tag_3(b, l + 1);
        exit_section_(b, m, URL_TAG, r);
        return r;
    }

    // url_argument*
    private static boolean url_tag_2(PsiBuilder b, int l) {
        // Zero or more arguments, mixing kwargs and plain expressions in any order.
        if (!recursion_guard_(b, l, "url_tag_2")) return false;
        while (true) {
          int c = current_position_(b);
          if (!url_argument(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "url_tag_2", c)) break;
        }
        return true;
    }

    // url_tag_3_0?
    private static boolean url_tag_3(PsiBuilder b, int l) {
        // The optional AS name group's result is ignored, since a failed attempt has already
        // rolled back.
        if (!recursion_guard_(b, l, "url_tag_3")) return false;
        url_tag_3_0(b, l + 1);
        return true;
    }

    // AS name
    private static boolean url_tag_3_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "url_tag_3_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // variable | STRING | NUMBER | TRUE | FALSE | NONE
    static boolean value(PsiBuilder b, int l) {
        // TRUE, FALSE and NONE are not accepted by name, so they reach their own alternatives
        // instead of becoming variables.
        if (!recursion_guard_(b, l, "value")) return false;
        boolean r;
        r = variable(b, l + 1);
        if (!r) r = consumeToken(b, STRING);
        if (!r) r = consumeToken(b, NUMBER);
        if (!r) r = consumeToken(b, TRUE);
        if (!r) r = consumeToken(b, FALSE);
        if (!r) r = consumeToken(b, NONE);
        return r;
    }

    // name variable_1*
    public static boolean variable(PsiBuilder b, int l) {
        // For items.0.title, name reads items, then variable_1 reads .0 and .title; parts after a
        // dot may be numbers, but the first element must be a name.
        if (!recursion_guard_(b, l, "variable")) return false;
        Marker m = enter_section_(b, l, _NONE_, VARIABLE, "<variable>");
        boolean r;
        r = name(b, l + 1);
        r = r && variable_1(b, l + 1);
        exit_section_(b, l, m, r, false, null);
        return r;
    }

    // variable_1_0*
    private static boolean variable_1(PsiBuilder b, int l) {
        // Zero or more dotted parts after the first name.
        if (!recursion_guard_(b, l, "variable_1")) return false;
        while (true) {
          int c = current_position_(b);
          if (!variable_1_0(b, l + 1)) break;
          if (!empty_element_parsed_guard_(b, "variable_1", c)) break;
        }
        return true;
    }

    // DOT variable_part
    private static boolean variable_1_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "variable_1_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        // A trailing DOT with no part after it rolls back, leaving the DOT unread.
        r = consumeToken(b, DOT);
        r = r && variable_part(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // VARIABLE_START filter_expression VARIABLE_END
    public static boolean variable_block(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "variable_block")) return false;
        // Pinned on VARIABLE_START; for {{ }}, the missing expression is reported, but the closing
        // delimiter is still consumed because the end token is tried even after the body fails.
        Marker m = enter_section_(b, l, _NONE_, VARIABLE_BLOCK, "<variable block>");
        boolean r, p;
        r = consumeToken(b, VARIABLE_START);
        p = r; // pin = 1
        r = r && report_error_(b, filter_expression(b, l + 1));
        r = p && consumeToken(b, VARIABLE_END) && r;
        exit_section_(b, l, m, r, p, DjangoTemplateParser::template_block_recover);
        return r || p;
    }

    // name | NUMBER
    static boolean variable_part(PsiBuilder b, int l) {
        // NUMBER is accepted so list indexes such as items.0 work; any name, including keyword
        // tokens, is accepted as an attribute.
        if (!recursion_guard_(b, l, "variable_part")) return false;
        boolean r;
        r = name(b, l + 1);
        if (!r) r = consumeToken(b, NUMBER);
        return r;
    }

    // VERBATIM_START VERBATIM_TEXT* VERBATIM_END
    public static boolean verbatim_block(PsiBuilder b, int l) {
        // Same pinned shape as comment: the text between the verbatim delimiters arrives as
        // VERBATIM_TEXT tokens and is not parsed as template syntax here.
        if (!recursion_guard_(b, l, "verbatim_block")) return false;
        Marker m = enter_section_(b, l, _NONE_, VERBATIM_BLOCK, "<verbatim block>");
        boolean r, p;
        r = consumeToken(b, VERBATIM_START);
        p = r; // pin = 1
        r = r && report_error_(b, verbatim_block_1(b, l + 1));
        r = p && consumeToken(b, VERBATIM_END) && r;
        exit_section_(b, l, m, r, p, DjangoTemplateParser::template_block_recover);
        return r || p;
    }

    // VERBATIM_TEXT*
    private static boolean verbatim_block_1(PsiBuilder b, int l) {
        // Zero or more text tokens, so an empty verbatim block is valid.
        if (!recursion_guard_(b, l, "verbatim_block_1")) return false;
        while (true) {
          int c = current_position_(b);
          if (!consumeToken(b, VERBATIM_TEXT)) break;
          if (!empty_element_parsed_guard_(b, "verbatim_block_1", c)) break;
        }
        return true;
    }

    // WIDTHRATIO filter_expression filter_expression filter_expression widthratio_tag_4?
    public static boolean widthratio_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "widthratio_tag")) return false;
        // For widthratio value max 100 as width, three adjacent filter_expressions are read, each
        // ending where the next token is neither PIPE nor DOT, followed by the optional AS name.
        if (!nextTokenIs(b, WIDTHRATIO)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, WIDTHRATIO);
        r = r && filter_expression(b, l + 1);
        r = r && filter_expression(b, l + 1);
        r = r && filter_expression(b, l + 1);
        r = r && widthratio_tag_4(b, l + 1);
        exit_section_(b, m, WIDTHRATIO_TAG, r);
        return r;
    }

    // widthratio_tag_4_0?
    private static boolean widthratio_tag_4(PsiBuilder b, int l) {
        // The optional AS name group's result is ignored, since a failed attempt has already
        // rolled back.
        if (!recursion_guard_(b, l, "widthratio_tag_4")) return false;
        widthratio_tag_4_0(b, l + 1);
        return true;
    }

    // AS name
    private static boolean widthratio_tag_4_0(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "widthratio_tag_4_0")) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = consumeToken(b, AS);
        r = r && name(b, l + 1);
        exit_section_(b, m, null, r);
        return r;
    }

    // new_with_tag | old_with_tag
    public static boolean with_tag(PsiBuilder b, int l) {
        if (!recursion_guard_(b, l, "with_tag")) return false;
        // Both forms start with WITH, so this nextTokenIs check covers both; the kwarg form is
        // tried first, the old form runs only after it has rolled back, and either way the node is
        // WITH_TAG.
        if (!nextTokenIs(b, WITH)) return false;
        boolean r;
        Marker m = enter_section_(b);
        r = new_with_tag(b, l + 1);
        if (!r) r = old_with_tag(b, l + 1);
        exit_section_(b, m, WITH_TAG, r);
        return r;
    }

}
