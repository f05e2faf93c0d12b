/*
 * Checks mode-1 values against hand-worked ones, and their bound of 1 at random unit vectors for l
 * up to 10.
 */
package egan.maths;

import static org.junit.Assert.*;

import egan.util.Utils;

import org.junit.Test;

public class SphericalHarmonicTest {
  static double y(int l, int m, double x, double y, double z) { return new SphericalHarmonic(l, m, 1).value(x, y, z); }

  @Test
  public void knownSchmidtValues() {
    assertEquals(1, y(1, 0, 0, 0, 1), 1e-12);
    assertEquals(-0.125, y(2, 0, Math.sqrt(.75), 0, .5), 1e-12);  // (3z²-1)/2
    assertEquals(Math.sqrt(3) / 2, y(2, 2, 1, 0, 0), 1e-12);
    assertEquals(0, y(2, 2, Math.sqrt(.5), Math.sqrt(.5), 0), 1e-12);  // cos 2φ at 45°
    // Traced: re = x = 1, q goes from 1 and 0 to (0 - 3·1)/2 = -1.5, and norm is √(2/(3·4)) =
    // 1/√6.
    assertEquals(-1.5 / Math.sqrt(6), y(3, 1, 1, 0, 0), 1e-12);
    assertEquals(1.5 / Math.sqrt(6), y(3, 1, -1, 0, 0), 1e-12);
  }

  @Test
  public void valuesStayWithinOne() {
    double[] v = new double[3];
    for (int l = 1; l <= 10; l++)
      for (int m = 0; m <= l; m++) {
        SphericalHarmonic h = new SphericalHarmonic(l, m, 1);
        for (int i = 0; i < 2000; i++) {
          // randomUnitVec gives unit vectors, as value needs.
          Utils.randomUnitVec(v, false);
          assertTrue(l + " " + m, Math.abs(h.value(v[0], v[1], v[2])) <= 1 + 1e-9);
        }
      }
  }
}
