/*
 * Interface of string operations on string IDs, plus a setter for a named boolean flag.
 */
package com.meldetro.rocketgame2000;

public interface TextStore
{
    abstract String encrypt(String textID);

    abstract String encode(String stringID, String randomizer);

    abstract void setSecret(String flagID, boolean flag);

    abstract String decrypt(String rawID);

    abstract String toEncryptedKey(String aliasID);

    abstract String toLegacyKey(String defaultID);
}
