/*
 * Pairs a file name and list position with a string sort key; ordering compares sort keys only,
 * and a null or empty key on either side counts as equal.
 */
package com.zendezo.slideit.dataobject;

import android.text.TextUtils;

public class SortableFile implements Comparable {
	public int position = 0;
	public String fileName = "";
	public String sortKey = "";

	public SortableFile(int position, String fileName, String sortKey) {
		this.position = position;
		this.fileName = fileName;
		this.sortKey = sortKey;
	}

	public int compareSortKey(SortableFile a) {
		if (a != null) {
			if (TextUtils.isEmpty(sortKey) || TextUtils.isEmpty(a.sortKey)) {
				return 0;
			} else {
				return sortKey.compareTo(a.sortKey);	// Normal key compare
			}
		} else {
			// A null argument sorts before this file.
			return 1;
		}
	}

	/**
	 * Returns the stored name with a .dat suffix appended.
	 */
	public String getFileName() {
		return fileName + ".dat";
	}

	@Override
	public int compareTo(Object another) {
		return compareSortKey((SortableFile)another);
	}
}
