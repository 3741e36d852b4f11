package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Schema holding a list of fields.
 */
public class RestSchema {

	/**
	 * Stays null when the default constructor is used; both lookups treat null as having no
	 * fields.
	 */
	private List<RestField> fields;

	/**
	 * Default constructor.
	 */
	public RestSchema() {
	}

	public RestSchema(List<RestField> fields) {
		this.fields = fields;
	}

	/**
	 * Return the list of fields
	 */
	@Nullable
	public List<RestField> getFields() {
		return fields;
	}

	public void setFields(@Nullable List<RestField> fields) {
		this.fields = fields;
	}

	/**
	 * Find the field with the given id.
	 * 
	 * @return null if no such field
	 */
	@Nullable
	public RestField getFieldById(String id) {
		if (fields != null) {
			for (RestField field : fields) {
				// Each field must have an id, or the lookup throws NullPointerException; the first
				// match wins when ids repeat.
				if (checkNotNull(field.getId()).equals(id)) {
					return field;
				}
			}
		}
		return null;
	}

	public String toString() {
		return MoreObjects.toStringHelper(RestSchema.class).add("fields", fields).toString();
	}

	/**
	 * Find the field corresponding to the given standard field id.
	 * 
	 * @return null if no such field
	 */
	public RestField getFieldByStandardFieldId(String id) {
		if (fields != null) {
			for (RestField field : fields) {
				String standardFieldId = field.getStandardFieldId();
				// Fields without a standard field id are skipped, and a null id argument never
				// matches.
				if (standardFieldId != null && standardFieldId.equals(id)) {
					return field;
				}
			}
		}
		return null;
	}

}
