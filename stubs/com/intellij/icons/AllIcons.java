// Stand-in for the IntelliJ platform's AllIcons (the host is not available here; no icon images ship with it).
package com.intellij.icons;

import javax.swing.Icon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/** The platform icons the plug-in uses, drawn as small coloured shapes. */
public final class AllIcons {
  private AllIcons() {
  }

  public static final class Nodes {
    public static final Icon Function = new ShapeIcon(new Color(0xE5, 0x8A, 0x00), 'f');
  }

  public static final class FileTypes {
    public static final Icon Unknown = new ShapeIcon(Color.GRAY, '?');
  }

  private static final class ShapeIcon implements Icon {
    private final Color color;
    private final char letter;

    ShapeIcon(Color color, char letter) {
      this.color = color;
      this.letter = letter;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(color);
      g.fillOval(x + 1, y + 1, 14, 14);
      g.setColor(Color.WHITE);
      g.drawString(String.valueOf(letter), x + 5, y + 12);
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }
  }
}
