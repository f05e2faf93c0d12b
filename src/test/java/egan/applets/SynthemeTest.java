/*
 * Drives Syntheme on a hosted 400×400 applet: twenty frames give three duads and a four-row
 * palette on white, a press turns it into a pentad whose BSP holds fifteen distinct surface IDs,
 * another press goes back, and a named background image is tiled while a missing one leaves white.
 */
package egan.applets;

import static org.junit.Assert.*;

import egan.geometry.BSP;
import egan.geometry.BSPobject;
import egan.geometry.Gon3D;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SynthemeTest {
  static BufferedImage frames(Syntheme a, int n) {
    BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
    for (int i = 0; i < n; i++) {
      a.lastPaintTime = 0;
      a.update(img.getGraphics());
    }
    return img;
  }

  /**
   * Walks the whole tree, node contents then both subtrees, setting each polygon's surfaceID in
   * ids; pieces cut from one surface keep its ID, so they count once.
   */
  static void surfaces(BSP bsp, BitSet ids) {
    if (bsp == null) return;
    for (BSPobject o : bsp.contents) ids.set(((Gon3D) o).surfaceID);
    surfaces(bsp.npBSP[0], ids);
    surfaces(bsp.npBSP[1], ids);
  }

  @Test
  public void drawsASynthemeThenAPentadOnEachPress() {
    List<String> status = new ArrayList<String>();
    Syntheme a = Host.host(new Syntheme(), 400, 400, Collections.emptyMap(), null, status);
    BufferedImage img = frames(a, 20);
    assertFalse(a.pentad);
    assertEquals(3, a.nduads);
    assertEquals(4, a.palette.length);
    assertEquals(Color.white.getRGB(), img.getRGB(1, 1));  // no background named
    assertNotEquals(Color.white.getRGB(), img.getRGB(200, 200));
    a.mouseEntered(null);
    a.mousePressed(null);
    assertEquals("Click to redraw", status.get(status.size() - 1));
    img = frames(a, 8 * 14 + 1);  // every duad revealed
    assertTrue(a.pentad);
    assertEquals(15, a.nduads);
    assertEquals(5, a.palette.length);
    BitSet ids = new BitSet();
    surfaces(a.bsp, ids);
    assertEquals(15, ids.cardinality());
    assertNotEquals(Color.white.getRGB(), img.getRGB(200, 200));
    assertNotEquals(Color.white.getRGB(), img.getRGB(200, 398));  // the help text's strip
    a.mousePressed(null);
    frames(a, 1);
    assertFalse(a.pentad);
    assertEquals(3, a.nduads);
  }

  @Test
  public void tilesTheBackgroundImageOrLeavesWhite() throws Exception {
    File dir = new File("target/bg-test");
    dir.mkdirs();
    BufferedImage bg = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
    bg.setRGB(3, 2, 0x123456);
    ImageIO.write(bg, "png", new File(dir, "bg.png"));
    for (String name : new String[] { "bg.png", "missing.png" }) {
      Syntheme a = Host.host(new Syntheme(), 400, 400, Collections.singletonMap("background", name),
          dir.toURI().toURL(), new ArrayList<String>());
      BufferedImage img = frames(a, 1);
      // Pixel (143, 2) is the dark pixel (3, 2) of the 21st tile along, at x = 140, so tiling
      // across the width is tested; while it is still white the frame is redrawn, up to 20 times,
      // 100 ms apart.
      for (int t = 0; t < 20 && img.getRGB(7 * 20 + 3, 2) == Color.white.getRGB(); t++) {
        Thread.sleep(100);  // the image loads in the background
        img = frames(a, 1);
      }
      // getRGB returns alpha too, hence 0xff123456; missing.png never loads, and the pixel stays
      // white.
      assertEquals(name, name.equals("bg.png") ? 0xff123456 : Color.white.getRGB(), img.getRGB(7 * 20 + 3, 2));
    }
  }
}
