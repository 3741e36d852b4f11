/*
 * Holds a three-part version as an unmodifiable list and compares versions part by part, starting
 * with the major part.
 */
package com.selvovo.connector.jama.repository;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class JamaVersion {
	private final List<Integer> versionNumbers;

	public static Optional<JamaVersion> parseFromString(String versionString) {
		String[] versionNumbers = versionString.split("\\.");

		// Validation runs before parsing, so only strings with exactly three integer parts produce
		// a version. Strings such as "8.56" or "8.x.1" give an empty Optional instead of throwing.
		return versionNumbersAreValid(versionNumbers) ? Optional
				.of(new JamaVersion(Integer.parseInt(versionNumbers[0]), Integer.parseInt(versionNumbers[1]),
						Integer.parseInt(versionNumbers[2])))
				: Optional.empty();
	}

	private static boolean versionNumbersAreValid(String[] versionNumbers) {
		if (versionNumbers.length != 3) {
			return false;
		}

		for (String versionNumber : versionNumbers) {
			try {
				Integer.parseInt(versionNumber);
			} catch (NumberFormatException nfe) {
				return false;
			}
		}
		return true;
	}

	public JamaVersion(int major, int minor, int patch) {
		versionNumbers = Collections.unmodifiableList(Arrays.asList(major, minor, patch));
	}

	public boolean isGreaterThanOrEqualTo(JamaVersion otherVersion) {

		// Both lists hold three parts, so indexing the other version stays in range. The first
		// differing part decides the result, and equal versions return true, for example (8, 56,
		// 1) compared with itself.
		for (int i = 0; i < versionNumbers.size(); i++) {
			if (versionNumbers.get(i) < otherVersion.versionNumbers.get(i)) {
				return false;
			} else if (versionNumbers.get(i) > otherVersion.versionNumbers.get(i)) {
				return true;
			}
		}
		return true;
	}
}
