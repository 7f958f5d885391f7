/*
 * Stand-in for the obfuscated class com.android.vending.licensing.g of the Android market licensing
 * library (the licence checker). Only the members the app calls. The market's licensing service is
 * not here, so every check is answered "not licensed": the answer is recorded in the policy t and
 * the callback's b() (don't allow) is called. The public keys given must be valid base64 X.509 RSA
 * keys, as for the real checker.
 */
package com.android.vending.licensing;

import android.content.Context;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class g {
	private t policy;

	public g(Context context, t policy, String encodedPublicKey, String encodedPublicKey2) {
		this.policy = policy;
		decode(encodedPublicKey);
		decode(encodedPublicKey2);
	}

	private static PublicKey decode(String encoded) {
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(encoded)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid public key", e);
		}
	}

	/** Checks the licence: the answer is always "not licensed". */
	public synchronized void a(k callback) {
		if (policy == null) {
			throw new IllegalStateException("checker destroyed");
		}
		policy.a(q.NOT_LICENSED, null);
		if (callback != null && callback != policy.listener) {
			callback.b();
		}
	}

	/** Destroys the checker; later checks fail. */
	public synchronized void a() {
		policy = null;
	}
}
