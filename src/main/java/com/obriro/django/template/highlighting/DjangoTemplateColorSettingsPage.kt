/*
 * Supplies the IDE's color settings page for Django templates. It takes its title and labels from
 * the bundle, and it previews a sample template colored by a DjangoTemplateSyntaxHighlighter. The
 * platform lexes the demo text with getHighlighter and colors each token through that
 * highlighter's getTokenHighlights, so the preview reflects any color the user edits. DESCRIPTORS
 * lists one entry for each of the highlighter's nine keys, which lets each category be restyled
 * separately.
 */
package com.obriro.django.template.highlighting

import com.obriro.django.DjangoBundle
import com.obriro.django.template.DjangoTemplateFileType
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage

import javax.swing.Icon

class DjangoTemplateColorSettingsPage : ColorSettingsPage {

    override fun getDisplayName(): String = DjangoBundle.message("color.settings.django.template.display.name")

    override fun getIcon(): Icon = DjangoTemplateFileType.getIcon()

    /**
     * This highlighter is built without a data highlighter, so its lexer is the bare template
     * lexer. Plain text in the preview therefore takes the TEMPLATE_TEXT color rather than HTML
     * coloring.
     */
    override fun getHighlighter(): SyntaxHighlighter = DjangoTemplateSyntaxHighlighter()

    /**
     * The sample shows comment, tag, variable, filter, string and operator tokens. trimIndent
     * strips the shared leading indentation so the preview starts at column zero.
     */
    override fun getDemoText(): String = """
        {# A Django template comment #}
        {% extends "base.html" %}
        {% block content %}
          {% if user.is_authenticated %}
            Hello, {{ user.username|default:"guest" }}!
          {% else %}
            {% include "login.html" with next=request.path only %}
          {% endif %}
        {% endblock %}
    """.trimIndent()

    override fun getAttributeDescriptors(): Array<AttributesDescriptor> = DESCRIPTORS

    /**
     * No color-only entries are offered; every setting here is a text attribute.
     */
    override fun getColorDescriptors(): Array<ColorDescriptor> = ColorDescriptor.EMPTY_ARRAY

    /**
     * This map is empty because the demo text carries no custom highlighting tags, so all coloring
     * comes from the lexer.
     */
    override fun getAdditionalHighlightingTagToDescriptorMap(): Map<String, TextAttributesKey> = emptyMap()

    companion object {
        // Each entry pairs a bundle label with one highlighter key. A key left out of this array
        // could not be restyled on this page, and its default from the highlighter would stay in
        // force.
        private val DESCRIPTORS = arrayOf(
            AttributesDescriptor(
                DjangoBundle.message("color.settings.django.template.delimiter"),
                DjangoTemplateSyntaxHighlighter.DELIMITER,
            ),
            AttributesDescriptor(
                DjangoBundle.message("color.settings.django.template.keyword"),
                DjangoTemplateSyntaxHighlighter.KEYWORD,
            ),
            AttributesDescriptor(
                DjangoBundle.message("color.settings.django.template.identifier"),
                DjangoTemplateSyntaxHighlighter.IDENTIFIER,
            ),
            AttributesDescriptor(
                DjangoBundle.message("color.settings.django.template.string"),
                DjangoTemplateSyntaxHighlighter.STRING,
            ),
            AttributesDescriptor(
                DjangoBundle.message("color.settings.django.template.number"),
                DjangoTemplateSyntaxHighlighter.NUMBER,
            ),
            AttributesDescriptor(
                DjangoBundle.message("color.settings.django.template.operator"),
                DjangoTemplateSyntaxHighlighter.OPERATOR,
            ),
            AttributesDescriptor(
                DjangoBundle.message("color.settings.django.template.comment"),
                DjangoTemplateSyntaxHighlighter.COMMENT,
            ),
            AttributesDescriptor(
                DjangoBundle.message("color.settings.django.template.template.text"),
                DjangoTemplateSyntaxHighlighter.TEMPLATE_TEXT,
            ),
            AttributesDescriptor(
                DjangoBundle.message("color.settings.django.template.bad.character"),
                DjangoTemplateSyntaxHighlighter.BAD_CHARACTER,
            ),
        )
    }
}
