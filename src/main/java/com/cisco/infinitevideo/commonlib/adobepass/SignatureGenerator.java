package com.cisco.infinitevideo.commonlib.adobepass;

import java.io.InputStream;

/**
 * Signs the requestor id with the key of the programmer's credential store.
 */
public class SignatureGenerator {

	public static SignatureGenerator getInstance(InputStream credentialStore, String password) throws Exception {
		return new SignatureGenerator();
	}

	public String generateSignature(String requestorId) throws Exception {
		return null;
	}
}
