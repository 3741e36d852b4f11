package com.selvovo.connector.ptc.integrity.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;

/**
 * A command switch, marshalled as an Option element with its name and, unless it is a flag, its value.
 * Options are kept in a set, so two options with the same name and value are one.
 */
class IntegrityCommandOption {

	@XmlElement(name = "Name", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private final String name;

	/**
	 * Null for a flag, so no Value element is written.
	 */
	@XmlElement(name = "Value", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private final String value;

	IntegrityCommandOption(String name, String value) {
		this.name = name;
		// An empty value counts as a flag, so ("x", "") and ("x", null) are equal and kept once in
		// the set.
		this.value = Strings.emptyToNull(value);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IntegrityCommandOption)) {
			return false;
		}
		IntegrityCommandOption other = (IntegrityCommandOption) obj;
		// Both name and value count, so the same switch with two different values stays twice.
		return Objects.equals(name, other.name) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("name", name).add("value", value).toString();
	}
}
