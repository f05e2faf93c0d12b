/*
 * Drives MirrorRind one frame at a time through A2.update on a hosted applet, in a square and a
 * wide area: the drawing must stay within h/2 + 1 of the centre, cover enough pixels and change
 * each frame, frame must wrap after nframes, and stop must null shellData and tilePix and reset
 * frame to 0.
 */
package egan.applets;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class MirrorRindTest {
  static MirrorRind hosted(int w, int h) {
    return Host.host(new MirrorRind(), w, h, Collections.emptyMap(), null, new ArrayList<String>());
  }

  static BufferedImage frame(A2 a, int w, int h) {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    // Zeroing lastPaint makes update's elapsed-time test pass at once, so every call draws and
    // advances frame by one.
    a.lastPaint = 0;
    a.update(img.getGraphics());
    return img;
  }

  @Test
  public void drawsShellsInsideTheOuterDiscAndAnimates() {
    for (int[] size : new int[][] { { 400, 400 }, { 400, 300 } }) {
      int w = size[0], h = size[1];
      MirrorRind a = hosted(w, h);
      int[] first = null;
      for (int f = 0; f < 3; f++) {
        BufferedImage img = frame(a, w, h);
        int drawn = 0;
        for (int y = 0; y < h; y++)
          for (int x = 0; x < w; x++) {
            boolean white = img.getRGB(x, y) == Color.white.getRGB();
            double dx = x + .5 - w / 2, dy = y + .5 - h / 2;
            // For example, pixel (0, 0) of a 400×300 area has its centre about 249 from the
            // middle, past h/2 + 1 = 151, so it must be white.
            if (dx * dx + dy * dy > (h / 2 + 1) * (h / 2 + 1)) assertTrue(white);
            else if (!white) drawn++;
          }
        assertTrue(drawn > h * h / 8);
        int[] pix = img.getRGB(0, 0, w, h, null, 0, w);
        if (first == null) first = pix;
        else assertFalse(java.util.Arrays.equals(first, pix));  // the holes move
      }
      assertEquals(3, a.frame);
    }
  }

  @Test
  public void loopsOverNframesAndLetsGoOnStop() {
    MirrorRind a = hosted(200, 200);
    for (int f = 0; f < 5; f++) frame(a, 200, 200);
    assertNotNull(a.shellData);
    a.stop();
    assertNull(a.shellData);
    assertNull(a.tilePix);
    assertEquals(0, a.frame);  // so the next frame rebuilds them
    frame(a, 200, 200);
    assertNotNull(a.shellData);
    for (int f = 1; f < a.nframes; f++) frame(a, 200, 200);
    assertEquals(0, a.frame);
    assertEquals(Math.PI, a.frameHA * a.nframes, 1e-12);
  }
}
