/*
 * Encrypts strings with DES into uppercase hex and turns that hex back into the plain string. The
 * key is built from the bytes of the password, so decrypt must get the same password, and input
 * produced by encrypt, to recover the text.
 */
package com.evtevel.extend;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
	public static String encrypt(String data, String password)
			throws InvalidKeyException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = null;

		StringBuffer encodedBuffed = new StringBuffer();
		// DESKeySpec reads the first 8 bytes of the password; a password shorter than 8 bytes
		// throws InvalidKeyException.
		DESKeySpec desKey = new DESKeySpec(password.getBytes());
		SecretKeyFactory factory = null;
		try {
			factory = SecretKeyFactory.getInstance("DES");
			// Both methods request the same transformation string, so encrypt and decrypt use the
			// same mode and padding.
			cipher = Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(desKey));
		// The text is encoded with the platform default charset, and decrypt decodes with the same
		// default.
		byte[] encodedByte = cipher.doFinal(data.getBytes());

		for (int i = 0; i < encodedByte.length; i++) {
			StringBuffer tmpStr = new StringBuffer();
			tmpStr.append(Integer.toHexString(0xFF & encodedByte[i]));

			String tmp = tmpStr.toString();
			// A single hex digit is zero-padded so that every byte takes two characters. For
			// example, byte 0x0A gives "a", then "0a", then "0A" after uppercasing. The output is
			// therefore twice the ciphertext length.
			if (tmp.length() == 1)
				encodedBuffed.append("0" + tmp);
			else
				encodedBuffed.append(tmp);
		}

		return encodedBuffed.toString().toUpperCase();
	}

	public static String decrypt(String data, String password)
			throws InvalidKeyException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = null;

		DESKeySpec desKey = new DESKeySpec(password.getBytes());
		SecretKeyFactory factory = null;
		try {
			factory = SecretKeyFactory.getInstance("DES");
			cipher = Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(desKey));
		// Every two hex characters become one byte, for example "0A" gives 10. parseInt accepts
		// either case. With an odd length, the last substring(i, i+2) runs past the end and
		// throws.
		byte[] decodeBuff = new byte[data.length() / 2];

		for (int i = 0, len = data.length(); i < len; i += 2) {
			decodeBuff[i / 2] = (byte) Integer.parseInt(data.substring(i, i + 2), 16);
		}
		byte[] encodedByte = cipher.doFinal(decodeBuff);

		return new String(encodedByte);
	}
}
