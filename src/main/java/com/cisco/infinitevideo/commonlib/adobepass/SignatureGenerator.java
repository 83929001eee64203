package com.cisco.infinitevideo.commonlib.adobepass;

import android.util.Base64;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;

/**
 * Signs the requestor id with the private key of the programmer's credential store (a PKCS#12
 * key store): SHA-256 with RSA, Base64 encoded.
 */
public class SignatureGenerator {

	private final PrivateKey mKey;

	private SignatureGenerator(PrivateKey key) {
		mKey = key;
	}

	/**
	 * Reads the first private key of the store and closes the stream.
	 */
	public static SignatureGenerator getInstance(InputStream credentialStore, String password) throws Exception {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(credentialStore, password.toCharArray());
			for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				if (store.isKeyEntry(alias)) {
					return new SignatureGenerator((PrivateKey) store.getKey(alias, password.toCharArray()));
				}
			}
			throw new IllegalArgumentException("No key in the credential store");
		} finally {
			credentialStore.close();
		}
	}

	public String generateSignature(String requestorId) throws Exception {
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(mKey);
		signature.update(requestorId.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
