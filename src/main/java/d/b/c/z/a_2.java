package d.b.c.z;

import d.b.c.d_2;
import d.b.c.e_2;
import d.b.c.h;
import d.b.c.m;
import d.b.c.o;
import d.b.c.q;
import d.b.c.r;
import d.b.c.s;
import d.b.c.x.b_2;
import barcode.maxicode.decoder.c_2;

import java.util.Map;

/**
 * This implementation can decode a MaxiCode from a pure barcode image.
 */
public final class a_2 implements o {

  private static final s[] b = new s[0];

  private final c_2 a = new c_2();

  /**
   * Samples one pixel at the centre of each module of a 30 x 33 grid fitted to the rectangle from
   * image.h(). A null rectangle ends the read with m.a().
   */
  private static b_2 c(b_2 image) throws m {
    int[] enclosingRectangle = image.h();
    if (enclosingRectangle == null) {
      throw m.a();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    // Now just read off the bits of the 30 x 33 module grid
    b_2 bits = new b_2(30, 33);
    for (int y = 0; y < 33; y++) {
      // Row centre. For example, top 0, height 66 and y 2 give iy = (132 + 33) / 33 = 5.
      int iy = top + (y * height + height / 2) / 33;
      for (int x = 0; x < 30; x++) {
        // odd rows are shifted by half a module
        int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
        if (image.f(ix, iy)) {
          bits.r(x, y);
        }
      }
    }
    return bits;
  }

  @Override
  public q a(d.b.c.c_2 image, Map<e_2,?> hints)
      throws d_2, h, m {

    // Only pure images are read. Null hints, or hints without PURE_BARCODE, throw m.a().
    if (hints == null || !hints.containsKey(e_2.PURE_BARCODE)) {
      throw m.a();
    }

    b_2 bits = c(image.a());
    d.b.c.x.e_2 decoderResult = a.b(bits, hints);
    q result = new q(decoderResult.h(), decoderResult.e(), b,
        d.b.c.a_2.MAXICODE);
    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.h(r.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void b() {
    // do nothing
  }

}
