package egan.geometry;

import egan.util.Utils;

/**
 * A regular polyhedron centred on the origin, with unit-length vertices.
 */

public class Polyhedron {
  public double[][] vertices;
  public int NV, NE, NF;
  public int[][] edge_vertices;
  public double[][] faces;  // unit outward normal of each face
  int[][] face_vertices;  // counter-clockwise seen from outside

  /** Only the icosahedron, 4, is built here. */
  public static Polyhedron regularPolyhedron(int n) {
    if (n != 4) throw new IllegalArgumentException("only the icosahedron (4) is built");
    Polyhedron p = new Polyhedron();
    double g = (1 + Math.sqrt(5)) / 2, r = Math.sqrt(1 + g * g);
    int nv = p.NV = 12;
    double[][] v = p.vertices = new double[nv][3];
    // (0, ±1, ±g) and its cyclic permutations, scaled to unit length
    for (int i = 0; i < nv; i++) {
      int c = i / 4;
      v[i][(c + 1) % 3] = ((i & 1) == 0 ? 1 : -1) / r;
      v[i][(c + 2) % 3] = ((i & 2) == 0 ? g : -g) / r;
    }
    // neighbours are 2/r apart, the shortest distance between vertices
    boolean[][] adj = new boolean[nv][nv];
    p.edge_vertices = new int[30][];
    for (int i = 0; i < nv; i++)
      for (int j = i + 1; j < nv; j++) {
        double d2 = 0;
        for (int k = 0; k < 3; k++) d2 += (v[i][k] - v[j][k]) * (v[i][k] - v[j][k]);
        if (Math.abs(d2 - 4 / (r * r)) < 1e-9) {
          adj[i][j] = adj[j][i] = true;
          p.edge_vertices[p.NE++] = new int[] { i, j };
        }
      }
    // each face is three mutually adjacent vertices
    p.face_vertices = new int[20][];
    p.faces = new double[20][];
    for (int i = 0; i < nv; i++)
      for (int j = i + 1; j < nv; j++)
        for (int k = j + 1; k < nv; k++)
          if (adj[i][j] && adj[j][k] && adj[i][k]) {
            p.face_vertices[p.NF] = new int[] { i, j, k };
            double[] nrm = p.faceToGon3D(p.NF).plane();
            if (nrm[0] * v[i][0] + nrm[1] * v[i][1] + nrm[2] * v[i][2] < 0) {  // seen from inside: turn it
              p.face_vertices[p.NF] = new int[] { i, k, j };
              for (int l = 0; l < 3; l++) nrm[l] = -nrm[l];
            }
            p.faces[p.NF++] = nrm;
          }
    return p;
  }

  /** Face jf as a polygon on the polyhedron's own vertex arrays, so that it turns with them. */
  public Gon3D faceToGon3D(int jf) {
    int[] fv = face_vertices[jf];
    double[][] v = new double[fv.length][];
    for (int i = 0; i < fv.length; i++) v[i] = vertices[fv[i]];
    return new Gon3D(v, fv.length);
  }

  /** The vertices become s·m·v and the face normals m·n, in place. */
  public void transform(double[][] m, double s) {
    for (double[] v : vertices) {
      Utils.transform(m, v);
      for (int k = 0; k < 3; k++) v[k] *= s;
    }
    for (double[] n : faces) Utils.transform(m, n);
  }
}
