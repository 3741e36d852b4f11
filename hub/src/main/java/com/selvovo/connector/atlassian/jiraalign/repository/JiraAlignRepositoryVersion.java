package com.selvovo.connector.atlassian.jiraalign.repository;

import com.google.common.base.Strings;
import com.google.common.primitives.Longs;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Dotted version string parsed into numeric components.
 */
public class JiraAlignRepositoryVersion {

	private final List<Long> version;

	public JiraAlignRepositoryVersion(String versionString) {
		// Null becomes empty, and parts that are not numbers are dropped; "10.x.3" gives [10, 3].
		version = Arrays.stream(Strings.nullToEmpty(versionString)
				.split(Pattern.quote(".")))
				.map(Longs::tryParse)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	/**
	 * @return true iff the version is greater than or equal to otherVersion.
	 */
	public boolean isGreaterThanOrEqualTo(List<Long> otherVersion) {
		// Compare only the common component versions.
		for (int i = 0; i < Math.min(version.size(), otherVersion.size()); i++) {
			// The first differing component decides the result.
			if (version.get(i) > otherVersion.get(i)) {
				return true;
			}
			if (version.get(i) < otherVersion.get(i)) {
				return false;
			}
		}
		// all component versions equal up to the end of one of them.
		return true;
	}

}
