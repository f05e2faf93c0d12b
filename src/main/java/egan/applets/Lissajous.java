/*
 * Animates a three-dimensional Lissajous-style curve and draws it with grey shadows on three
 * planes; each coordinate is the mean of one to three cosines, each with a spatial and a time
 * frequency. A low-priority thread polls the clock every 50 ms and requests a repaint once
 * frameInterval has passed. update then renders drawFrame into an offscreen image and advances
 * frame. Mouse presses toggle harmonics on three radial controls, or reset frame to 0 so that new
 * random harmonics are chosen. All of these share the object's lock with update.
 */
package egan.applets;

import egan.graphics.GraphicsUtils;

import java.applet.Applet;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * An animated <i>multiple</i> Lissajous figure. 
 */

public class Lissajous extends Applet implements Runnable, MouseListener {
  private static final long serialVersionUID = 1L;
  static final BasicStroke thinStroke = new BasicStroke(.5f,
      BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
  static final BasicStroke thickStroke = new BasicStroke(2.5f,
      BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
  static final RenderingHints antialiasOn = new RenderingHints(
      RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 5);
  Line2D.Double line = new Line2D.Double();
  boolean mouseIN = false;
  Image buffer;
  Graphics bufferG;
  long frame = 0;
  long frameInterval = 120;
  long lastPaint;
  private volatile Thread runner;
  int maxSF = 9;
  int[] ncurves;
  /**
   * Per axis (0 x, 1 y, 2 z): sf and tf hold the spatial and time frequencies of the first
   * ncurves[i] entries; ix and iy hold the pixel centres of the control circles, which drawFrame
   * stores for hit testing.
   */
  int[][] sf, tf, ix, iy;
  boolean[][] active;
  double[] cosTable;
  double[][] xyz;
  Color[] palette;
  /**
   * Set by mousePressed after a toggle, so that the next drawFrame rebuilds sf and tf from active.
   */
  boolean recalc = false;
  /**
   * The t < lastPaint test forces a repaint if the clock runs backwards. An interrupt ends the
   * loop, as does stop replacing runner.
   */
  public void run() {
    addMouseListener(this);
    Thread thisThread = Thread.currentThread();
    while (runner == thisThread) {
      long t = System.currentTimeMillis();
      synchronized (this) {
        if (t - lastPaint > frameInterval || t < lastPaint)
          repaint();
      }
      try {
        Thread.sleep(50);
      } catch (Exception e) {
        break;
      }
    }
  }
  public void start() {
    runner = new Thread(this);
    runner.start();
    runner.setPriority(Thread.MIN_PRIORITY);
  }
  public void stop() {
    runner = null;
    removeMouseListener(this);
  }
  public void paint(Graphics g) {
    update(g);
  }
  /**
   * Repeats the interval check, so extra repaints from the system draw nothing until frameInterval
   * has passed. The buffer is created once, at the size of the first paint.
   */
  synchronized public void update(Graphics g) {
    long t = System.currentTimeMillis();
    if (t - lastPaint > frameInterval || t < lastPaint) {
      lastPaint = t;
      int w = this.getSize().width, h = this.getSize().height;
      if (buffer == null) {
        buffer = createImage(w, h);
        bufferG = buffer.getGraphics();
      }
      drawFrame(bufferG, w, h);
      g.drawImage(buffer, 0, 0, null);
      maybeShowStatus(g);
      if ((++frame) % 50 == 1)
        System.gc();
    }
  }
  /**
   * npts samples cover one period, so every frequency index is reduced modulo npts into cosTable.
   */
  public void drawFrame(Graphics g, int w, int h) {
    int npts = 200;
    int ncols = 24;
    int maxCurves = 3;
    int[] primes = new int[] { 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37,
        41, 43, 47, 53, 59, 61, 67, 71, 73, 79, 83, 89, 97, 101, 103, 107,
        109, 113};
    if (cosTable == null) {
      cosTable = new double[npts];
      double dtheta = 2 * Math.PI / npts;
      for (int i = 0; i < npts; i++)
        cosTable[i] = Math.cos(i * dtheta);
    }
    // Frame 0 means the first draw or a reset click: each axis gets 1 to maxCurves distinct
    // spatial frequencies at random, and each term gets the next prime as its time frequency.
    if (frame == 0) {
      xyz = new double[3][npts + 6];
      ix = new int[3][maxSF];
      iy = new int[3][maxSF];
      sf = new int[3][maxSF];
      tf = new int[3][maxSF];
      active = new boolean[3][maxSF];
      ncurves = new int[3];
      for (int i = 0, nc = 0; i < 3; i++) {
        int k = 1 + (int) (maxCurves * Math.random());
        ncurves[i] = k;
        for (int j = 0; j < k; j++) {
          int l;
          do {
            l = (int) (maxSF * Math.random());
          } while (active[i][l]);
          active[i][l] = true;
          sf[i][j] = 1 + l;
          tf[i][j] = primes[nc++];
        }
      }
      // Divides sf (k = 0), then tf (k = 1), by the largest l that divides every used entry,
      // trying l = 2, 3, … until l exceeds some entry. Example: sf {2}, {4}, {6} gives gcd 2 and
      // becomes {1}, {2}, {3}. The tf primes are distinct and there are at least three, so their
      // gcd stays 1.
      for (int k = 0; k < 2; k++) {
        int[][] f = k == 0 ? sf : tf;
        int gcd = 1;
        boolean ok = true;
        for (int i, l = 2; ok; l++) {
          boolean div = true;
          for (i = 0; i < 3 && div && ok; i++) {
            for (int j = 0; j < ncurves[i] && div && ok; j++) {
              int fij = f[i][j];
              if (l > fij)
                ok = false;
              else if (fij % l != 0)
                div = false;
            }
          }
          if (div && ok)
            gcd = l;
        }
        if (gcd > 1) {
          for (int i = 0; i < 3; i++)
            for (int j = 0; j < f[i].length; j++)
              f[i][j] /= gcd;
        }
      }
      // Rebuilt because dividing changed which spatial frequencies the controls must show.
      active = new boolean[3][maxSF];
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < ncurves[i]; j++) {
          active[i][sf[i][j] - 1] = true;
        }
      }
      // init palette
      palette = new Color[ncols + 1];
      // ncols evenly spaced hues colour the curve; the extra last entry, grey, colours the
      // shadows.
      for (int i = 0; i < ncols; i++)
        palette[i] = new Color(Color.HSBtoRGB((i + 0.5f) * (1.0f / ncols),
            1f, 1f));
      palette[ncols] = Color.gray;
    }
    // Recompacts the active frequencies in ascending order and reassigns primes from the start; at
    // most 3 × 9 = 27 are active, within the 30 primes listed.
    if (recalc) {
      // update due to toggling of harmonics
      recalc = false;
      int nc = 0;
      for (int i = 0; i < 3; i++) {
        ncurves[i] = 0;
        for (int j = 0; j < maxSF; j++) {
          if (active[i][j]) {
            int l = ncurves[i]++;
            sf[i][l] = 1 + j;
            tf[i][l] = primes[nc++];
          }
        }
      }
    }
    g.setColor(Color.black);
    g.fillRect(0, 0, w, h);
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHints(antialiasOn);
    g2.setStroke(thinStroke);
    double w2 = w / 2;
    double h2 = .96 * h / 2;
    double r1 = .1 * h2;
    double r2 = .9 * h2;
    double rinc = (r2 - r1) / (maxSF - 1);
    for (int i = 0; i < 3; i++) {
      // Spoke angles are 150° for x, 30° for y and −90° (straight up, since screen y grows
      // downward) for z.
      double aa = Math.PI * (.5 / .6 - i / 1.5);
      double cos = Math.cos(aa);
      double sin = Math.sin(aa);
      // draw harmonic selection control
      g2.setPaint(Color.gray);
      line.setLine(w2 + r1 * cos, h2 + r1 * sin, w2 + r2 * cos, h2 + r2
          * sin);
      g2.draw(line);
      for (int j = 0; j < maxSF; j++) {
        double r = r1 + j * rinc;
        int ii = (int) (w2 + r * cos);
        int jj = (int) (h2 + r * sin);
        ix[i][j] = ii;
        iy[i][j] = jj;
        boolean harmonicOn = active[i][j];
        g2.setPaint(harmonicOn ? Color.gray : Color.black);
        Ellipse2D.Double ell = new Ellipse2D.Double(ii - 3, jj - 3, 6, 6);
        g2.fill(ell);
        g2.setPaint(Color.gray);
        g2.draw(ell);
      }
    }
    // z lies in [−1, 1], so z / 2 + coffs is never negative; its fractional part cycles through
    // the palette once every 20 frames.
    double coffs = .5 + frame / 20.;
    int fi = (int) frame;
    // An axis with no active harmonics has length 0, so its coordinate stays 0 and its zero factor
    // is never used as a divisor.
    int xlen = ncurves[0], ylen = ncurves[1], zlen = ncurves[2];
    double xfac = xlen, yfac = ylen, zfac = zlen;
    int[] sfX = sf[0], tfX = tf[0];
    int[] sfY = sf[1], tfY = tf[1];
    int[] sfZ = sf[2], tfZ = tf[2];
    double[] xa = xyz[0], ya = xyz[1], za = xyz[2];
    double[] cosTab = cosTable;
    double[][] square = // corners of the frame square drawn on each projection plane
        { { -1.2, -1.2 }, { -1.2, 1.2 }, { 1.2, 1.2 }, { 1.2, -1.2 },
        { -1.2, -1.2 } };
    // Passes 0 to 2 draw the grey shadow with x, y or z fixed at −1.7, plus a framing square in
    // the other two axes p1 and p2. Pass 3 draws the curve itself.
    for (int pass = 0; pass < 4; pass++) {
      int p1 = (pass + 1) % 3, p2 = (pass + 2) % 3;
      int px = -1, py = 0, pcol = -1;
      double pfx = 0, pfy = 0;
      // Index npts repeats index 0, so the curve closes; indices npts + 1 to npts + 5 hold the
      // square's corners in the cache's spare slots.
      for (int i = 0; i <= npts + 5; i++) {
        double x = 0, y = 0, z = 0;
        boolean needXYZ = true;
        if (i <= npts) {
          // caching x,y,z
          if (pass == 0) {
            int k;
            for (k = 0; k < xlen; k++)
              x += cosTab[(sfX[k] * i + tfX[k] * fi) % npts] / xfac;
            for (k = 0; k < ylen; k++)
              y += cosTab[(sfY[k] * i + tfY[k] * fi) % npts] / yfac;
            for (k = 0; k < zlen; k++)
              z += cosTab[(sfZ[k] * i + tfZ[k] * fi) % npts] / zfac;
            xa[i] = x;
            ya[i] = y;
            za[i] = z;
            needXYZ = false;
          }
        } else {
          if (i == npts + 1) {
            if (pass == 3)
              break;
            px = -1; // start a new line without joining to the curve
          }
          xyz[p1][i] = square[i - npts - 1][0];
          xyz[p2][i] = square[i - npts - 1][1];
        }
        if (needXYZ) {
          x = xa[i];
          y = ya[i];
          z = za[i];
        }
        if (pass == 0)
          x = -1.7;
        else if (pass == 1)
          y = -1.7;
        if (pass == 2)
          z = -1.7;
        // Oblique projection: y − x sets the horizontal position and (x + y) / 2 − z the vertical,
        // about the centre (w2, h2).
        double fx = w2 * (1 + .3 * (y - x));
        double fy = h2 * (1 + .35 * (.5 * (x + y) - z));
        int xx = (int) fx, yy = (int) fy;
        // Draws only when the end pixel changes; px = −1 means there is no previous point to join.
        if (xx != px || yy != py) {
          if (px >= 0) {
            // Example: at frame 0, z = 0 gives (0 + 0.5) % 1 = 0.5, which selects colour 12 of 24.
            int icol = pass < 3 ? ncols : (int) (ncols * ((z / 2 + coffs) % 1));
            if (icol != pcol) {
              g2.setPaint(palette[icol]);
              pcol = icol;
            }
            line.setLine(pfx, pfy, fx, fy);
            g2.setStroke(pass == 3 ? thickStroke : thinStroke);
            g2.draw(line);
          }
          px = xx;
          py = yy;
          pfx = fx;
          pfy = fy;
        }
      }
    }
  }
  String statusString = "";
  public void showStatus(String s) {
    super.showStatus(s);
    this.statusString = s;
  }
  void maybeShowStatus(Graphics g) {
    if (statusString.length() != 0)
      GraphicsUtils.showStatus(statusString, g, this);
  }
  synchronized public void mouseEntered(MouseEvent e) {
    mouseIN = true;
    showStatus("Click on circles to switch harmonics on/off, elsewhere to randomise");
  }
  synchronized public void mouseExited(MouseEvent e) {
    mouseIN = false;
    showStatus("");
  }
  /**
   * Toggles the first circle whose centre lies within 6 pixels of the press (squared distance 36);
   * a press elsewhere resets frame to 0.
   */
  synchronized public void mousePressed(MouseEvent e) {
    int x = e.getX(), y = e.getY();
    boolean hitCircle = false;
    search: for (int i = 0; i < 3 && !hitCircle; i++) {
      for (int j = 0; j < maxSF; j++) {
        int dx = x - ix[i][j], dy = y - iy[i][j];
        if (dx * dx + dy * dy <= 36) {
          active[i][j] = !active[i][j];
          hitCircle = true;
          break search;
        }
      }
    }
    if (hitCircle)
      recalc = true;
    else
      frame = 0;
    mouseEntered(e);
  }
  public void mouseReleased(MouseEvent e) {}
  public void mouseClicked(MouseEvent e) {}
}
