package egan.applets;

import egan.geometry.BSP;
import egan.geometry.BSPobject;
import egan.geometry.Gon3D;
import egan.geometry.PointManager;
import egan.geometry.Polyhedron;
import egan.graphics.BgTiler;
import egan.graphics.GraphicsUtils;
import egan.util.Utils;

import java.applet.Applet;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * Rotating regular polyhedron with duads drawn inside it. Each duad is an edge
 * together with its antipodal edge, shown as a quadrilateral. On each redraw the
 * applet toggles between showing a pentad (five disjoint synthemes, 15 duads) and
 * a single random syntheme (3 duads) drawn together with the polyhedron.
 * Click to redraw.
 */

public class Syntheme extends Applet implements Runnable, MouseListener {

  private static final long serialVersionUID = 1L;

  final static BasicStroke thinStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
  final static BasicStroke thickStroke = new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);

  final static RenderingHints aaON = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
       RenderingHints.VALUE_ANTIALIAS_ON);
  final static RenderingHints aaOFF = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
       RenderingHints.VALUE_ANTIALIAS_OFF);

  long frameCount = 0;
  long lastPaintTime = 0;  // time-stamp of most recent scene-paint, in milliseconds
  long paintInterval = 100;  // don't cycle faster than this (simple throttle)

  boolean mouseIN = false;  // is mouse still within the window?

  private volatile Thread runner;

  Image image;
  Graphics2D offscreen2D;       // 2D view of the offscreen buffer's graphics
  Graphics offscreen;           // used within update
  BgTiler  bgTiler = null; // background tiling of the offscreen buffer

  Polyhedron polyhedron;
  int NF, NV;
  boolean pentad = true;
  Gon3D[] faceGons;

  int nduads;
  double[][] duadNorms;

  static final double tolerance = 1e-4;  // argument for BSP and PointManager
  BSP bsp;
  PointManager pointManager;

  double[][] rotation = new double[3][3];

  static final int nshades = 4;

  Color[][] palette;  // one row per colour group; column 0 is the edge colour,
                      // columns 1-3 are the shade bands

  double[] luminance;        // direction-vector for incident light
  int[][] shadeBands = new int[2][];// shade band (1-3) for polyhedron faces and duads

  int[] xPoints = new int[10];
  int[] yPoints = new int[10];

  int centerX, centerY, radius;  // centre and radius of the drawing

  /** run: The animation loop */
  @Override
public void run() {
    addMouseListener(this);
    long t;
    Thread thisThread = Thread.currentThread();
    while (runner == thisThread) {
        t = System.currentTimeMillis();
       synchronized(this) {
         // Repaint once the throttle interval has passed, or at once if the clock has gone
         // backwards, since the throttle would otherwise stall until the old time-stamp is reached
         // again.
         if (t - lastPaintTime > paintInterval || t < lastPaintTime) {
           repaint();
         }
       }
       try {
        Thread.sleep(20);
       } catch (Exception e) { break; }
    }
  }

  @Override
public void start() {
    runner = new Thread(this);
    runner.start();
    runner.setPriority(Thread.MIN_PRIORITY);
  }

  @Override
public void stop() {
    runner = null;
    removeMouseListener(this);
  }

  /**
  * paint: Simply delegate to 'update' (we inhibit screen-clearing there).
  *
  * @param g a graphics context
  */
  @Override
public void paint(Graphics g) { update(g); }

  /**
  * update: The main drawing method
  *
  * @param g a graphics context
  */
  @Override
public synchronized void update(Graphics g) {
    long t = System.currentTimeMillis();  // current time (in milliseconds)
    // The system may call update on its own as well, so the same throttle is applied here; with
    // the clock gone backwards the frame is drawn.
    if(t-lastPaintTime < paintInterval && t >= lastPaintTime) return;
    lastPaintTime = t;

    int w = getSize().width;      // applet window's width
    int h = getSize().height;     // applet window's height

    // frameCount is reset to 0 by mousePressed, so a click rebuilds everything: new duad
    // selection, palette, rotation and light, and the mode flips.
    if(frameCount == 0) {  // Initialization
      if (offscreen != null) offscreen.dispose();
      image = createImage(w,h);  // offscreen buffer
      offscreen = image.getGraphics();
      offscreen2D = (Graphics2D)offscreen;
      offscreen2D.setRenderingHints(aaON);
      offscreen2D.setStroke(thinStroke);

      polyhedron = Polyhedron.regularPolyhedron(4);
      double[][] vertices = polyhedron.vertices;
      int nf = NF = polyhedron.NF;
      int nv = NV = polyhedron.NV;
      int[][] ev = polyhedron.edge_vertices;
      int ne = polyhedron.NE;

      int[] opp = new int[nv];  // antipodal vertex of each vertex
      for(int j = 0; j < nv; j++) {
        for(int k = 0; k < nv; k++) {
          if(k != j) {
            double dp = 0;
            for(int l = 0; l < 3; l++) dp += vertices[j][l] * vertices[k][l];
            // For unit-length vertices a dot product of -1 means exactly opposite points. A vertex
            // with no match keeps opp = 0.
            if((Math.abs(dp+1)) < 1e-6) { opp[j] = k; break; }
          }
        }
      }

      faceGons = new Gon3D[nf];
      for(int jf = 0; jf < nf; jf++) faceGons[jf] = polyhedron.faceToGon3D(jf);

      shadeBands[0] = new int[nf];

      // Each element of 'duadList' is a list {a,b,a',b'}: an edge {a,b} together
      // with its antipodal edge {a',b'} = {opp[a],opp[b]}.
      int nDL = 0;
      // Sized for at most 15 distinct duads; more would overflow these arrays.
      int[][] duadList = new int[15][4];
      int[] duadVertices = new int[15];
      // fill list of distinct duads, keyed by their vertex flags
      for(int i = 0; i < ne; i++) {
        int v1 = ev[i][0];
        int v2 = ev[i][1];
        int v3 = opp[v1];
        int v4 = opp[v2];
        // An edge and its antipodal edge give the same four-bit mask, so each duad is kept only
        // once. Vertex indices must stay below 32.
        int vflags = (1 << v1) | (1 << v2) | (1 << v3) | (1 << v4);
        boolean ok = true;
        for(int j = 0; j < nDL; j++) {
          if(vflags == duadVertices[j]) { ok = false; break; }
        }
        if(ok) {
          int[] dl = { v1, v2, v3, v4 };
          duadList[nDL] = dl;
          duadVertices[nDL++] = vflags;
        }
      }

      // Each element of synthList is a list {A,B,C} of three mutually exclusive (disjoint)
      // duads, to be interpreted as the indices of entries of duadList[].
      int[][] synthList = new int[15][3];
      int nSL = 0;
      int[] synthDuads = new int[15];
      int[] dSet = {0,1,2};
      // Walks 3-subsets of duad indices in increasing lexicographic order, and stops only when 15
      // synthemes have been found.
      outer: for (;;) {
        int avoid = 0;
        int dIdx;
        for (dIdx = 0; dIdx < 3; dIdx++) {
          int dv = duadVertices[dSet[dIdx]];  // vertex flags of dIdx-th duad in dSet
          // Stops at the first duad that shares a vertex with an earlier one. dIdx then marks that
          // slot, so every triple with the same clashing prefix is skipped in one bump.
          if((avoid & dv) != 0) break;
          avoid |= dv;
        }

        if (dIdx == 3) {
          // A full syntheme was found; bump the last slot next.
          dIdx--;
          int sd = 0;
          for(int j = 0; j < 3; j++) {
            int dsj = dSet[j];
            synthList[nSL][j] = dsj;
            // Bitmask of duad indices, so nDL must not exceed 32.
            sd |= (1 << dsj);
          }
          synthDuads[nSL] = sd;
          if(++nSL == 15) {
            break outer;
          }
        }

        // advance the set of duads
        int dBump = dIdx;
        while(dBump >= 0) {
          // Slot k may rise to at most nDL-3+k so the later slots still fit; with nDL = 15 the
          // limits are 12, 13 and 14. On overflow, carry into the previous slot.
          if (++dSet[dBump] >= nDL - 2 + dBump) dBump--;
          else break;
        }
        // Slots after the bumped one restart as consecutive indices, keeping the set strictly
        // increasing.
        for (int i = dBump+1; i < 3; i++) dSet[i] = (dSet[i-1] + 1);
      }  // end of the syntheme search

      int[][] pentadList = new int[6][5];
      int nPL = 0;
      int[] sSet = { 0,1,2,3,4 };
      outer:
      for (;;) {
        int avoid1 = 0;
        int sIdx;
        for (sIdx = 0; sIdx < 5; sIdx++) {
          int sd1 = synthDuads[sSet[sIdx]];  // duad flags of sIdx-th syntheme in sSet
          if((avoid1 & sd1) != 0) break;
          avoid1 |= sd1;
        }

        if (sIdx == 5) {
          sIdx--;
          for(int j = 0; j < 5; j++) pentadList[nPL][j] = sSet[j];
          if(++nPL == 6) break outer;
        }

        // advance a set of 5 mutually exclusive syntheme-indices
        int sBump = sIdx;
        while(sBump >= 0) {
          // Same carry rule for 5 slots: slot k may rise to at most nSL-5+k, which is 10..14 when
          // nSL = 15.
          if (++sSet[sBump] >= nSL - 4 + sBump) sBump--;
          else break;
        }
        for (int i = sBump+1; i < 5; i++) sSet[i] = (sSet[i-1] + 1); 
      }  // end of the pentad search

      // At this point, each element of 'synthList' is a list {a,b,c}, where 'a'
      // is the index of a duad-element of 'duadList'; the same goes for 'b' and 'c'.
      // Each element of 'pentadList' is a list {x,y,z,v,w} of the indices
      // of 5 mutually exclusive elements of 'synthList'.

      // In pentad mode, all 15 duads of a randomly chosen pentad are shown;
      // otherwise a single randomly chosen syntheme is shown.

      pentad = !pentad;  // toggle every time!
      int nsynthemes = pentad ? 5 : 1;
      nduads = 3 * nsynthemes;

      int[][] duads = new int[nduads][];  // 3 or 15 duads
      int nd = 0;
      int ipent = (int)(6*Math.random());
      for(int i = 0; i < nsynthemes; i++) {
        int isynth = pentad ? pentadList[ipent][i] : (int)(15 * Math.random());
        for(int j = 0; j < 3; j++) duads[nd++] = duadList[synthList[isynth][j]];
      }
      duadNorms = new double[nduads][];
      Gon3D[] duadGons = new Gon3D[nduads];
      for(int jd = 0; jd < nduads; jd++) {
        int[] si = duads[jd];
        double[][] vt = new double[4][];
        for(int i = 0; i < 4; i++) vt[i] = vertices[si[i]];
        Gon3D gnd = duadGons[jd] = new Gon3D(vt, 4);
        gnd.surfaceID = jd;  // duad index, used for colouring and staged reveal
        gnd.setEdgeIDs();
        duadNorms[jd] = gnd.plane();
      }
      shadeBands[1] = new int[nduads];

      pointManager = new PointManager(3, tolerance);
      // The first duad becomes the BSP root; the others are inserted, and their polygons may be
      // split across planes.
      bsp = new BSP(3, duadNorms[0], 0, tolerance, pointManager, duadGons[0]);
      for(int i = 1; i < nduads; i++) bsp.add(duadGons[i], duadNorms[i], i, true);

      // Pentad mode uses one row per syntheme (duad index / 3). Syntheme mode keeps row 0 for the
      // polyhedron and rows 1-3 for the three duads.
      int ncols = pentad ? 5 : 4;  // one palette row per colour group
      palette = GraphicsUtils.randomPalette(ncols, nshades, pentad ? 0 : 2);  // constrained random
      if (!pentad) {
        // make the polyhedron's edge and darkest face colours translucent
        palette[0][0] = new Color((palette[0][0].getRGB() & 0xffffff) | 0xaa000000, true);
        palette[0][1] = new Color((palette[0][1].getRGB() & 0xffffff) | 0xaa000000, true);
      }
      // Rotation applied once per frame, with an angle between 0.06 and 0.09.
      Utils.setRotation(rotation, (0.03 * (2+Math.random())), Utils.randomUnitVec(null, false), 1);

      // random light direction
      luminance = Utils.randomUnitVec(null, true);

      centerX = w/2;
      centerY = h/2;
      // Leave a 4-pixel margin inside the smaller half-dimension.
      radius = Math.min(centerX,centerY) - 4;
    }  // end if(frameCount == 0) [first-time block]

    polyhedron.transform(rotation, 1);

    // rotate the duad normals and the BSP's points along with the polyhedron
    for(int jx = 0; jx < nduads; jx++) Utils.transform(rotation, duadNorms[jx]);
    pointManager.transform(rotation);

    if(bgTiler == null) bgTiler = new BgTiler(this,w,h);
    drawScene(offscreen,w,h,bgTiler.tile(offscreen));  // draw into 'offscreen'; permit tiling
    g.drawImage(image,0,0,null);                   // copy from 'offscreen' to 'g'
    maybeShowStatus(g);
    frameCount++;
  }  // end of update()

public void drawScene(Graphics g, int w, int h, boolean tiled) {

  if(!tiled) {
    g.setColor(Color.white);
    g.fillRect(0,0,w,h);
  }

  int    nf = NF;

  int[] nsurfaces = { nf, nduads };
  double[][][] surfaceNorms = { polyhedron.faces, duadNorms };

  // choose a shade band for each face and duad from its reflected light
  for (int i = 0; i < 2; i++) {
    int nsf = nsurfaces[i];
    for (int j = 0; j < nsf; j++) {
      double[] norm = surfaceNorms[i][j];
      double brightness, ndl = 0;
      for(int k = 0; k < 3; k++) ndl += norm[k] * luminance[k];
      // z-component of the light reflected about the normal, r = l - 2(n·l)n, with the viewer
      // looking along z. For n = (0,0,1) and l = (0,0,-1), brightness = -1 + 2 = 1, giving band 3.
      brightness = luminance[2] - 2 * ndl*norm[2];
      shadeBands[i][j] = brightness < 0.1 ? 1 : (brightness>0.6) ? 3 : 2;
    }
  }

  // Passes: 0 front faces, 1 back borders, 2 duads, 3 front borders
  int passStart = 0;
  int passEnd = 3;
  if(pentad) {
    passStart = 2;
    passEnd = 2; // pentad mode draws only the duads
  }
  for(int pass = passStart; pass <= passEnd; pass++) {
    if(pass == 2) renderBSP(g,bsp);
    else {
      boolean doFront = (pass == 0 || pass == 3);
      boolean doBorders = (pass == 1 || pass == 3);
      for(int jf = 0; jf < nf; jf++) {
        // A face whose normal has positive z faces the viewer.
        boolean front = polyhedron.faces[jf][2] > 0;
        // The two tests together admit only faces with front == doFront: pass 0 fills front faces,
        // pass 1 outlines back faces, and pass 3 outlines front faces over the duads.
        if(!front || doFront) {
          if(front || !doFront) {
            if(doBorders) renderGon(g, faceGons[jf], null,
                                         palette[0][front ? 0 : 3]);
            else          renderGon(g, faceGons[jf], palette[0][shadeBands[0][jf]], null);
          }
        }
      }
    }
  }
}

private void renderGon(Graphics g, Gon3D gnd, Color faceCol, Color borderCol) {
  double[][] vtx = gnd.vertices;
  int nv = gnd.nvert;
  // One extra point repeats vertex 0 to close the outline, so the 10-element point arrays allow at
  // most 9 vertices.
  int mv = nv+1;
  for(int i = 0; i < mv; i++) {
    int j = i % nv;
    xPoints[i] = centerX + (int)(radius * vtx[j][0]);  // project onto the screen,
    yPoints[i] = centerY + (int)(radius * vtx[j][1]);  // closing the polygon
  }
  if(faceCol != null) {
    g.setColor(faceCol);
    g.fillPolygon(xPoints, yPoints, nv);
  }
  if(borderCol != null) {
    g.setColor(borderCol);
    g.drawPolygon(xPoints, yPoints, mv);
  }
}

// fill a duad, then draw its split edges in the face colour and its real edges in the edge colour
private void renderSegment(Graphics g, Gon3D gnd) {
  int si = gnd.surfaceID;
  // Duad si appears once frameCount reaches 8*si; for example, duad 2 first shows at frame 16.
  if(si > frameCount/8) return;  // reveal the duads one by one as frames advance
  Color[] cols = palette[pentad ? (si/3) : (1+si)];  // (0..4) : (1..3)
  Color faceCol = cols[shadeBands[1][si]];
  Color edgeCol = cols[0];
  renderGon(g, gnd, faceCol, null);

  Graphics2D g2 = (Graphics2D)g;
  for(int pass = 0; pass < 2; pass++) {

    int nv = gnd.nvert;
    int[] eid = gnd.edgeIDs;
  
    for(int ie = 0; ie < nv; ie++) {
      // Valid up to ie = nv-1 because renderGon stored the closing point at index nv.
      int je = ie + 1;
      int ei = eid[ie];
      // Edges whose ID has either of these bits set are drawn last in the edge colour. The rest
      // are drawn first, thick and unantialiased in the face colour.
      boolean normalEdge = ((ei & 0x44000000) != 0);
      if(pass==0  && normalEdge) continue; // normal edges wait for pass 1
      if(pass==1 && !normalEdge) continue; // other edges were drawn in pass 0
      g.setColor(normalEdge ? edgeCol : faceCol);
      if(!normalEdge) {
        g2.setRenderingHints(aaOFF);
        g2.setStroke(thickStroke);
      }
      g.drawLine(xPoints[ie], yPoints[ie], xPoints[je], yPoints[je]);
      // Restore the defaults set at initialization, which all other drawing relies on.
      if(!normalEdge) {
        g2.setRenderingHints(aaON);
        g2.setStroke(thinStroke);
      }
    }
  }
}

private void renderBSP(Graphics g, BSP bsp)
{
  BSP back = null;
  BSP front = null;
  if(bsp.svec != null) {
    // Painter's order: the subtree on the far side of the splitting plane from the viewer is drawn
    // first, then this node, then the near side.
    int ib = bsp.svec[2] > 0 ? 0 : 1;
    back  =  bsp.npBSP[ib];
    front =  bsp.npBSP[1-ib];
  }
  if(back  != null)  renderBSP(g,back);
  Vector<BSPobject> contents = bsp.contents;
  int nc = contents.size();
  for(int ic = 0; ic < nc; ic++) {
    Gon3D gnd = (Gon3D)contents.elementAt(ic);
    renderSegment(g,gnd);
  }
  if(front != null) renderBSP(g,front);
}

String statusString = "";     // status-message (N.B. - mouse-sensitive)

@Override
public void showStatus(String s) {
  super.showStatus(s);
  statusString = s;
}

void maybeShowStatus(Graphics g) {
  if(statusString.length() != 0) GraphicsUtils.showStatus(statusString, g, this);
}

@Override
public synchronized void mouseEntered(MouseEvent e) { mouseIN = true;  showStatus("Click to redraw"); }

@Override
public synchronized void mouseExited(MouseEvent e)  { mouseIN = false; showStatus(""); }

@Override
public void mouseClicked(MouseEvent e) { }

/**
 * Forces re-initialization on the next update. mouseEntered is called to restore the status text.
 */
@Override
public synchronized void mousePressed(MouseEvent e) { frameCount = 0; mouseEntered(null); }

@Override
public void mouseReleased(MouseEvent e) { }

}
