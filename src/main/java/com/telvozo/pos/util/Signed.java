package com.telvozo.pos.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * A record signed in a chain: its signature is the hash of its fingerprint together with the signature of the
 * record before it, so that changing or taking out a record breaks the signatures that follow.
 */
public abstract class Signed {

    public abstract String getSignature();

    /** The fingerprint of the record (its amounts, date and id), without the previous signature. */
    public abstract String getEmprinteWithoutPreviousSignature();

    /** The table and id of the record, for the messages about it. */
    public abstract String getIdAndTable();

    /**
     * The signature of the record chained to the previous record's signature (null for the first record):
     * SHA-256 of "fingerprint,O,previous" (or "fingerprint,N"), in Base64.
     */
    public String computeSignature(String previousSignature) {
        String chained = getEmprinteWithoutPreviousSignature() + ","
                + (previousSignature == null ? "N" : "O," + previousSignature);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(chained.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Cannot sign " + getIdAndTable(), e);
        }
    }
}
