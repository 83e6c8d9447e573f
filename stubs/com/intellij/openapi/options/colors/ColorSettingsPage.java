// Stand-in for the IntelliJ platform's ColorSettingsPage (the host is not available here): a page of the
// Editor | Color Scheme settings, showing the attribute descriptors above the demo text painted by the highlighter.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

import javax.swing.Icon;
import java.util.Map;

public interface ColorSettingsPage {
    String getDisplayName();

    Icon getIcon();

    SyntaxHighlighter getHighlighter();

    String getDemoText();

    AttributesDescriptor[] getAttributeDescriptors();

    ColorDescriptor[] getColorDescriptors();

    /** Extra keys for demo-text fragments marked with {@code <tag>...</tag>}. */
    Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap();
}
