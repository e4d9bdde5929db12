/*
 * Builds a MaxiCode image in memory and checks that MaxiCodeReader reads it back. codewords()
 * makes the 144 mode-4 codewords with ZXing's own Reed-Solomon encoder. symbol() places their bits
 * by the decoder's private BITNR table, read by reflection, and draws each set bit as a dark
 * square on a staggered grid. The same image decodes with PURE_BARCODE and throws
 * NotFoundException with TRY_HARDER alone.
 */
package com.google.zxing.maxicode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

/** MaxiCodeReader reads a pure MaxiCode symbol and refuses hints without PURE_BARCODE. */
public class MaxiCodeReaderTest {

    private static final String TEXT = "HELLO MAXICODE 2024";
    /**
     * MODULE pixels per module and a white MARGIN around the grid make the image 30*6+20 = 200 by
     * 33*6+20 = 218 pixels.
     */
    private static final int MODULE = 6, MARGIN = 10;

    /** Mode 4 codewords: 10 primary data + 10 EC, then 84 secondary data + 40 EC, interleaved. */
    private static int[] codewords() {
        int[] data = new int[94];
        // The first codeword holds the mode, 4.
        data[0] = 4;
        for (int i = 1; i < data.length; i++) {
            // Code set A: A-Z are 1-26, space and digits keep their ASCII value; 33 pads.
            char c = i <= TEXT.length() ? TEXT.charAt(i - 1) : 0;
            // For example 'H' (72) becomes 8, while ' ' (32) and '2' (50) are below 'A' and pass
            // through unchanged; positions past the 19 text characters become 33.
            data[i] = c == 0 ? 33 : c >= 'A' ? c - 64 : c;
        }
        ReedSolomonEncoder rs = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        int[] cw = new int[144];
        int[] primary = new int[20];
        System.arraycopy(data, 0, primary, 0, 10);
        // encode fills the last 10 entries with error correction for the first 10, so cw[0..19] is
        // the whole primary block.
        rs.encode(primary, 10);
        System.arraycopy(primary, 0, cw, 0, 20);
        for (int half = 0; half < 2; half++) {
            int[] block = new int[62];
            // Even secondary positions form block 0 and odd ones form block 1, each with 42 data
            // codewords plus 20 EC. They are written back interleaved, so block 1's entry 61 lands
            // at cw[143].
            for (int i = 0; i < 42; i++) block[i] = data[10 + 2 * i + half];
            rs.encode(block, 20);
            for (int i = 0; i < 62; i++) cw[20 + 2 * i + half] = block[i];
        }
        return cw;
    }

    private static BinaryBitmap symbol() throws Exception {
        // Reads the decoder's own bit map, so every module is drawn where the decoder samples it.
        Field f = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser").getDeclaredField("BITNR");
        f.setAccessible(true);
        int[][] bitnr = (int[][]) f.get(null);
        int[] cw = codewords();
        int w = 30 * MODULE + 2 * MARGIN, h = 33 * MODULE + 2 * MARGIN;
        int[] pixels = new int[w * h];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                int bit = bitnr[y][x];
                // Negative entries hold no data. Otherwise bit/6 picks the codeword and 5 - bit%6
                // picks its bit, most significant first: bit 7 is cw[1]'s value-16 bit.
                if (bit < 0 || ((cw[bit / 6] >> (5 - bit % 6)) & 1) == 0) continue;
                // odd rows sit half a module to the right
                int left = MARGIN + x * MODULE + (y & 1) * MODULE / 2, top = MARGIN + y * MODULE;
                for (int py = top; py < top + MODULE; py++)
                    for (int px = left; px < left + MODULE; px++) pixels[py * w + px] = 0xFF000000;
            }
        }
        // corner pixels (never sampled) pin the enclosing rectangle to the 30 x 33 grid
        pixels[MARGIN * w + MARGIN] = 0xFF000000;
        // (189, 207) is the last pixel of the unstaggered grid: 10 + 180 - 1 across and 10 + 198 -
        // 1 down.
        pixels[(h - MARGIN - 1) * w + w - MARGIN - 1] = 0xFF000000;
        // HybridBinarizer turns the pure black and white pixels into the bit matrix the reader
        // samples.
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void decodesPureSymbol() throws Exception {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // PURE_BARCODE has the reader take the symbol straight from the image's dark extent.
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        Result result = new MaxiCodeReader().decode(symbol(), hints);
        assertEquals(TEXT, result.getText());
        assertEquals(BarcodeFormat.MAXICODE, result.getBarcodeFormat());
    }

    @Test(expected = NotFoundException.class)
    public void refusesWithoutPureBarcodeHint() throws Exception {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER alone, without PURE_BARCODE, must end in NotFoundException for the same image
        // the other test decodes.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        new MaxiCodeReader().decode(symbol(), hints);
    }
}
