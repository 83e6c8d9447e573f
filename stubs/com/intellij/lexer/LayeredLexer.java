// Stand-in for the IntelliJ platform's LayeredLexer (the host is not available here).
// Tokens of the base lexer whose type has a registered layer are lexed again by that layer's lexer, and the layer's
// tokens (with offsets in the same buffer) are returned in their place.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

public class LayeredLexer extends DelegateLexer {
    /** State reported while inside a layer; a restart there lexes the base from its initial state. */
    public static final int IN_LAYER_STATE = 1024;

    private final Map<IElementType, Lexer> layers = new HashMap<>();
    private Lexer currentLayer;

    public LayeredLexer(Lexer baseLexer) {
        super(baseLexer);
    }

    public void registerLayer(Lexer lexer, IElementType... startTokens) {
        for (IElementType token : startTokens) {
            layers.put(token, lexer);
        }
    }

    @Override
    public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        super.start(buffer, startOffset, endOffset, initialState == IN_LAYER_STATE ? 0 : initialState);
        enterLayer();
    }

    @Override
    public int getState() {
        return currentLayer != null ? IN_LAYER_STATE : super.getState();
    }

    @Override
    public IElementType getTokenType() {
        return currentLayer != null ? currentLayer.getTokenType() : super.getTokenType();
    }

    @Override
    public int getTokenStart() {
        return currentLayer != null ? currentLayer.getTokenStart() : super.getTokenStart();
    }

    @Override
    public int getTokenEnd() {
        return currentLayer != null ? currentLayer.getTokenEnd() : super.getTokenEnd();
    }

    @Override
    public void advance() {
        if (currentLayer != null) {
            currentLayer.advance();
            if (currentLayer.getTokenType() != null) return;
            currentLayer = null;
        }
        super.advance();
        enterLayer();
    }

    /** If the base token at hand has a layer, starts that layer on the token's text. */
    private void enterLayer() {
        currentLayer = null;
        IElementType type = super.getTokenType();
        Lexer layer = type == null ? null : layers.get(type);
        if (layer == null) return;
        layer.start(getBufferSequence(), super.getTokenStart(), super.getTokenEnd(), 0);
        if (layer.getTokenType() != null) currentLayer = layer;
    }
}
