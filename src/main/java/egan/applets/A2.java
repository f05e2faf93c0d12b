package egan.applets;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Base of an applet that loops through nframes frames, each drawn by drawFrame into an offscreen
 * buffer.
 */

public abstract class A2 extends Applet implements Runnable {
  private static final long serialVersionUID = 1L;
  int nframes = 72;  // frames in one loop of the animation
  double frameHA = Math.PI / nframes;  // angle per frame: a half turn over one loop
  Image buffer;
  Graphics bufferG;
  int frame = 0;
  long frameInterval = 100;
  long lastPaint;
  private volatile Thread runner;

  /**
   * Draws frame into g, w×h at (posX, posY); with animate false the applet is stopped and lets go
   * of what it holds instead.
   */
  public abstract boolean drawFrame(Graphics g, int w, int h, int posX, int posY, int frame, boolean animate,
      boolean topBottom, int lineWidth, int vertical);

  public void run() {
    Thread thisThread = Thread.currentThread();
    while (runner == thisThread) {
      long t = System.currentTimeMillis();
      synchronized (this) {
        // As in Lissajous: repaint once frameInterval ms have passed, or if the clock goes back.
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
  /**
   * The applet lets go of its data, and starts again from frame 0, where it is rebuilt.
   */
  synchronized public void stop() {
    runner = null;
    drawFrame(bufferG, getSize().width, getSize().height, 0, 0, frame, false, false, 1, 0);
    frame = 0;
  }
  public void paint(Graphics g) {
    update(g);
  }
  synchronized public void update(Graphics g) {
    long t = System.currentTimeMillis();
    if (t - lastPaint > frameInterval || t < lastPaint) {
      lastPaint = t;
      int w = this.getSize().width, h = this.getSize().height;
      if (buffer == null) {
        buffer = createImage(w, h);
        bufferG = buffer.getGraphics();
      }
      bufferG.setColor(Color.white);
      bufferG.fillRect(0, 0, w, h);
      drawFrame(bufferG, w, h, 0, 0, frame, true, false, 1, 0);
      g.drawImage(buffer, 0, 0, null);
      frame = (frame + 1) % nframes;
    }
  }
}
