/*
 * Holds a public key/value string pair that sorts by key, placing pairs whose key is null or empty
 * after all others.
 */
package com.zendezo.slideit.dataobject;

import android.text.TextUtils;

public class KeyValuePair implements Comparable {
	public String key;
	public String value;

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public int compareKey(KeyValuePair a) {
		if (a != null) {
			if (TextUtils.isEmpty(key)) {
				return TextUtils.isEmpty(a.key) ? 0 : 1;	// Empty string last
			} else if (TextUtils.isEmpty(a.key)) {
				return -1;	// Non-empty string comes before empty string
			} else {
				return key.compareTo(a.key);	// Normal key compare
			}
		} else {
			// A null argument sorts after this pair.
			return -1;
		}
	}

	@Override
	public int compareTo(Object another) {
		return compareKey((KeyValuePair)another);
	}
}
