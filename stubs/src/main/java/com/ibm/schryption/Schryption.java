// Stands in for the password encryption library (com.ibm.schryption): AES/ECB/PKCS5Padding, key = first 16 bytes of SHA-256(key), Base64 text.
package com.ibm.schryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts texts encrypted with AES-128/ECB/PKCS5 under the first 16 bytes of SHA-256 of the key
 * (UTF-8) and Base64 encoded, e.g.
 * <code>printf %s 'secret' | openssl enc -aes-128-ecb -nosalt -K "$(printf %s KEY | sha256sum | cut -c1-32)" -base64 -A</code>.
 */
public class Schryption
{
    private final SecretKeySpec key;

    public Schryption(String key) throws SchryptionException
    {
        if (key == null)
            throw new SchryptionException("No key", null);
        try
        {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        }
        catch (GeneralSecurityException ex)
        {
            throw new SchryptionException("Cannot set up the key: " + ex.getMessage(), ex);
        }
    }

    /** @return the clear text (UTF-8) of a Base64 text encrypted under this key */
    public String deschrypt(String encrypted) throws SchryptionException
    {
        try
        {
            byte[] bytes = encrypted == null ? new byte[0] : Base64.getDecoder().decode(encrypted.trim());
            if (bytes.length == 0)
                throw new SchryptionException("No text to decrypt", null);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException ex)
        {
            throw new SchryptionException("Cannot decrypt the text: " + ex.getMessage(), ex);
        }
    }
}
