// Stand-in for the IntelliJ platform's HTML file type (the host's HTML support is not available here).
package com.intellij.ide.highlighter;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public final class HtmlFileType extends LanguageFileType {
    public static final HtmlFileType INSTANCE = new HtmlFileType();

    private HtmlFileType() {
        super(HTMLLanguage.INSTANCE);
    }

    @Override
    public String getName() {
        return "HTML";
    }

    @Override
    public String getDescription() {
        return "HTML";
    }

    @Override
    public String getDefaultExtension() {
        return "html";
    }

    @Override
    public Icon getIcon() {
        // No icon here, though the platform's HTML file type has one.
        return null;
    }
}
