package egan.maths;

/**
 * The real spherical harmonic of degree l and order m (0 <= m <= l), evaluated at a unit vector.
 * Mode 1, the only one here, is the Schmidt semi-normalisation, P_l^m(z)·cos(mφ), whose values lie in [-1, 1].
 */

public class SphericalHarmonic {
  int l, m;
  double norm;

  public SphericalHarmonic(int l, int m, int mode) {
    this.l = l;
    this.m = m;
    // Schmidt: sqrt(2 (l-m)!/(l+m)!) for m > 0, 1 for m = 0.
    double f = 1;
    for (int k = l - m + 1; k <= l + m; k++) f *= k;
    norm = m == 0 ? 1 : Math.sqrt(2 / f);
  }

  public double value(double x, double y, double z) {
    // P_l^m(z) = (1-z²)^(m/2)·q(z), and on the unit sphere (1-z²)^(m/2)·cos(mφ) = Re((x+iy)^m).
    double re = 1, im = 0;
    for (int k = 0; k < m; k++) {
      double t = re * x - im * y;
      im = re * y + im * x;
      re = t;
    }
    // q for degree m is (2m-1)!!; the recurrence raises the degree to l.
    double q0 = 1;
    for (int k = 1; k <= m; k++) q0 *= 2 * k - 1;
    double q1 = z * (2 * m + 1) * q0, q = l == m ? q0 : q1;
    for (int n = m + 2; n <= l; n++) {
      q = ((2 * n - 1) * z * q1 - (n + m - 1) * q0) / (n - m);
      q0 = q1;
      q1 = q;
    }
    return norm * q * re;
  }
}
