/*
 * Maps Django template tokens to editor colors. When it is given a highlighter for the surrounding
 * markup, it layers that highlighter's lexer over the plain-text spans. getHighlightingLexer
 * produces the token stream, and the IDE then calls getTokenHighlights for each token type.
 * getTokenHighlights checks a fixed sequence of token sets and passes any type it does not own to
 * the data highlighter. The companion defines nine TextAttributesKey values, each derived from a
 * platform default color, along with single-element key arrays that are reused on every lookup.
 */
package com.obriro.django.template.highlighting

import com.obriro.django.template.lexer.DjangoTemplateLexerAdapter
import com.obriro.django.template.psi.DjangoTemplateTypes
import com.intellij.lexer.LayeredLexer
import com.intellij.lexer.Lexer
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.HighlighterColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

class DjangoTemplateSyntaxHighlighter(
    private val templateDataHighlighter: SyntaxHighlighter? = null,
) : SyntaxHighlighterBase() {

    /**
     * With a data highlighter, a LayeredLexer runs the template lexer first and re-lexes every
     * TEMPLATE_CHARACTERS and VERBATIM_TEXT span with the data lexer, so markup between tags gets
     * its own token types. Without one, the bare template lexer is returned and those spans stay
     * whole template-text tokens. Each call builds a new lexer.
     */
    override fun getHighlightingLexer(): Lexer = templateDataHighlighter?.let { dataHighlighter ->
        LayeredLexer(DjangoTemplateLexerAdapter()).apply {
            // Only these two token types go to the inner lexer. Tag, variable and comment tokens
            // keep the template lexer's types.
            registerLayer(
                dataHighlighter.highlightingLexer,
                DjangoTemplateTypes.TEMPLATE_CHARACTERS,
                DjangoTemplateTypes.VERBATIM_TEXT,
            )
        }
    } ?: DjangoTemplateLexerAdapter()

    /**
     * Types the template lexer owns are matched first; anything else goes to the data highlighter.
     * With the HTML layer, for example, a markup tag inside template text arrives as an HTML token
     * type, misses every branch and takes the HTML highlighter's keys. With no data highlighter,
     * an unknown type gets EMPTY_ARRAY, meaning no extra coloring.
     */
    override fun getTokenHighlights(tokenType: IElementType): Array<TextAttributesKey> = when {
        // TokenType.BAD_CHARACTER is the platform's own type rather than a DjangoTemplateTypes
        // member, so it is compared directly.
        tokenType == TokenType.BAD_CHARACTER -> BAD_CHARACTER_KEYS

        // A comment's start, body and end all take the comment key, so the whole comment colors as
        // one block rather than showing delimiter-colored ends.
        tokenType in COMMENTS -> COMMENT_KEYS

        tokenType in DELIMITERS -> DELIMITER_KEYS

        // KEYWORDS and OPERATORS do not overlap, so the order of these two checks does not change
        // any result.
        tokenType in KEYWORDS -> KEYWORD_KEYS

        tokenType in OPERATORS -> OPERATOR_KEYS

        tokenType == DjangoTemplateTypes.IDENTIFIER -> IDENTIFIER_KEYS

        tokenType == DjangoTemplateTypes.STRING -> STRING_KEYS

        tokenType == DjangoTemplateTypes.NUMBER -> NUMBER_KEYS

        // This branch is reached for these types only when there is no data layer, as on the
        // settings page. With a layer, the LayeredLexer hands these spans to the data lexer, whose
        // token types then fall to the else branch.
        tokenType in TEMPLATE_TEXT_TOKENS -> TEMPLATE_TEXT_KEYS

        else -> templateDataHighlighter?.getTokenHighlights(tokenType) ?: TextAttributesKey.EMPTY_ARRAY
    }

    /**
     * The keys are created once, when the class loads. Each external name must stay stable because
     * the IDE stores user color choices under it. The second argument is the fallback color used
     * until the user overrides it.
     */
    companion object {
        @JvmField
        val DELIMITER: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "OBRIRO_DJANGO_TEMPLATE_DELIMITER",
            DefaultLanguageHighlighterColors.BRACES,
        )

        @JvmField
        val KEYWORD: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "OBRIRO_DJANGO_TEMPLATE_KEYWORD",
            DefaultLanguageHighlighterColors.KEYWORD,
        )

        @JvmField
        val IDENTIFIER: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "OBRIRO_DJANGO_TEMPLATE_IDENTIFIER",
            DefaultLanguageHighlighterColors.IDENTIFIER,
        )

        @JvmField
        val STRING: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "OBRIRO_DJANGO_TEMPLATE_STRING",
            DefaultLanguageHighlighterColors.STRING,
        )

        @JvmField
        val NUMBER: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "OBRIRO_DJANGO_TEMPLATE_NUMBER",
            DefaultLanguageHighlighterColors.NUMBER,
        )

        @JvmField
        val OPERATOR: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "OBRIRO_DJANGO_TEMPLATE_OPERATOR",
            DefaultLanguageHighlighterColors.OPERATION_SIGN,
        )

        @JvmField
        val COMMENT: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "OBRIRO_DJANGO_TEMPLATE_COMMENT",
            DefaultLanguageHighlighterColors.BLOCK_COMMENT,
        )

        /**
         * Falls back to plain editor text, so literal template text looks unstyled unless the user
         * sets a color.
         */
        @JvmField
        val TEMPLATE_TEXT: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "OBRIRO_DJANGO_TEMPLATE_TEXT",
            HighlighterColors.TEXT,
        )

        /**
         * Falls back to the platform's standard bad-character style.
         */
        @JvmField
        val BAD_CHARACTER: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "OBRIRO_DJANGO_TEMPLATE_BAD_CHARACTER",
            HighlighterColors.BAD_CHARACTER,
        )

        private val COMMENTS = TokenSet.create(
            DjangoTemplateTypes.COMMENT_START,
            DjangoTemplateTypes.COMMENT_TEXT,
            DjangoTemplateTypes.COMMENT_END,
        )

        /**
         * Tag, variable and verbatim openers and closers all share the delimiter key.
         */
        private val DELIMITERS = TokenSet.create(
            DjangoTemplateTypes.TEMPLATETAG_START,
            DjangoTemplateTypes.TEMPLATETAG_END,
            DjangoTemplateTypes.VARIABLE_START,
            DjangoTemplateTypes.VARIABLE_END,
            DjangoTemplateTypes.VERBATIM_START,
            DjangoTemplateTypes.VERBATIM_END,
        )

        /**
         * The word operators AND, OR, NOT, IN and IS sit here rather than in KEYWORDS, so they
         * share the operator color with the symbol tokens.
         */
        private val OPERATORS = TokenSet.create(
            DjangoTemplateTypes.AND,
            DjangoTemplateTypes.OR,
            DjangoTemplateTypes.NOT,
            DjangoTemplateTypes.IN,
            DjangoTemplateTypes.IS,
            DjangoTemplateTypes.EQ,
            DjangoTemplateTypes.NEQ,
            DjangoTemplateTypes.GTE,
            DjangoTemplateTypes.GT,
            DjangoTemplateTypes.LTE,
            DjangoTemplateTypes.LT,
            DjangoTemplateTypes.ASSIGN,
            DjangoTemplateTypes.PIPE,
            DjangoTemplateTypes.DOT,
            DjangoTemplateTypes.COMMA,
            DjangoTemplateTypes.COLON,
            DjangoTemplateTypes.MINUS,
        )

        /**
         * Tag names and their fixed argument words share one key. A keyword token the lexer emits
         * but this set omits falls to the else branch and gets no template color.
         */
        private val KEYWORDS = TokenSet.create(
            DjangoTemplateTypes.AS,
            DjangoTemplateTypes.ASVAR,
            DjangoTemplateTypes.AUTOESCAPE,
            DjangoTemplateTypes.BLOCK,
            DjangoTemplateTypes.BLOCKTRANSLATE,
            DjangoTemplateTypes.BY,
            DjangoTemplateTypes.CONTEXT,
            DjangoTemplateTypes.COUNT,
            DjangoTemplateTypes.CSRF_TOKEN,
            DjangoTemplateTypes.CYCLE,
            DjangoTemplateTypes.DEBUG,
            DjangoTemplateTypes.ELIF,
            DjangoTemplateTypes.ELSE,
            DjangoTemplateTypes.EMPTY,
            DjangoTemplateTypes.ENDAUTOESCAPE,
            DjangoTemplateTypes.ENDBLOCK,
            DjangoTemplateTypes.ENDBLOCKTRANSLATE,
            DjangoTemplateTypes.ENDFILTER,
            DjangoTemplateTypes.ENDFOR,
            DjangoTemplateTypes.ENDIF,
            DjangoTemplateTypes.ENDIFCHANGED,
            DjangoTemplateTypes.ENDLANGUAGE,
            DjangoTemplateTypes.ENDLOCALIZE,
            DjangoTemplateTypes.ENDPARTIALDEF,
            DjangoTemplateTypes.ENDSPACELESS,
            DjangoTemplateTypes.ENDWITH,
            DjangoTemplateTypes.EXTENDS,
            DjangoTemplateTypes.FALSE,
            DjangoTemplateTypes.FILTER,
            DjangoTemplateTypes.FIRSTOF,
            DjangoTemplateTypes.FOR,
            DjangoTemplateTypes.FROM,
            DjangoTemplateTypes.GET_AVAILABLE_LANGUAGES,
            DjangoTemplateTypes.GET_CURRENT_LANGUAGE,
            DjangoTemplateTypes.GET_CURRENT_LANGUAGE_BIDI,
            DjangoTemplateTypes.GET_LANGUAGE_INFO,
            DjangoTemplateTypes.GET_LANGUAGE_INFO_LIST,
            DjangoTemplateTypes.IF,
            DjangoTemplateTypes.IFCHANGED,
            DjangoTemplateTypes.INCLUDE,
            DjangoTemplateTypes.INLINE,
            DjangoTemplateTypes.LANGUAGE,
            DjangoTemplateTypes.LOAD,
            DjangoTemplateTypes.LOCALIZE,
            DjangoTemplateTypes.LOREM,
            DjangoTemplateTypes.NONE,
            DjangoTemplateTypes.NOOP,
            DjangoTemplateTypes.NOW,
            DjangoTemplateTypes.OFF,
            DjangoTemplateTypes.ON,
            DjangoTemplateTypes.ONLY,
            DjangoTemplateTypes.PARTIAL,
            DjangoTemplateTypes.PARTIALDEF,
            DjangoTemplateTypes.PLURAL,
            DjangoTemplateTypes.QUERYSTRING,
            DjangoTemplateTypes.RANDOM,
            DjangoTemplateTypes.REGROUP,
            DjangoTemplateTypes.RESETCYCLE,
            DjangoTemplateTypes.REVERSED,
            DjangoTemplateTypes.SILENT,
            DjangoTemplateTypes.SPACELESS,
            DjangoTemplateTypes.TEMPLATETAG,
            DjangoTemplateTypes.TRANSLATE,
            DjangoTemplateTypes.TRIMMED,
            DjangoTemplateTypes.TRUE,
            DjangoTemplateTypes.URL,
            DjangoTemplateTypes.WIDTHRATIO,
            DjangoTemplateTypes.WITH,
        )

        /**
         * These are the same two types that getHighlightingLexer registers for layering, so the
         * two lists must be kept in step.
         */
        private val TEMPLATE_TEXT_TOKENS = TokenSet.create(
            DjangoTemplateTypes.TEMPLATE_CHARACTERS,
            DjangoTemplateTypes.VERBATIM_TEXT,
        )

        /**
         * Each key is wrapped in an array once, so getTokenHighlights returns the same array on
         * every call instead of allocating one. Callers must not modify these shared arrays.
         */
        private val BAD_CHARACTER_KEYS = arrayOf(BAD_CHARACTER)
        private val COMMENT_KEYS = arrayOf(COMMENT)
        private val DELIMITER_KEYS = arrayOf(DELIMITER)
        private val KEYWORD_KEYS = arrayOf(KEYWORD)
        private val OPERATOR_KEYS = arrayOf(OPERATOR)
        private val IDENTIFIER_KEYS = arrayOf(IDENTIFIER)
        private val STRING_KEYS = arrayOf(STRING)
        private val NUMBER_KEYS = arrayOf(NUMBER)
        private val TEMPLATE_TEXT_KEYS = arrayOf(TEMPLATE_TEXT)
    }
}
