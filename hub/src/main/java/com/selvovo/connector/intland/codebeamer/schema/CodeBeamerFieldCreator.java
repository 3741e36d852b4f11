/*
 * Base class for turning one entry of codeBeamer field metadata (a key mapped to a definition map)
 * into a typed Field. canCreateField checks the entry's shape and then defers to the schema hints
 * or to the subclass test. createField then takes the subclass's builder and adds the common
 * settings in a fixed order: identity from the key, a label, read-only from hints or permissions,
 * volatility, template and semantics. Hints are fixed at construction and looked up by key.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerPermissionSetting;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

abstract class CodeBeamerFieldCreator<T> {

	private final CodeBeamerSchemaHints<T> schemaHints;

	/**
	 * Starts with empty hints, so only the subclass and the permissions map decide the field's
	 * settings.
	 */
	CodeBeamerFieldCreator() {
		this(CodeBeamerSchemaHints.<T> newHints().build());
	}

	CodeBeamerFieldCreator( CodeBeamerSchemaHints<T> schemaHints) {
		this.schemaHints = schemaHints;
	}

	protected CodeBeamerSchemaHints<T> getSchemaHints() {
		return schemaHints;
	}

	/**
	 * @param property
	 *            A pair containing a field ID (e.g., "document_id") and the
	 *            definition of that field.
	 * @return true if this field creator is capable of creating this field,
	 *         false otherwise
	 */
	boolean canCreateField( Entry<?, ?> property) {
		Object key = property.getKey();
		Object value = property.getValue();
		// Non-string keys or non-map values are rejected outright, so createField's casts hold for
		// any entry accepted here.
		if (key instanceof String && value instanceof Map<?, ?>) {
			String stringKey = String.valueOf( key);
			// A template hint for the key is enough on its own, so a hinted key is accepted even
			// if the subclass test would reject its metadata.
			return schemaHints.getFieldTemplate( stringKey) != null
					|| canCreateFieldBuilder( stringKey, (Map<?, ?>) value);
		}
		return false;
	}

	protected abstract boolean canCreateFieldBuilder( String key, Map<?, ?> metadata);

	/**
	 * PRE: {@link #canCreateField(Entry)} returned true for the parameter
	 * 
	 * @param property
	 *            A pair containing a field ID (e.g., "document_id") and the
	 *            definition of that field.
	 * @return the new field
	 */
	final Field<T> createField( Entry<?, ?> property, Map<String, Object> permissions) {
		// These casts depend on the precondition; an entry of another shape throws
		// ClassCastException.
		String key = (String) property.getKey();
		Map<?, ?> metadata = (Map<?, ?>) property.getValue();
		FieldBuilder<T, ?> builder = createFieldBuilder( key, metadata, permissions);
		// The common settings are applied after the subclass builds the builder, so the raw key
		// replaces any identity the subclass set, and read-only can only be added, never removed.
		builder.identity( key);
		builder.label( getLabel(key, metadata));
		applyReadOnly( builder, key, permissions);
		applyVolatility( builder, key);
		applyFieldTemplates( builder, key);
		applySemantics( builder, key);
		return builder.create();
	}

	protected abstract FieldBuilder<T, ?> createFieldBuilder( String key, Map<?, ?> metadata,
			Map<String, Object> permissions);

	/**
	 * Falls back to the key unless "title" is a String with non-whitespace content. For example,
	 * title "  " gives the key and title "Status" gives "Status"; a title with content is used
	 * untrimmed.
	 */
	private String getLabel( String key, Map<?, ?> metadataMap) {
		String label = key;
		Object titleObject = metadataMap.get( "title");
		if (titleObject instanceof String) {
			String titleString = (String) titleObject;
			if ( !Strings.isNullOrEmpty( titleString.trim())) {
				// Title is meaningful
				label = titleString;
			}
		}
		return label;
	}

	private void applyVolatility( FieldBuilder<T, ?> fieldBuilder, String key) {
		Optional<Volatility> volatility = schemaHints.getVolatility( key);
		if (volatility.isPresent()) {
			fieldBuilder.volatility( volatility.get());
		}
	}

	private void applySemantics( FieldBuilder<?, ?> fieldBuilder, String key) {
		if (schemaHints.getSemantics( key) != null) {
			fieldBuilder.semantics( schemaHints.getSemantics( key));
		}
	}

	private void applyReadOnly( FieldBuilder<?, ?> fieldBuilder, String key, Map<String, Object> permissions) {
		if (isReadOnly( key, permissions)) {
			fieldBuilder.readOnly();
		}
	}

	/**
	 * A read-only hint wins outright; the permissions map is consulted only when there is no hint
	 * and the key has an entry. Example: permission "2" is parsed to 2 and compared with READ_ONLY
	 * through its permission setting.
	 */
	private boolean isReadOnly( String key, Map<String, Object> permissions) {
		Object permissionObject = permissions.get( key);
		boolean isReadOnly = schemaHints.isReadOnly( key);
		if ( !isReadOnly && permissionObject != null) {
			CodeBeamerPermissionSetting permissionSetting = convertToPermissionSetting( permissionObject);
			isReadOnly = Objects.equals( permissionSetting, CodeBeamerPermissionSetting.READ_ONLY);
		}
		return isReadOnly;
	}

	@Nullable
	private CodeBeamerPermissionSetting convertToPermissionSetting( Object permissionObject) {
		Integer permissionNumber = null;
		if (permissionObject instanceof String) {
			permissionNumber = Ints.tryParse((String) permissionObject);
		} else if (permissionObject instanceof Integer) {
			permissionNumber = (Integer) permissionObject;
		} else if (permissionObject instanceof Double) {
			permissionNumber = ( (Double) permissionObject).intValue();
		}
		return CodeBeamerPermissionSetting.getPermissionSetting( permissionNumber);
	}

	/**
	 * Binds the field to the hinted template; keys without a template keep whatever the subclass
	 * builder set.
	 */
	private void applyFieldTemplates( FieldBuilder<T, ?> builder, String key) {
		FieldTemplate<T> fieldTemplate = schemaHints.getFieldTemplate( key);
		if (fieldTemplate != null) {
			builder.mapsTo( fieldTemplate);
		}
	}

}
