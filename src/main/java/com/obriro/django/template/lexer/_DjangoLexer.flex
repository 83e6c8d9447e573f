package com.obriro.django.template.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import static com.obriro.django.template.psi.DjangoTemplateTypes.*;

%%

%public
%class _DjangoLexer
%implements FlexLexer
%function advance
%type IElementType
%unicode
%char

%{
    private int bufferStart;

    public _DjangoLexer() {
        this((java.io.Reader) null);
    }

    public void reset(CharSequence buffer, int start, int end, int initialState) {
        bufferStart = start;
        yyreset(new java.io.StringReader(buffer.subSequence(start, end).toString()));
        yybegin(initialState);
    }

    public int getTokenStart() {
        return bufferStart + (int) yychar;
    }

    public int getTokenEnd() {
        return getTokenStart() + yylength();
    }
%}

WS = [ \t\r\n\f]
NAME = [A-Za-z_] [A-Za-z0-9_]*
QUOTED = \" ([^\"\\] | \\ [^])* \" | ' ([^'\\] | \\ [^])* '
TAG_REST = "%}" | {WS} ~"%}"

%state VAR, TAG, COMMENT, BLOCK_COMMENT, VERBATIM

%%

<YYINITIAL> {
    "{{"                                { yybegin(VAR); return VARIABLE_START; }
    "{%" {WS}* "comment" {TAG_REST}     { yybegin(BLOCK_COMMENT); return COMMENT_START; }
    "{%" {WS}* "verbatim" {TAG_REST}    { yybegin(VERBATIM); return VERBATIM_START; }
    "{%"                                { yybegin(TAG); return TEMPLATETAG_START; }
    "{#"                                { yybegin(COMMENT); return COMMENT_START; }
    ([^{] | "{" [^{%#])+ | "{"          { return TEMPLATE_CHARACTERS; }
}

<COMMENT> {
    "#}"                                { yybegin(YYINITIAL); return COMMENT_END; }
    ([^#] | "#"+ [^#}])+ | "#"          { return COMMENT_TEXT; }
}

<BLOCK_COMMENT> {
    "{%" {WS}* "endcomment" {WS}* "%}"  { yybegin(YYINITIAL); return COMMENT_END; }
    ([^{] | "{" [^{%])+ | "{"           { return COMMENT_TEXT; }
}

<VERBATIM> {
    "{%" {WS}* "endverbatim" {TAG_REST} { yybegin(YYINITIAL); return VERBATIM_END; }
    ([^{] | "{" [^{%])+ | "{"           { return VERBATIM_TEXT; }
}

<VAR> "}}"                              { yybegin(YYINITIAL); return VARIABLE_END; }
<TAG> "%}"                              { yybegin(YYINITIAL); return TEMPLATETAG_END; }

<VAR, TAG> {
    {WS}+                               { return TokenType.WHITE_SPACE; }
    {QUOTED} | "_(" {QUOTED} ")"        { return STRING; }
    "-"? [0-9]+ ("." [0-9]+)?           { return NUMBER; }

    "and"                               { return AND; }
    "or"                                { return OR; }
    "not"                               { return NOT; }
    "in"                                { return IN; }
    "is"                                { return IS; }
    "True"                              { return TRUE; }
    "False"                             { return FALSE; }
    "None"                              { return NONE; }

    "autoescape"                        { return AUTOESCAPE; }
    "endautoescape"                     { return ENDAUTOESCAPE; }
    "block"                             { return BLOCK; }
    "endblock"                          { return ENDBLOCK; }
    "csrf_token"                        { return CSRF_TOKEN; }
    "cycle"                             { return CYCLE; }
    "resetcycle"                        { return RESETCYCLE; }
    "silent"                            { return SILENT; }
    "debug"                             { return DEBUG; }
    "extends"                           { return EXTENDS; }
    "filter"                            { return FILTER; }
    "endfilter"                         { return ENDFILTER; }
    "firstof"                           { return FIRSTOF; }
    "for"                               { return FOR; }
    "endfor"                            { return ENDFOR; }
    "empty"                             { return EMPTY; }
    "reversed"                          { return REVERSED; }
    "if"                                { return IF; }
    "elif"                              { return ELIF; }
    "else"                              { return ELSE; }
    "endif"                             { return ENDIF; }
    "ifchanged"                         { return IFCHANGED; }
    "endifchanged"                      { return ENDIFCHANGED; }
    "with"                              { return WITH; }
    "endwith"                           { return ENDWITH; }
    "include"                           { return INCLUDE; }
    "only"                              { return ONLY; }
    "load"                              { return LOAD; }
    "from"                              { return FROM; }
    "localize"                          { return LOCALIZE; }
    "endlocalize"                       { return ENDLOCALIZE; }
    "on"                                { return ON; }
    "off"                               { return OFF; }
    "now"                               { return NOW; }
    "regroup"                           { return REGROUP; }
    "by"                                { return BY; }
    "as"                                { return AS; }
    "spaceless"                         { return SPACELESS; }
    "endspaceless"                      { return ENDSPACELESS; }
    "templatetag"                       { return TEMPLATETAG; }
    "translate"                         { return TRANSLATE; }
    "noop"                              { return NOOP; }
    "context"                           { return CONTEXT; }
    "blocktranslate"                    { return BLOCKTRANSLATE; }
    "endblocktranslate"                 { return ENDBLOCKTRANSLATE; }
    "count"                             { return COUNT; }
    "asvar"                             { return ASVAR; }
    "trimmed"                           { return TRIMMED; }
    "plural"                            { return PLURAL; }
    "url"                               { return URL; }
    "querystring"                       { return QUERYSTRING; }
    "lorem"                             { return LOREM; }
    "random"                            { return RANDOM; }
    "widthratio"                        { return WIDTHRATIO; }
    "partial"                           { return PARTIAL; }
    "partialdef"                        { return PARTIALDEF; }
    "endpartialdef"                     { return ENDPARTIALDEF; }
    "inline"                            { return INLINE; }
    "language"                          { return LANGUAGE; }
    "endlanguage"                       { return ENDLANGUAGE; }
    "get_available_languages"           { return GET_AVAILABLE_LANGUAGES; }
    "get_current_language"              { return GET_CURRENT_LANGUAGE; }
    "get_current_language_bidi"         { return GET_CURRENT_LANGUAGE_BIDI; }
    "get_language_info"                 { return GET_LANGUAGE_INFO; }
    "get_language_info_list"            { return GET_LANGUAGE_INFO_LIST; }

    {NAME} ("-" {NAME})*                { return IDENTIFIER; }

    "|"                                 { return PIPE; }
    "."                                 { return DOT; }
    ","                                 { return COMMA; }
    ":"                                 { return COLON; }
    "-"                                 { return MINUS; }
    "="                                 { return ASSIGN; }
    "=="                                { return EQ; }
    "!="                                { return NEQ; }
    ">="                                { return GTE; }
    ">"                                 { return GT; }
    "<="                                { return LTE; }
    "<"                                 { return LT; }
}

[^]                                     { return TokenType.BAD_CHARACTER; }
