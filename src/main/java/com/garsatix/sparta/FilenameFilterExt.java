/*
 * Accepts file names whose last extension, prefixed with "%s*", equals the filter exactly.
 */
package com.garsatix.sparta;

import java.io.File;
import java.io.FilenameFilter;

class FilenameFilterExt implements FilenameFilter {
	String filter;
	FilenameFilterExt(String filter) {
		super();
		this.filter = filter;
	}

	public boolean accept(File dir, String name) {
		// Names whose only dot is the first character, such as ".png", never match.
		if (name.lastIndexOf('.') > 0) {
			int i = name.lastIndexOf('.');
			// Extract and check extension
			String suffix = name.substring(i);
			suffix = "%s*" + suffix;
			if (suffix.equals(filter)) {
				return true;
			}
		}
		return false;
	}
}
