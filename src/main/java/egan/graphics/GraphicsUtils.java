package egan.graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Drawing helpers shared by the applets.
 */

public class GraphicsUtils {
  /**
   * Draws s on a light strip along the bottom edge of c, for hosts that have no status bar; the
   * font shrinks until s fits in the width.
   */
  public static void showStatus(String s, Graphics g, Component c) {
    int w = c.getSize().width, h = c.getSize().height;
    Font f = g.getFont();
    FontMetrics fm = g.getFontMetrics(f);
    while (fm.stringWidth(s) > w - 8 && f.getSize2D() > 6) fm = g.getFontMetrics(f = f.deriveFont(f.getSize2D() - 1));
    g.setFont(f);
    int sh = fm.getHeight() + 4;
    g.setColor(Color.lightGray);
    g.fillRect(0, h - sh, w, sh);
    g.setColor(Color.black);
    g.drawString(s, 4, h - 2 - fm.getDescent());
  }

  /**
   * A random colour group per row: column 0 the edge colour, columns 1..nshades-1 the face shades
   * from darkest to lightest. The rows' hues are nrows different slots of nrows + k evenly spaced
   * ones, turned by a random offset, so that no two rows look alike.
   */
  public static Color[][] randomPalette(int nrows, int nshades, int k) {
    int nslots = nrows + k;
    int[] slots = new int[nslots];
    for (int i = 0; i < nslots; i++) slots[i] = i;
    for (int i = nslots - 1; i > 0; i--) {  // shuffle
      int j = (int) ((i + 1) * Math.random()), t = slots[i];
      slots[i] = slots[j];
      slots[j] = t;
    }
    float offset = (float) Math.random();
    Color[][] palette = new Color[nrows][nshades];
    for (int i = 0; i < nrows; i++) {
      float hue = offset + (float) slots[i] / nslots;
      palette[i][0] = Color.getHSBColor(hue, 1f, .35f);
      for (int j = 1; j < nshades; j++) {
        float t = (float) j / (nshades - 1);
        palette[i][j] = Color.getHSBColor(hue, 1f - .6f * t, .45f + .55f * t);
      }
    }
    return palette;
  }

  /**
   * Draws the w×h ARGB pixels of pix (scan ints a row) at (x, y), keeping their alpha, so that
   * what lies underneath shows where alpha is 0.
   */
  public static void drawPixDCM(Component c, Graphics g, int[] pix, int w, int h, int scan, int x, int y) {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);  // a DirectColorModel with alpha
    img.setRGB(0, 0, w, h, pix, 0, scan);
    g.drawImage(img, x, y, c);
  }
}
