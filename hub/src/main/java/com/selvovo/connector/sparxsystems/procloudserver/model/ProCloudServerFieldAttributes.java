/*
 * Describes one field of a resource shape as bound from OSLC and Dublin Core elements: name,
 * description, value type, property definition, read-only flag, size limit and allowed values.
 * Callers classify a field through the is...Field predicates, each of which tests the raw name.
 * They also get a display label derived from that name.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerFieldAttributes {
	@XmlElement(name = "name", namespace = "http://open-services.net/ns/core#")
	private @Nullable String name;

	@XmlElement(name = "description", namespace = "http://purl.org/dc/terms/")
	private @Nullable String description;

	@XmlElement(name = "valueType", namespace = "http://open-services.net/ns/core#")
	private @Nullable ProCloudServerResourceElement valueType;

	@XmlElement(name = "propertyDefinition", namespace = "http://open-services.net/ns/core#")
	private @Nullable ProCloudServerResourceElement propertyDefinition;

	@XmlElement(name = "readOnly", namespace = "http://open-services.net/ns/core#")
	private @Nullable Boolean readOnly;

	@XmlElement(name = "maxSize", namespace = "http://open-services.net/ns/core#")
	private @Nullable Integer maxSize;

	/**
	 * Repeated allowedValue elements are collected into this one list in document order.
	 */
	@XmlElement(name = "allowedValue", namespace = "http://open-services.net/ns/core#")
	private @Nullable List<String> allowedValues;

	public @Nullable String getName() {
		return name;
	}

	public @Nullable String getDescription() {
		return description;
	}

	public @Nullable String getDisplayName() {
		return capitalizeName();
	}

	public @Nullable ProCloudServerResourceElement getValueType() {
		return valueType;
	}

	public @Nullable ProCloudServerResourceElement getPropertyDefinition() {
		return propertyDefinition;
	}

	public @Nullable Boolean getReadOnly() {
		return readOnly;
	}

	public @Nullable Integer getMaxSize() {
		return maxSize;
	}

	public @NonNull List<String> getAllowedValues() {
		// Absent allowed values give an immutable empty list instead of null, so callers must not
		// add to the result.
		return allowedValues == null ? Collections.emptyList() : Preconditions.checkNotNull(allowedValues);
	}

	/**
	 * Uppercases only the first character and keeps the rest: "title" becomes "Title" and
	 * "dueDate" becomes "DueDate"; null and empty names are returned unchanged.
	 */
	private @Nullable String capitalizeName() {
		String rawName = getName();
		if (rawName == null) {
			return null;
		}
		if (rawName.equals("")) {
			return "";
		}

		// Locale.ENGLISH keeps the result independent of the default locale, which in some
		// languages uppercases letters such as 'i' differently.
		return rawName.substring(0, 1).toUpperCase(Locale.ENGLISH) + rawName.substring(1);
	}

	public boolean isTitleField() {
		// Each predicate compares the exact raw name case-sensitively, with the literal on the
		// left, so a null name gives false instead of throwing.
		return "title".equals(getName());
	}

	public boolean isIdField() {
		return "identifier".equals(getName());
	}

	public boolean isStatusField() {
		return "status".equals(getName());
	}

	public boolean isPriorityField() {
		return "priority".equals(getName());
	}

	public boolean isDescriptionField() {
		return "description".equals(getName());
	}

	public boolean isTypeField() {
		return "type".equals(getName());
	}

	public boolean isParentField() {
		return "parentresourceidentifier".equals(getName());
	}

	public boolean isCreatedOnField() {
		return "created".equals(getName());
	}

	public boolean isLastModifiedOnField() {
		return "modified".equals(getName());
	}

	public boolean isStereotypeField() {
		// Unlike the other predicates, this one ignores case, so "Stereotype" and "STEREOTYPE"
		// also match.
		return "stereotype".equalsIgnoreCase(getName());
	}
}
