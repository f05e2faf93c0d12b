package egan.geometry;

/**
 * A planar convex polygon in 3D, whose vertices are shared arrays, so that it turns with them.
 */

public class Gon3D implements BSPobject {
  /** The bit of an edge ID that marks a real edge, rather than one made by a cut. */
  public static final int REAL_EDGE = 0x40000000;
  public double[][] vertices;
  public int nvert;
  public int surfaceID;
  public int[] edgeIDs;  // edge i joins vertex i and vertex i+1

  public Gon3D(double[][] v, int n) {
    vertices = v;
    nvert = n;
    edgeIDs = new int[n];
  }

  /** Marks every edge as a real edge. */
  public void setEdgeIDs() {
    for (int i = 0; i < nvert; i++) edgeIDs[i] = REAL_EDGE | i;
  }

  /** The polygon's unit normal (Newell's method), counter-clockwise vertices seen from its tip. */
  public double[] plane() {
    double[] n = new double[3];
    for (int i = 0; i < nvert; i++) {
      double[] a = vertices[i], b = vertices[(i + 1) % nvert];
      n[0] += (a[1] - b[1]) * (a[2] + b[2]);
      n[1] += (a[2] - b[2]) * (a[0] + b[0]);
      n[2] += (a[0] - b[0]) * (a[1] + b[1]);
    }
    double len = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
    for (int k = 0; k < 3; k++) n[k] /= len;
    return n;
  }

  public double[] point() { return vertices[0]; }

  public void sharePoints(PointManager pm) {
    for (int i = 0; i < nvert; i++) vertices[i] = pm.add(vertices[i]);
  }

  public int split(double[] norm, double dist, double tol, int id, PointManager pm, BSPobject[] pieces) {
    double[] s = new double[nvert];  // signed distances of the vertices from the plane
    boolean neg = false, pos = false;
    for (int i = 0; i < nvert; i++) {
      for (int k = 0; k < norm.length; k++) s[i] += norm[k] * vertices[i][k];
      s[i] -= dist;
      neg |= s[i] < -tol;
      pos |= s[i] > tol;
    }
    if (!neg || !pos) return neg ? -1 : pos ? 1 : 0;
    pieces[0] = piece(s, -1, tol, id, pm);
    pieces[1] = piece(s, 1, tol, id, pm);
    return 2;
  }

  // The part on side sg (-1 or 1) of the plane; vertices within tol of it go to both parts.
  private Gon3D piece(double[] s, int sg, double tol, int id, PointManager pm) {
    double[][] pv = new double[nvert + 1][];
    int[] pe = new int[nvert + 1];
    int np = 0;
    for (int i = 0; i < nvert; i++) {
      int j = (i + 1) % nvert;
      double si = sg * s[i], sj = sg * s[j];
      if (si >= -tol) {
        pv[np] = vertices[i];
        // An edge that leaves this side from a vertex in the plane is replaced by the cut.
        pe[np++] = sj < -tol && si <= tol ? id : edgeIDs[i];
        if (sj < -tol && si > tol) {
          pv[np] = cut(i, j, s, pm);
          pe[np++] = id;
        }
      } else if (sj > tol) {
        pv[np] = cut(i, j, s, pm);
        pe[np++] = edgeIDs[i];
      }
    }
    Gon3D g = new Gon3D(pv, np);
    g.surfaceID = surfaceID;
    g.edgeIDs = pe;
    return g;
  }

  // Where edge i-j crosses the plane, as the point manager's point.
  private double[] cut(int i, int j, double[] s, PointManager pm) {
    double t = s[i] / (s[i] - s[j]);
    double[] a = vertices[i], b = vertices[j], p = new double[a.length];
    for (int k = 0; k < a.length; k++) p[k] = a[k] + t * (b[k] - a[k]);
    return pm.add(p);
  }
}
