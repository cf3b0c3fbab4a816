/*
 * One static, stateless method signs text with an RSA private key, using java.security and
 * Android's Base64.
 */
package com.net.sordy.activity.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import android.util.Base64;

public class SignUtils {

	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHM = "SHA1withRSA";

	/**
	 * SHA1withRSA signature of the UTF-8 bytes of content, made with the PKCS#8 private key given
	 * in Base64 (line breaks allowed), as Base64 without line breaks. Null if the key or the
	 * signing fails.
	 */
	public static String sign(String content, String pkcs8Base64Key) {
		try {
			// Base64.DEFAULT decoding accepts the line breaks of a wrapped key. The decoded bytes
			// must be a PKCS#8 encoding, or generatePrivate throws.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
					Base64.decode(pkcs8Base64Key, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the whole signature on one line with no inserted breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
