package egan.applets;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LissajousTest {
  static MouseEvent press(Lissajous a, int x, int y) {
    return new MouseEvent(a, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false);
  }

  @Test
  public void drawsTogglesHarmonicsAndRandomises() throws InterruptedException {
    List<String> status = new ArrayList<String>();
    Lissajous a = Host.host(new Lissajous(), 400, 400, Collections.emptyMap(), null, status);
    BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
    a.update(img.getGraphics());
    assertEquals(1, a.frame);
    assertTrue(countLit(img) > 100);
    // press each lit circle of the first spoke: each press takes one harmonic away at once
    int n = a.ncurves[0];
    for (int j = 0, off = 0; j < a.maxSF; j++) {
      if (!a.active[0][j]) continue;
      a.mousePressed(press(a, a.ix[0][j], a.iy[0][j]));
      a.drawFrame(img.getGraphics(), 400, 400);
      assertFalse(a.active[0][j]);
      assertEquals(n - ++off, a.ncurves[0]);
    }
    for (int i = 0; i <= 200; i++) assertEquals(0, a.xyz[0][i], 0);  // that coordinate stays 0
    assertEquals("Click on circles to switch harmonics on/off, elsewhere to randomise", status.get(status.size() - 1));
    // a press away from the circles draws a new random figure
    a.mousePressed(press(a, 2, 2));
    assertEquals(0, a.frame);
    a.drawFrame(img.getGraphics(), 400, 400);
    assertTrue(a.ncurves[0] >= 1);
    // the help text is drawn inside the applet, over the picture
    a.lastPaint = 0;
    a.update(img.getGraphics());
    assertNotEquals(0, img.getRGB(200, 398) & 0xffffff);
    a.mouseExited(null);
    assertEquals("", a.statusString);
    // stopped and started again, as when a page is left and revisited: a press still switches once
    a.start();
    Thread.sleep(300);
    a.stop();
    a.start();
    Thread.sleep(300);
    int j = 0;
    while (!a.active[1][j]) j++;
    a.dispatchEvent(press(a, a.ix[1][j], a.iy[1][j]));
    a.stop();
    assertFalse(a.active[1][j]);
  }

  static int countLit(BufferedImage img) {
    int n = 0;
    for (int y = 0; y < img.getHeight(); y += 4)
      for (int x = 0; x < img.getWidth(); x += 4) if ((img.getRGB(x, y) & 0xffffff) != 0) n++;
    return n;
  }

  @Test
  public void spatialFrequenciesHaveNoCommonDivisor() {
    Lissajous a = new Lissajous();
    BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    for (int run = 0; run < 500; run++) {
      a.frame = 0;
      a.drawFrame(img.getGraphics(), 100, 100);
      int g = 0;
      for (int i = 0; i < 3; i++)
        for (int j = 0; j < a.ncurves[i]; j++) {
          g = gcd(g, a.sf[i][j]);
          assertTrue(a.active[i][a.sf[i][j] - 1]);  // the lit circles are the reduced frequencies
        }
      assertEquals(1, g);
    }
  }

  static int gcd(int a, int b) { return b == 0 ? a : gcd(b, a % b); }
}
