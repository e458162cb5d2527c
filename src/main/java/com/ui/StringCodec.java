/*
 * Wraps Base64Coder and BlockCipher and swallows their exceptions: on failure each method hands
 * back its input unchanged, so a caller cannot tell a failed call from one that returned its
 * argument.
 */
package com.ui;

import com.badlogic.gdx.utils.Base64Coder;

public class StringCodec
{
	/** Encodes the given string with base64, returns given data if encoding fails. */
	public static String encodeBase64(String data)
	{
		try
		{
			// Null and empty strings are returned as they are, without calling the coder.
			if (data != null && !data.isEmpty())
			{
				data = Base64Coder.encodeString(data);
			}
		}
		catch(Exception e)
		{
			/* skip failed */
		}
		
		return data;
	}

	/**
	 * Decodes data if it is base64-encoded, returns given data if failed to decode the input.
	 */
	public static String decodeBase64(String data)
	{
		try
		{
			if (data != null && !data.isEmpty())
			{
				data = Base64Coder.decodeString(data);
			}
		}
		catch (Exception e)
		{
			/* skip failed */
		}
		
		return data;
	}

	/**
	 * Encrypts the UTF-8 bytes with a fixed key and returns them base64-encoded, returns given data on failure.
	 */
	public static String encrypt(String data)
	{
		try
		{
			// decrypt must use this same fixed key array; a null data throws at getBytes, is
			// caught, and null comes back.
			char[] enc = Base64Coder.encode(BlockCipher.encrypt(data.getBytes("UTF-8"), new int[] { 0x01234567, 0x89abcdef, 0xfedcba98, 0x76543210 }));
			return new String(enc);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return data;
		}
	}

	public static String decrypt(String data)
	{
		try
		{
			// Decodes the Base64 text first, deciphers with the key array that encrypt uses, and
			// reads the bytes as UTF-8.
			byte[] dec = BlockCipher.decrypt(Base64Coder.decode(data), new int[] { 0x01234567, 0x89abcdef, 0xfedcba98, 0x76543210 });
			return new String(dec, "UTF-8");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return data;
		}
	}
}
