package com.meldetro.rocketgame2000;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The preference encryption behind GameSettings: under the encrypted scheme a key name is a keyed
 * hash of its plain name, and a string value is AES encrypted with a key made from the secret.
 * The legacy scheme stored under the plain names.
 */
public class EncryptedTextStore implements TextStore
{
	private byte[] secretBytes = new byte[0];
	private boolean encryptValues = true;
	private final SecureRandom random = new SecureRandom();

	@Override
	public void setSecret(String secret, boolean encrypt)
	{
		secretBytes = secret.getBytes(StandardCharsets.UTF_8);
		encryptValues = encrypt;
	}

	// the player id: a keyed hash of the device's name, "error" when it cannot be made
	@Override
	public String encode(String playerName, String secret)
	{
		try
		{
			return hex(hmac(secret.getBytes(StandardCharsets.UTF_8), playerName));
		}
		catch (GeneralSecurityException e)
		{
			return "error";
		}
	}

	@Override
	public String toEncryptedKey(String key)
	{
		try
		{
			return "k" + hex(hmac(secretBytes, key)).substring(0, 32);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toLegacyKey(String key)
	{
		return key;
	}

	@Override
	public String encrypt(String value)
	{
		if (!encryptValues) return value;
		try
		{
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey(), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] all = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
			return Base64.getEncoder().encodeToString(all);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// "" when the value is not one that encrypt made with this secret
	@Override
	public String decrypt(String value)
	{
		if (!encryptValues) return value;
		try
		{
			byte[] all = Base64.getDecoder().decode(value);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, aesKey(), new IvParameterSpec(all, 0, 16));
			return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			return "";
		}
	}

	private SecretKeySpec aesKey() throws GeneralSecurityException
	{
		return new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secretBytes), 16), "AES");
	}

	private static byte[] hmac(byte[] key, String text) throws GeneralSecurityException
	{
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes)
	{
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) text.append(String.format("%02x", b));
		return text.toString();
	}
}
