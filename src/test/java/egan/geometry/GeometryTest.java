package egan.geometry;

import static org.junit.Assert.*;

import egan.util.Utils;

import org.junit.Test;

public class GeometryTest {
  static double dot(double[] a, double[] b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }

  @Test
  public void icosahedronIsRegularAndTurnsInPlace() {
    Polyhedron p = Polyhedron.regularPolyhedron(4);
    assertEquals(12, p.NV);
    assertEquals(30, p.NE);
    assertEquals(20, p.NF);
    for (double[] v : p.vertices) {
      assertEquals(1, dot(v, v), 1e-12);
      int opposite = 0;
      for (double[] u : p.vertices) if (Math.abs(dot(u, v) + 1) < 1e-9) opposite++;
      assertEquals(1, opposite);
    }
    double[] e0 = p.vertices[p.edge_vertices[0][0]], e1 = p.vertices[p.edge_vertices[0][1]];
    for (int[] e : p.edge_vertices) assertEquals(dot(e0, e1), dot(p.vertices[e[0]], p.vertices[e[1]]), 1e-12);
    double[][] m = new double[3][3];
    Utils.setRotation(m, 0.7, new double[] { 0, 0.6, 0.8 }, 1);
    Gon3D face = p.faceToGon3D(5);
    double[] v0 = face.vertices[0].clone();
    p.transform(m, 1);
    Utils.transform(m, v0);
    assertArrayEquals(v0, face.vertices[0], 1e-12);  // the face turned with the polyhedron
    for (int jf = 0; jf < p.NF; jf++) {
      Gon3D g = p.faceToGon3D(jf);
      assertArrayEquals(p.faces[jf], g.plane(), 1e-9);  // the outward unit normal
      assertTrue(dot(p.faces[jf], g.vertices[0]) > 0.7);
    }
  }

  static Gon3D square(double[]... v) {
    Gon3D g = new Gon3D(v, v.length);
    g.setEdgeIDs();
    return g;
  }

  @Test
  public void crossingObjectsAreCutIntoSharedPieces() {
    PointManager pm = new PointManager(3, 1e-4);
    double[] a = { -1, -1, 0 }, b = { 1, -1, 0 }, c = { 1, 1, 0 }, d = { -1, 1, 0 };
    Gon3D floor = square(a, b, c, d);
    floor.surfaceID = 0;
    double[] floorNorm = floor.plane();
    BSP bsp = new BSP(3, floorNorm, 7, 1e-4, pm, floor);
    assertSame(floorNorm, bsp.svec);
    // a wall across the floor, sharing its corner a
    Gon3D wall = square(new double[] { -1, -1, 0 }, new double[] { -1, -1, 1 }, new double[] { -1, 1, -1 }, new double[] { -1, 1, -2 });
    wall.surfaceID = 1;
    bsp.add(wall, wall.plane(), 8, true);
    Gon3D neg = (Gon3D) bsp.npBSP[0].contents.get(0), pos = (Gon3D) bsp.npBSP[1].contents.get(0);
    assertEquals(1, neg.surfaceID);
    // neg is the corner a, the cut point (-1,0,0) and the wall's two low corners; pos a triangle
    assertEquals(4, neg.nvert);
    assertEquals(3, pos.nvert);
    assertArrayEquals(new double[] { -1, 0, 0 }, neg.vertices[1], 1e-12);
    for (int i = 0; i < 4; i++) assertTrue(neg.vertices[i][2] <= 0);
    for (int i = 0; i < 3; i++) assertTrue(pos.vertices[i][2] >= 0);
    // the new edge along the cut has the cutting node's ID, without the real-edge bit
    assertArrayEquals(new int[] { 7, Gon3D.REAL_EDGE | 1, Gon3D.REAL_EDGE | 2, Gon3D.REAL_EDGE | 3 }, java.util.Arrays.copyOf(neg.edgeIDs, 4));
    // shared corners and cut points are one array, the point manager's copy
    assertSame(floor.vertices[0], neg.vertices[0]);
    assertSame(neg.vertices[0], pos.vertices[0]);
    assertSame(neg.vertices[1], pos.vertices[2]);
    // one wholly on the negative side goes down to npBSP[0], and there sorts against its plane
    Gon3D low = square(new double[] { 0, 0, -3 }, new double[] { 0.1, 0, -3 }, new double[] { 0, 0.1, -3 });
    bsp.add(low, low.plane(), 9, true);
    BSP n0 = bsp.npBSP[0];
    int slot = dot(n0.svec, low.vertices[0]) > dot(n0.svec, n0.contents.get(0).point()) ? 1 : 0;
    assertSame(low, n0.npBSP[slot].contents.get(0));
    // so each point turns once, and the caller's own arrays not at all
    double[][] m = new double[3][3];
    Utils.setRotation(m, Math.PI / 2, new double[] { 0, 0, 1 }, 1);
    pm.transform(m);
    assertArrayEquals(new double[] { 1, -1, 0 }, floor.vertices[0], 1e-12);
    assertArrayEquals(new double[] { 0, -1, 0 }, neg.vertices[1], 1e-12);
    assertArrayEquals(new double[] { -1, -1, 0 }, a, 0);
  }
}
