package com.google.zxing.maxicode.decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

/**
 * The main class which implements MaxiCode decoding -- as opposed to locating and extracting
 * the MaxiCode from an image.
 */
public final class Decoder {

  private final ReedSolomonDecoder rsDecoder;

  public Decoder() {
    rsDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
  }

  /**
   * <p>Decodes a MaxiCode represented as a {@link BitMatrix}.</p>
   *
   * <p>The primary codewords (10 data and 10 error correction bytes) are corrected first. The low
   * four bits of the first codeword give the mode: modes 2 to 4 carry 84 data and 40 error
   * correction secondary codewords, mode 5 carries 68 data and 56 error correction ones. Any
   * other mode is rejected.</p>
   */
  public DecoderResult decode(BitMatrix bits, Map<DecodeHintType,?> hints)
      throws ChecksumException, FormatException {
    byte[] codewords = new BitMatrixParser(bits).readCodewords();
    // The primary block of 10 data and 10 error correction codewords is corrected first, because
    // the mode is then read from codewords[0].
    correctErrors(codewords, 0, 10, 10, 0);

    int mode = codewords[0] & 0x0F;
    byte[] datawords;
    switch (mode) {
      case 2:
      case 3:
      case 4:
    	  // Secondary codewords from index 20 are interleaved. Even and odd positions are
    	  // corrected as two separate blocks, each holding half the data and error correction
    	  // codewords.
    	  correctErrors(codewords, 20, 84, 40, 1);
    	  correctErrors(codewords, 20, 84, 40, 2);
    	  // 94 = 10 primary data + 84 secondary data. In mode 5, 78 = 10 + 68.
    	  datawords = new byte[94];
      break;
      case 5:
    	  correctErrors(codewords, 20, 68, 56, 1);
    	  correctErrors(codewords, 20, 68, 56, 2);
    	  datawords = new byte[78];
      break;
      default:
      throw FormatException.getFormatInstance();
    }
    System.arraycopy(codewords, 0, datawords, 0, 10);
    // Skips the primary error correction codewords at indexes 10 to 19.
    System.arraycopy(codewords, 20, datawords, 10, datawords.length-10);
    
    return DecodedBitStreamParser.decode(datawords, mode);
  }

  /**
   * Performs Reed-Solomon error correction in place on the codewords that begin at start.
   * mode = 0: correct all codewords,
   * mode = 1: correct the even-indexed codewords, mode = 2: correct the odd-indexed codewords.
   */
  private void correctErrors(byte[] codewordBytes, int start, int dataCodewords, 
		  int ecCodewords, int mode) throws ChecksumException {
	  int codewordsCount = dataCodewords + ecCodewords;
      // For interleaved modes each block is half the count, for example (84 + 40) / 2 = 62.
      int codewords = codewordsCount / ((mode ==0)? 1 : 2);
      int[] codewordsInts = new int[codewords];

      for(int i=0; i<codewordsCount; i++) {
    	  // Mode 1 keeps the even i, mode 2 keeps the odd i.
    	  if(mode !=0 && i%2 != (mode-1)) {
    		  continue;
    	  }
    	  //every byte make it to int
    	  codewordsInts[i/((mode ==0)? 1 : 2)] = codewordBytes[i+start] & 0xff;
      }
      try {
          rsDecoder.decode(codewordsInts, ecCodewords/((mode ==0)? 1 : 2));
        } catch (ReedSolomonException rse) {
          throw ChecksumException.getChecksumInstance();
        }
      //convert int to byte
      for(int i=0; i<dataCodewords; i++) {
      if(mode !=0 && i%2 != (mode-1)) {
        continue;
      }
      codewordBytes[i+start] = (byte) codewordsInts[i/((mode ==0)? 1 : 2)];
      }
  }

}
