// Stands in for the password encryption library's exception (com.ibm.schryption).
package com.ibm.schryption;

/** Thrown when a key cannot be set up or a text cannot be decrypted. */
public class SchryptionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SchryptionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
