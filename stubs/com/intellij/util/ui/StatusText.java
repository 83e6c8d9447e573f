// Stand-in for the IntelliJ platform's StatusText (grey text painted over an empty component; the host is not available here).
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import javax.swing.JComponent;

public class StatusText {
    private final JComponent owner;
    private String text = "";

    public StatusText(JComponent owner) {
        this.owner = owner;
    }

    public String getText() {
        return text;
    }

    public StatusText setText(String text) {
        this.text = text == null ? "" : text;
        if (owner != null) owner.repaint();
        return this;
    }

    /** Paints the text centred (or at the left edge when {@code leftAligned}) in the owner's visible area. */
    public void paint(Graphics g, boolean leftAligned) {
        if (text.isEmpty() || owner == null) return;
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setColor(Color.GRAY);
            g2.setFont(owner.getFont());
            FontMetrics metrics = g2.getFontMetrics();
            java.awt.Rectangle area = owner.getVisibleRect();
            java.awt.Insets insets = owner.getInsets();
            int x = leftAligned ? insets.left + 2 : area.x + (area.width - metrics.stringWidth(text)) / 2;
            int y = leftAligned
                ? insets.top + (owner.getHeight() - insets.top - insets.bottom - metrics.getHeight()) / 2 + metrics.getAscent()
                : area.y + Math.min(area.height / 2, 30) + metrics.getAscent() / 2;
            g2.drawString(text, x, y);
        } finally {
            g2.dispose();
        }
    }
}
