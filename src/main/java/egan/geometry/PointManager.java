package egan.geometry;

import egan.util.Utils;

import java.util.Vector;

/**
 * Keeps one copy of each distinct point (points within tol of each other are the same point), so
 * that the objects that share a point share one array and it is turned once.
 */

public class PointManager {
  int dim;
  double tol;
  Vector<double[]> points = new Vector<double[]>();

  public PointManager(int dim, double tol) {
    this.dim = dim;
    this.tol = tol;
  }

  /** The point held within tol of p, or a copy of p, held from now on. */
  public double[] add(double[] p) {
    for (double[] q : points) {
      double d2 = 0;
      for (int k = 0; k < dim; k++) d2 += (p[k] - q[k]) * (p[k] - q[k]);
      if (d2 <= tol * tol) return q;
    }
    double[] q = p.clone();
    points.add(q);
    return q;
  }

  /** Turns every point held, once, in place. */
  public void transform(double[][] m) {
    for (double[] q : points) Utils.transform(m, q);
  }
}
