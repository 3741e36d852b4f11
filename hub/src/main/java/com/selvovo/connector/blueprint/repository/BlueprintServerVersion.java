/*
 * Parses a dotted version string into four numeric parts and orders versions part by part,
 * starting from the first. Parts are held as strings and parsed to int on each access, so equals
 * and compareTo both compare numeric values.
 */
package com.selvovo.connector.blueprint.repository;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Simple representation of Blueprint's 4 part versioning.
 */
class BlueprintServerVersion implements Comparable<BlueprintServerVersion> {

	private final List<String> versionParts;
	private static BlueprintServerVersion dummyVersionZero = BlueprintServerVersion.fromString("0.0.0.0");

	private BlueprintServerVersion(List<String> versionPartsList) {
		this.versionParts = ImmutableList.copyOf(versionPartsList);
	}

	public static BlueprintServerVersion fromString(@Nullable String version) {
		if (version == null) {
			return dummyVersionZero;
		}
		int i = 0;
		List<String> parts = Arrays.asList("0", "0", "0", "0");
		for (String versionPart : version.split("\\.")) {
			if (Ints.tryParse(versionPart) != null) {
				parts.set(i, versionPart);
			}
			i++;
		}
		return new BlueprintServerVersion(parts);
	}

	public int getVersionPart(int index) {
		// Valid indexes are 0 to 3; any other index makes the list lookup throw
		// IndexOutOfBoundsException.
		return Integer.parseInt(versionParts.get(index));
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null || !getClass().equals(obj.getClass())) {
			return false;
		}

		BlueprintServerVersion otherVersion = (BlueprintServerVersion) obj;

		for (int i = 0; i < versionParts.size(); i++) {
			int thisVersionPartNumber = getVersionPart(i);
			int otherVersionPartNumber = otherVersion.getVersionPart(i);

			if (thisVersionPartNumber != otherVersionPartNumber) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(versionParts);
	}

	@Override
	public int compareTo(@Nullable BlueprintServerVersion version) {
		Preconditions.checkNotNull(version);

		if (equals(version)) {
			return 0;
		}

		for (int i = 0; i < versionParts.size(); i++) {
			int thisVersionPartNumber = getVersionPart(i);
			int otherVersionPartNumber = version.getVersionPart(i);
			if (thisVersionPartNumber < otherVersionPartNumber) {
				return -1;
			} else if (thisVersionPartNumber > otherVersionPartNumber) {
				return 1;
			}
		}

		// Should never get here, but let's return 0 to be thorough.
		return 0;

	}
}
