package egan.geometry;

import java.util.Vector;

/**
 * A binary space partition of planar objects, for drawing them in painter's order.
 */

public class BSP {
  public double[] svec;  // normal of this node's plane: the caller's own array
  public BSP[] npBSP = new BSP[2];  // subtrees on the negative and the positive side of the plane
  public Vector<BSPobject> contents = new Vector<BSPobject>();  // the objects in the plane
  int dim, id;
  double dist, tol;  // the plane is svec·p = dist
  PointManager pm;

  /** A node whose plane has normal svec and passes through obj. */
  public BSP(int dim, double[] svec, int id, double tol, PointManager pm, BSPobject obj) {
    this.dim = dim;
    this.svec = svec;
    this.id = id;
    this.tol = tol;
    this.pm = pm;
    obj.sharePoints(pm);
    double[] p = obj.point();
    for (int k = 0; k < dim; k++) dist += svec[k] * p[k];
    contents.add(obj);
  }

  /**
   * Adds obj, which lies in the plane with normal norm: it, or each piece of it, makes a new node
   * with (norm, id) where it finds an empty slot. With newPoints, obj's points still have to be
   * taken into the point manager.
   */
  public void add(BSPobject obj, double[] norm, int id, boolean newPoints) {
    if (newPoints) obj.sharePoints(pm);
    BSPobject[] pieces = new BSPobject[2];
    int side = obj.split(svec, dist, tol, this.id, pm, pieces);
    if (side == 0) contents.add(obj);
    else if (side == 2) {
      addTo(0, pieces[0], norm, id);
      addTo(1, pieces[1], norm, id);
    } else addTo((side + 1) / 2, obj, norm, id);
  }

  private void addTo(int i, BSPobject obj, double[] norm, int id) {
    if (npBSP[i] == null) npBSP[i] = new BSP(dim, norm, id, tol, pm, obj);
    else npBSP[i].add(obj, norm, id, false);
  }
}
