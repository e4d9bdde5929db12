/*
 * Encrypts and decrypts note text with AES in CBC mode, using a 256-bit key made by hashing a
 * password with SHA-256 in deriveKey. encrypt turns the ciphertext into Base64 text, and decrypt
 * expects that same Base64 text with the same password and 16-byte IV. The IV is not part of the
 * output, so the caller must keep it and pass it back for decryption.
 */
package app.crypto;

import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    public CryptoHelper(){}

    public String decrypt(String input, String password, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec key = deriveKey(password);


        // PKCS5 padding fills the plaintext up to a multiple of 16 bytes, so 5 bytes of text
        // become one 16-byte block and 16 bytes become 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] decryptedBytes = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
        // A wrong password can pass the padding check; its bytes are then no UTF-8 text and fail
        // here, so the caller keeps the note as it was.
        try {
            // A strict decoder is used because it throws on malformed bytes, where new String
            // would put in replacement characters and return unreadable text.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(decryptedBytes)).toString();
        } catch (CharacterCodingException e) {
            throw new BadPaddingException("wrong password");
        }
    }


    public String encrypt(String input, String password, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec key = deriveKey(password);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encryptedBytes = cipher.doFinal(input.getBytes());
        Log.d("SecureText", "encryptionString: "+ Arrays.toString(encryptedBytes));

        // Base64.DEFAULT breaks long output into lines; decrypt decodes with the same flag, which
        // skips those line breaks.
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }

    public SecretKeySpec deriveKey(String password) throws NoSuchAlgorithmException {
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);

        MessageDigest mD = MessageDigest.getInstance("SHA-256");
        mD.update(passwordBytes, 0, passwordBytes.length);

        // The 32-byte digest gives an AES-256 key, and the same password always yields the same
        // key.
        return new SecretKeySpec(mD.digest(), "AES");

    }
}
