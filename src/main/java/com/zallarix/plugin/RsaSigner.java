/*
 * Produces a Base64 SHA1-with-RSA signature of a string's UTF-8 bytes, taking the private key as
 * Base64 text.
 */
package com.zallarix.plugin;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import com.evtevel.extend.Base64;

public class RsaSigner {

	/**
	 * RSA签名
	 * 
	 * @param content
	 *            待签名的内容
	 * @param privateKey
	 *            商户私钥
	 * @return 签名结果，失败时返回null
	 */
	public static String sign(String content, String privateKey) {
		String charset = "UTF-8";
		try {
			// The decoded key must be a PKCS#8 encoding; KeyFactory rejects other formats with an
			// exception, which the catch below handles.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature
					.getInstance("SHA1WithRSA");

			signature.initSign(priKey);
			signature.update(content.getBytes(charset));

			byte[] signed = signature.sign();

			return Base64.encode(signed);
		} catch (Exception e) {
			// Any failure is only printed, for example a key that doesn't decode or parse, and the
			// method then falls through to the null return.
			e.printStackTrace();
		}

		return null;
	}

}
