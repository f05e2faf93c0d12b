package egan.graphics;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Tiles a w×h area with a background image, named by the applet parameter "background" and read
 * relative to the applet's document base.
 */

public class BgTiler {
  Component c;
  int w, h;
  Image image;  // null when none is named or the host will not let it be read

  public BgTiler(Component c, int w, int h) {
    this.c = c;
    this.w = w;
    this.h = h;
    Applet a = (Applet) c;
    String name = a.getParameter("background");
    try {
      if (name != null) image = a.getImage(a.getDocumentBase(), name);
    } catch (SecurityException e) {
      // the host's sandbox may not let the applet read it: image stays null
    }
  }

  /**
   * Covers the area of g with copies of the image; false when there is none or it has not loaded
   * (yet, or at all).
   */
  public boolean tile(Graphics g) {
    if (image == null || !c.prepareImage(image, c)) return false;  // starts the loading too
    int iw = image.getWidth(c), ih = image.getHeight(c);
    for (int y = 0; y < h; y += ih)
      for (int x = 0; x < w; x += iw) g.drawImage(image, x, y, c);
    return true;
  }
}
