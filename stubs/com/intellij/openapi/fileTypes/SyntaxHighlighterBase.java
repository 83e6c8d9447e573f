// Stand-in for the IntelliJ platform's SyntaxHighlighterBase (the host is not available here).
package com.intellij.openapi.fileTypes;

/**
 * Empty here; IntelliJ's SyntaxHighlighterBase also offers the pack and fillMap helpers.
 */
public abstract class SyntaxHighlighterBase implements SyntaxHighlighter {
}
