package com.selvovo.hub.artifactmodel;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.text.MessageFormat;

/**
 * Model for the {@link Schema} being used by an {@link Entity}.
 * <p>
 * This class provides access to a model's schema and {@link EntityModelOptions options}.
 * <p>
 * There's one method for validating a schema. More in depth validation of a schema occurs in
 * {@link ArtifactModel#validate()}.
 * 
 * 
 * @see LogicalArtifactWorkingCopy
 */
public class EntitySchemaModel {

	private final Schema schema;
	private final EntityModelOptions options;

	/**
	 * Package-private; built only when both schema and options are non-null.
	 */
	EntitySchemaModel(Schema schema, EntityModelOptions options) {
		this.schema = Preconditions.checkNotNull(schema, "Must provide a schema");
		this.options = Preconditions.checkNotNull(options, "Must provide options");
	}

	/**
	 * The type's schema.
	 * 
	 * @return a non-null schema
	 */
	public Schema getSchema() {
		return schema;
	}

	/**
	 * The schema's options.
	 * <p>
	 * Options are always associated with a {@link Schema Schema's} {@link EntitySchemaModel#getSchema() Schema}.
	 * 
	 * @return the non-null options
	 */
	public EntityModelOptions getOptions() {
		return options;
	}

	/**
	 * Validate this schema model. Checks that the fields of the {@link #getSchema() schema} have no whitespace in
	 * their identifiers and are not read-only.
	 * 
	 * @return the validation status
	 */
	public ValidationStatus validate() {
		// Both checks run over every field and all errors are gathered; an empty schema is valid.
		ValidationStatus status = new ValidationStatus();

		validateFieldIdentifiers(status);
		validateFieldsAreWritable(status);

		return status;
	}

	private void validateFieldIdentifiers(ValidationStatus status) {
		for (Field<?> field : schema.getFields()) {
			// Any whitespace anywhere in the identity fails, for example "due date".
			if (CharMatcher.whitespace().matchesAnyOf(field.getIdentity())) {
				status.addError(MessageFormat.format("Field \"{0}\" must not have whitespace in its identifer \"{1}\".", field.getLabel(),
						field.getIdentity()));
			}
		}
	}

	private void validateFieldsAreWritable(ValidationStatus status) {
		schema.getFields().forEach(field -> {
			if (field.isReadOnly()) {
				status.addError(MessageFormat.format("Field \"{0}\" must not be read-only.", field.getLabel()));
			}
		});
	}
}
