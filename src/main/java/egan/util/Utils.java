package egan.util;

/**
 * Small vector and matrix helpers shared by the applets.
 */

public class Utils {
  /**
   * m becomes s times the rotation by angle (radians) about the unit vector axis.
   */
  public static void setRotation(double[][] m, double angle, double[] axis, double s) {
    double c = Math.cos(angle), sn = Math.sin(angle), t = 1 - c;
    double x = axis[0], y = axis[1], z = axis[2];
    m[0][0] = s * (t * x * x + c);     m[0][1] = s * (t * x * y - sn * z); m[0][2] = s * (t * x * z + sn * y);
    m[1][0] = s * (t * x * y + sn * z); m[1][1] = s * (t * y * y + c);     m[1][2] = s * (t * y * z - sn * x);
    m[2][0] = s * (t * x * z - sn * y); m[2][1] = s * (t * y * z + sn * x); m[2][2] = s * (t * z * z + c);
  }

  /**
   * A random unit 3-vector, uniform on the sphere, written into v (a new array when v is null).
   * With towardViewer its z is not above 0: a light along it comes from the viewer's side.
   */
  public static double[] randomUnitVec(double[] v, boolean towardViewer) {
    if (v == null) v = new double[3];
    double z = 2 * Math.random() - 1, phi = 2 * Math.PI * Math.random(), r = Math.sqrt(1 - z * z);
    v[0] = r * Math.cos(phi);
    v[1] = r * Math.sin(phi);
    v[2] = towardViewer ? -Math.abs(z) : z;
    return v;
  }

  /**
   * v becomes m·v, in place.
   */
  public static void transform(double[][] m, double[] v) {
    int n = v.length;
    double[] mv = new double[n];
    for (int i = 0; i < n; i++)
      for (int j = 0; j < n; j++) mv[i] += m[i][j] * v[j];
    System.arraycopy(mv, 0, v, 0, n);
  }
}
