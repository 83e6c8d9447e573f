// Stand-in for the IntelliJ platform's HTML language (the host's HTML support is not available here).
package com.intellij.lang.html;

import com.intellij.lang.Language;

public final class HTMLLanguage extends Language {
    public static final HTMLLanguage INSTANCE = new HTMLLanguage();

    private HTMLLanguage() {
        // No base language here; the platform's HTML language extends the XML language.
        super("HTML", "text/html");
    }
}
