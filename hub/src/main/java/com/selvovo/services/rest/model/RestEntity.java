/*
 * Holds an entity's values keyed by field id, optionally under a RestSchema that limits which ids
 * are allowed. The map is created lazily on the first write and set back to null by
 * clearAttributes, so getAttributes may return null. Ids are checked only while a schema is set,
 * so the schema has to be set first for writes to be validated.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.schema.StandardField;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class RestEntity {
	private RestSchema schema;
	private Map<String, Object> attributes;

	@Nullable
	public RestSchema getSchema() {
		return schema;
	}

	public void setSchema(@Nullable RestSchema schema) {
		this.schema = schema;
	}

	@Nullable
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public Map<String, Object> getAttributesChecked() {
		return checkNotNull(attributes);
	}

	public void setAttributes(Map<String, Object> otherAttributes) {
		checkNotNull(otherAttributes);

		// Every key is checked before the map is touched, so one unknown id leaves the entity
		// unchanged; valid keys are merged into the existing map rather than replacing it.
		checkFieldIds(otherAttributes.keySet());
		initializeAttributes();
		attributes.putAll(otherAttributes);
	}

	public void clearAttributes() {
		attributes = null;
	}

	@Nullable
	public Object setAttribute(String id, @Nullable Object value) {
		checkFieldId(id);
		initializeAttributes();
		return attributes.put(id, value);
	}
	
	public void setAttribute(StandardField standardField, @Nullable Object value) {
		// Needs a schema, since it is dereferenced, and a field mapped to the standard field's
		// identity, else checkNotNull throws; this path does not go through checkFieldId.
		RestField field = checkNotNull(schema.getFieldByStandardFieldId(standardField.getIdentity()));
		initializeAttributes();
		attributes.put(field.getId(), value);
	}

	public Object getAttribute(String id) {
		checkFieldId(id);
		if (attributes == null) {
			return null;
		}
		return attributes.get(id);
	}

	private void checkFieldIds(Set<String> keys) {
		for (String key : keys) {
			checkFieldId(key);
		}
	}

	private void checkFieldId(String id) {
		if (schema != null) {
			checkArgument(schema.getFieldById(id) != null, "No such field %s", id);
		}
	}

	private void initializeAttributes() {
		if (attributes == null) {
			attributes = new HashMap<String, Object>();
		}
	}
}
