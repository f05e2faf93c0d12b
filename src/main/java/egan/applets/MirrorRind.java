/*
 * Renders one to three nested spheres, each shown only where a slowly rotating blend of two
 * randomly rotated spherical harmonics passes a threshold. The work is done at twice the output
 * resolution, then averaged down. Frame 0 chooses the shells, the harmonics and a tile pattern,
 * and caches the harmonic values; later frames only blend the cached values and redraw.
 */
package egan.applets;

import egan.graphics.GraphicsUtils;
import egan.maths.SphericalHarmonic;
import egan.util.Utils;

import java.awt.Graphics;

/**
 * Nested shells cut out by thresholded spherical harmonics, with a tiled
 * background drawn through the far side of each shell.
 */

public class MirrorRind extends A2 {
  private static final long serialVersionUID = 1L;
  int nOS = 2; // oversampling factor for anti-aliasing
  int nOS2 = nOS * nOS;
  final byte transp = -40; // transparent byte value
  int nshells; double[][][] axes; SphericalHarmonic[] sph;
  /**
   * Indexed [harmonic][side][pixel in a span × span square]; harmonics shell and shell + nshells
   * belong to the same sphere.
   */
  short[][][] shellData; 
  
  // short values of harmonics in range [-511,511] :(max/min = +/- 1) for shells OUTER to INNER
  
  byte[] tilePix, bpix;
  public boolean drawFrame(Graphics g, int w, int h, int posX, int posY, int frame,   boolean animate, boolean topBottom, int lineWidth, int vertical) {
    if (animate) {
      int wOS = nOS * w, hOS = nOS * h;
      int ci = 0; int w2= wOS/2, h2 = hOS/2;
      double cosA = Math.cos(frameHA * frame), sinA = Math.sin(frameHA * frame);
      double[] coords = new double[6]; double hm=0,x=0,y=0,z=0;
      int sc = nOS * (w/ 200) * 72, tW = 4 * sc, tH = 3 * sc;
      boolean init = frame == 0;
      if (init) {
        nshells = 1 + (int) (3 * Math.random());
        int ns2 = 2 * nshells;
        axes = new double[ns2][3][3];
        sph = new SphericalHarmonic[ns2];
        shellData = new short[ns2][2][];
        bpix = new byte[wOS * hOS];
        tilePix = new byte[tW * tH];
        int[] tileIdx = new int[3];
        // zmod is a large multiple of ystep, added so that every operand of / and % stays
        // non-negative and truncating division acts as floor division.
        int iy,iy2,ix, xstep = tW / 24, ystep = 2 * xstep, i, j, ii,jj,k,ll,ia,zmod = 9 * ystep * 1000;
        for (ix=0; ix < tW; ix++) {
          ii = zmod + ix / xstep;
          tileIdx[0] = ii;
          for (iy=0;iy < tH; iy++) {
            iy2 = 2 * iy;
            jj = zmod + (zmod + iy2 - ix) / ystep;
            ll = zmod + (zmod - iy2 - ix - 1) / ystep;
            tileIdx[1] = jj; tileIdx[2] = ll;
            for (i=0;i < 3; i++) { j = (i + 1) % 3;
              if ((zmod + tileIdx[i] / 6 - tileIdx[j] / 6) % 3 == 1) {
                if ((zmod + tileIdx[i] / 2 - tileIdx[j] / 2) % 3 == 0 && (tileIdx[i] / 2 %3) == 1) {
                  k = (i + 2) % 3;
                  if ((zmod + tileIdx[i] - tileIdx[j]) % 3 == 1 + (tileIdx[i % 2] / 6) % 2) ci = 0; // different colour strip
                  else if ((zmod + tileIdx[j]/2 - tileIdx[k]/2)%3 == 1) ci = 2 * k + 1;
                  else ci = 2 * j + 1;
                } else ci = 2 * i + 1;
                break;
              }
            }
            tilePix[iy * tW + ix] = (byte) ci;
          }
        }
        for (ia = 0; ia < ns2; ia++) {
          int l = 1 + (int) (10 * Math.random());
          int m = (int) ((l + 1) * Math.random());
          sph[ia] = new SphericalHarmonic(l,m,1);
          Utils.setRotation(axes[ia], 2 * Math.PI * Math.random(), Utils.randomUnitVec(null,false), 1);
        }
      }
      // Scrolls the tile by tH / nframes rows per frame.
      int frameOffset = tH / nframes * frame;
      int npix = w * h, px = 0;
      int[] fPix = new int[npix];
      int l,i,j,k,ii,jj,ia,  grey,alpha;
      for (i=0; i < wOS*hOS; i++) bpix[i] = transp;
      final int ns = nshells;
      double srad,sx,sy,sy2,r2,bgDist,dx,dist,dist2,dist4, twoDist,rmax,rmax2;
      double pa = 0, upix, upix0 = 0; int span, span2; double ssign, pfac, dd;
      // Side 0 takes the + root and visits shells from outer to inner; side 1 takes the − root and
      // visits them from inner to outer. A later write to a pixel replaces an earlier one.
      for (int side=0; side < 2; side++) { ssign = 1 - 2*side;
        for (int ishell=0;ishell < ns;ishell++) { int shell = side == 0 ? ishell : ns - 1 - ishell;
          // rmax2 is where the root's discriminant vanishes, which is the silhouette; for example,
          // with one shell, dist = 4 and rmax = √(16/15) ≈ 1.033.
          srad = (double)(ns - shell)/ ns; dist = 4 / srad; dist2 = dist * dist; dist4 = dist2 * dist2; twoDist = 2 * dist;
          rmax2 = dist2 / (dist2 - 1); rmax = Math.sqrt(rmax2); bgDist = 200/ srad;
          if (shell == 0) upix0 = rmax / ((h2-.5));
          upix = upix0 / srad; span2 = (int) (1.499999 + rmax / upix); span = 2 * span2;
          if (init) {
            shellData[shell][side] = new short[span * span];
            shellData[shell + ns][side] = new short[span * span];
          }
          short[] X1 = shellData[shell][side];
          short[] X2 = shellData[shell + ns][side];
          pa = upix * (.5 -span2); int io = w2 - span2, jo = h2 - span2;
          for (j=0; j < span; j++) { sy = pa + upix * j; sy2 = sy * sy;
            k = wOS *(jo + j) + io;
            for (i=0; i < span; i++) { sx = pa + upix * i;
              if ((r2 = sx * sx + sy2) <= rmax2) { l = k + i;
                int n0 = j * span + i;
                if (init || side == 1) {
                  // Solves r2(1 + z/dist)² + z² = 1, which places the point on the unit sphere
                  // seen in perspective from distance dist.
                  z = (-dist * r2 + ssign * Math.sqrt(dist4 * (1 - r2) + dist2 * r2))/ (dist2 + r2);
                  pfac = (1 + z/dist); // back to unprimed coords from conformal sphere
                  x = pfac * sx; y = pfac * sy;
                  if (init) { coords[3] = x; coords[4] = y; coords[5] = z;
                    for (int ja= 0; ja < 2; ja++) { ia = ja * ns + shell;
                      double[][] axesia = axes[ia];
                      // Rotates the point in coords 3 to 5 by this harmonic's matrix into coords 0
                      // to 2.
                      for (int l2 =0; l2 < 3; l2++) { double[] axesial = axesia[l2]; coords[l2]  = 0;
                        for (int k2 = 0;k2 < 3 ; k2++) coords[l2] += coords[3 + k2] * axesial[k2];
                      }
                      hm = sph[ia].value(coords[0], coords[1], coords[2]);
                      shellData[ia][side][n0] = (short) (511 * hm);
                    }
                  }
                }
                // Keeps the pixel where the blend exceeds 120.8 on the ±511 scale; other pixels
                // stay transparent.
                if (Math.abs(cosA * X1[n0] + sinA * X2[n0]) > 120.8) {
                  if (side == 0) bpix[l] = 4;
                  else {
                    dd = dist/(1 + twoDist * z);
                    dx = srad*(bgDist+dd)/(dd-z); // scale for projecting onto the background tiling
                    bpix[l] = dx > 0 ? tilePix[(Math.abs((int) (y*dx+135791))+frameOffset)%tH * tW + (Math.abs((int)(x*dx+135791)))%tW ] : 0;
                  }
                }
              }
            }
          }
        }
      }
      // smooth and convert bytes to output array (transparent where nothing was drawn)
      for (j= 0; j < h; j++) {
        for (i = 0; i < w; i++) { grey = alpha = 0;
          for (ii= 0; ii < nOS; ii++) {
            for (jj= 0; jj < nOS; jj++) {
              // Example: two of four subsamples at index 4 give grey 8 × 51 / 4 = 102 and alpha
              // 127.
              if ((ia = bpix[i * nOS + (j * nOS + jj) * wOS + ii]) != transp) { grey += ia; alpha += 255;}
            }
          }
          grey = (grey * 51) / (nOS2); alpha /= nOS2;
          fPix[px++] = alpha << 24 | grey << 16 | grey << 8 | grey;
        }
      }
      GraphicsUtils.drawPixDCM(this, g, fPix, w, h, w, 0,0);
    } else {
      // Releases the large caches when not animating.
      shellData = null; tilePix = null;
    }
    return animate;
  }
}
