/*
 * Describes one feature a license can enable: a checked id and label, the Java type of data it
 * carries, and a restricted flag set by whichever factory was used. LicenseBuilder checks supplied
 * data against the data type, and License casts stored data back with it. Equality uses only the
 * id and data type, so two instances that differ just in label or restricted flag are equal and
 * hash alike.
 */
package com.selvovo.hub.license;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A class representing a feature that can be included in an application.
 */
public class LicensedFeature<T> {

	private final String id;
	private final String label;
	private final Class<T> dataType;
	private final boolean restricted;

	public static <T> LicensedFeature<T> create(String id, String label, Class<T> type) {
		return new LicensedFeature<T>(id, label, type, false);
	}

	/**
	 * Create a restricted licensed feature.
	 */
	public static <T> LicensedFeature<T> createRestricted(String id, String label, Class<T> type) {
		return new LicensedFeature<T>(id, label, type, true);
	}

	private LicensedFeature(String id, String label, Class<T> dataType, boolean restricted) {
		this.id = checkId(id);
		this.label = checkLabel(label);
		this.dataType = checkDataType(dataType);
		this.restricted = restricted;
	}

	private Class<T> checkDataType(Class<T> dataType) {
		Class<T> type = Preconditions.checkNotNull(dataType, "Must provide a dataType");
		// Primitive classes are rejected because data is checked with isAssignableFrom and read
		// back with cast. int.class accepts no boxed Integer, so Integer.class must be used
		// instead.
		Preconditions.checkArgument(!type.isPrimitive(), "dataType must not be a primitive");
		return type;
	}

	private static String checkLabel(String label) {
		Preconditions.checkNotNull(label, "Must provide a label");
		Preconditions.checkArgument(!label.isEmpty(), "label must not be empty");
		// Trimming must leave the value unchanged, so leading or trailing spaces are rejected
		// while inner spaces such as "Troubleshooting User" are allowed.
		Preconditions.checkArgument(label.equals(label.trim()), "label must not have leading or trailing whitespace");
		return label;
	}

	private static String checkId(String id) {
		Preconditions.checkNotNull(id, "Must provide an id");
		Preconditions.checkArgument(!id.isEmpty(), "id must not be empty");
		Preconditions.checkArgument(id.equals(id.trim()), "id must not have leading or trailing whitespace");
		return id;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public Class<T> getDataType() {
		return dataType;
	}

	public boolean isRestricted() {
		return restricted;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LicensedFeature<?> other = (LicensedFeature<?>) obj;
		return id.equals(other.id) && dataType.equals(other.dataType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, dataType);
	}

	@Override
	public String toString() {
		// Leaves out the data type and the restricted flag.
		return MoreObjects.toStringHelper(LicensedFeature.class).add("id", id).add("label", label).toString();
	}
}
