package egan.geometry;

/**
 * What a BSP needs of the objects it holds.
 */

public interface BSPobject {
  /** A point of the object: the plane of the node that it starts passes through it. */
  double[] point();

  /** Takes the object's points into pm and puts pm's copies in their place. */
  void sharePoints(PointManager pm);

  /**
   * Where the object lies against the plane norm·p = dist: -1 wholly on its negative side, 1 on
   * its positive side, 0 in it, or 2 across it, when pieces gets the negative and the positive
   * part. The pieces' new edges along the plane get the edge ID id; the cut points come from pm.
   */
  int split(double[] norm, double dist, double tol, int id, PointManager pm, BSPobject[] pieces);
}
