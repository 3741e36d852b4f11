/*
 * Represents a user read from a JSON response: identifiers, display names, and a list of fields
 * from which name and email values are found by field name.
 */
package com.selvovo.connector.cherwell.servicemanagement.model;

import static com.google.common.base.MoreObjects.firstNonNull;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents a simple user from the container.
 */
public class ServiceManagementUser {
	@Nullable
	private String displayName;
	@Nullable
	private String publicId;
	@Nullable
	private String shortDisplayName;
	@Nullable
	private String recordId;
	@Nullable
	private List<BusinessObjectField> fields;

	@Nullable
	public String getDisplayName() {
		// Falls back to shortDisplayName when displayName is absent, and is null only if both are
		// missing.
		return displayName != null ? displayName : shortDisplayName;
	}

	@Nullable
	public String getPublicId() {
		return publicId;
	}

	@Nullable
	public String getRecordId() {
		return recordId;
	}

	@Nullable
	public String getFirstName() {
		return getValueForField("firstname");
	}

	@Nullable
	public String getLastName() {
		return getValueForField("lastname");
	}

	@Nullable
	public String getFullName() {
		return getValueForField("fullname");
	}

	@Nullable
	public String getEmail() {
		return getValueForField("email");
	}

	private List<BusinessObjectField> getFields() {
		return firstNonNull(fields, ImmutableList.<BusinessObjectField> of());
	}

	private Optional<BusinessObjectField> findField(String fieldName) {
		// Matches names case-insensitively and takes the first hit, so "Email" matches "email";
		// getNameChecked throws NullPointerException if a field checked before a match has no
		// name.
		return getFields().stream().filter(f -> fieldName.equalsIgnoreCase(f.getNameChecked())).findFirst();
	}

	@Nullable
	private String getValueForField(String fieldName) {
		Optional<BusinessObjectField> optional = findField(fieldName);
		if (optional.isPresent()) {
			// A matching field can still give null when its value is null, so null does not prove
			// the field is missing.
			return optional.get().getValue();
		}
		return null;
	}
}
