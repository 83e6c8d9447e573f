package com.obriro.django.template.lexer

import com.intellij.lexer.FlexAdapter

/** Adapts the generated Django template lexer to the IntelliJ lexer API. */
class DjangoTemplateLexerAdapter : FlexAdapter(_DjangoLexer())
