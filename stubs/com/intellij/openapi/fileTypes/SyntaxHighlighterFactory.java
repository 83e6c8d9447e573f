// Stand-in for the IntelliJ platform's SyntaxHighlighterFactory (the host is not available here).
// The host registers each language's factory (the launcher: from the plug-in's lang.syntaxHighlighterFactory
// extensions); the bundled HTML support is registered here, as the IDE ships it.
package com.intellij.openapi.fileTypes;

import com.intellij.ide.highlighter.HtmlFileHighlighter;
import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SyntaxHighlighterFactory {
    private static final Map<Language, SyntaxHighlighterFactory> FACTORIES = new ConcurrentHashMap<>();

    static {
        register(HTMLLanguage.INSTANCE, new SyntaxHighlighterFactory() {
            @Override
            public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
                return new HtmlFileHighlighter();
            }
        });
    }

    /**
     * IntelliJ's factory has no register method; its factories come from the
     * lang.syntaxHighlighterFactory extension point.
     */
    public static void register(Language language, SyntaxHighlighterFactory factory) {
        FACTORIES.put(language, factory);
    }

    /** The highlighter of the factory registered for [language], or null when there is none. */
    public static SyntaxHighlighter getSyntaxHighlighter(Language language, Project project, VirtualFile virtualFile) {
        SyntaxHighlighterFactory factory = FACTORIES.get(language);
        return factory == null ? null : factory.getSyntaxHighlighter(project, virtualFile);
    }

    public abstract SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile);
}
