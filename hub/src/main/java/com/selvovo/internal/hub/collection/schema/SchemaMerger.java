package com.selvovo.internal.hub.collection.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.Schemas;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Responsible for merging two kinds of schemas, the schema represented as a collection field mapping template a user
 * chooses during artifact creation, and an artifact schema from an existing artifact.
 * 
 */
public class SchemaMerger {

	private final Schema creationSchema;
	private final Schema artifactSchema;
	private final Schema mergedSchema;

	/**
	 * The merge runs eagerly here, so an incompatible pair fails at construction with
	 * IncompatibleEquivalentFieldsException or NullPointerException.
	 */
	public SchemaMerger(Schema creationSchema, Schema artifactSchema) {
		this.creationSchema = Preconditions.checkNotNull(creationSchema);
		this.artifactSchema = Preconditions.checkNotNull(artifactSchema);
		this.mergedSchema = merge();
	}

	/**
	 * Get the schema resulting from the merge.
	 * 
	 * @return the merged schema.
	 */
	public Schema getMergedSchema() {
		return mergedSchema;
	}

	/*
	 * Merges two distinct schemas by keeping the least constrained(readonly) static fields
	 */
	private Schema merge() {

		// If the artifactSchema contains fields that are not in the list of fields in the creationSchema, then the
		// user might create a value that is rejected by the collection (e.g. a set transformation configured to allow
		// individual values of only "1", "2" when the target has values "1", "2" and "3"
		// If the artifactSchema contains values not in the creationSchema, then the value in the merged schema for
		// that field should be the least constrained (i.e. likely free-text)

		ManagedFields managedFields = ManagedFields.instance();
		// First, handle fields in the creationSchema
		for (Field<?> creationSchemaField: creationSchema.getFields()) {
			// Fields are matched by field template when the field has one and the schema holds it,
			// otherwise by identity.
			if (containsField(artifactSchema, creationSchemaField)) {
				Field<?> artifactSchemaField = getMatchingArtifactSchemaField(creationSchemaField);
				Field<?> leastConstrainedField = getLeastConstrainedField(creationSchemaField, artifactSchemaField);
				// Only one of the two equivalent fields is copied; which one depends on read-only
				// flags, with the creation field kept on a tie.
				FieldBuilder<?, ?> copy = managedFields.newFromExisting(Fields.copyOf(leastConstrainedField));
				// Copy over the dependencies
				addDependencyIfPresent(managedFields, copy, leastConstrainedField);
			} else {
				FieldBuilder<?, ?> copy = managedFields.newFromExisting(Fields.copyOf(creationSchemaField));
				// Copy over the dependencies
				addDependencyIfPresent(managedFields, copy, creationSchemaField);
			}
		}
		// Second, add fields which are in the artifact schema but not in the creation schema (which should all be
		// readonly fields)
		for (Field<?> artifactSchemaField: artifactSchema.getFields()) {
			// Fields already copied in the first pass are skipped so each equivalent pair appears
			// once in the merged schema.
			if (containsField(creationSchema, artifactSchemaField)) {
				continue;
			}
			FieldBuilder<?, ?> copy = managedFields.newFromExisting(Fields.copyOf(artifactSchemaField));
			// Copy over the dependencies
			addDependencyIfPresent(managedFields, copy, artifactSchemaField);
		}

		return Schemas.schemaWithFields(managedFields.create());

	}

	private void addDependencyIfPresent(ManagedFields managedFields, FieldBuilder<?, ?> builder, Field<?> field) {
		Field<?> dependency = field.dependsOn();
		if (dependency != null) {
			// Dependencies must point at the identity of whichever copy of the dependency field
			// actually made it into the merged schema, not necessarily the original's identity.
			managedFields.addDependency(builder, getIdentityOfCopiedEquivalentField(dependency));
		}
	}

	private String getIdentityOfCopiedEquivalentField(Field<?> dependency) {
		// A dependency from the creation schema is resolved against its artifact counterpart; one
		// from the artifact schema is resolved against its creation counterpart. Either way the
		// least constrained pick matches the choice made in merge().
		if (creationSchema.getFields().contains(dependency)) {
			Field<?> artifactSchemaField = lookupField(artifactSchema, dependency);
			if (artifactSchemaField != null) {
				return getLeastConstrainedField(dependency, artifactSchemaField).getIdentity();
			}
		}
		Field<?> creationSchemaField = lookupField(creationSchema, dependency);
		if (creationSchemaField != null) {
			return getLeastConstrainedField(creationSchemaField, dependency).getIdentity();
		}
		// With no counterpart in the other schema, the field was copied as is, so its own identity
		// is used.
		return dependency.getIdentity();
	}

	private Field<?> getMatchingArtifactSchemaField(Field<?> creationSchemaField) {
		// Callers check containsField first, so this lookup is expected to succeed; a null would
		// mean the two lookups disagree.
		Field<?> artifactSchemaField = Preconditions.checkNotNull(lookupField(artifactSchema, creationSchemaField));
		verifyFields(creationSchemaField, artifactSchemaField);
		return artifactSchemaField;
	}

	/*
	 * Verify equivalent static fields are the same.
	 */
	private void verifyFields(Field<?> field1, Field<?> field2) {
		// Type, component type and template must all match exactly, with null equal to null;
		// differing only in read-only is allowed.
		checkEquivalentFields(field1.getType(), field2.getType(),
				String.format("Found equivalent fields with different types: %s and %s", field1, field2));
		checkEquivalentFields(field1.getComponentType(), field2.getComponentType(),
				String.format("Found equivalent fields with different component types: %s and %s", field1, field2));
		checkEquivalentFields(field1.getFieldTemplate(), field2.getFieldTemplate(),
				String.format("Found equivalent fields with different templates: %s and %s", field1, field2));
	}

	private void checkEquivalentFields(@Nullable Object field1Property, @Nullable Object field2Property, String message) {
		if (!Objects.equals(field1Property, field2Property)) {
			throw new IncompatibleEquivalentFieldsException(message);
		}
	}

	/*
	 * The two equivalent fields should be the same except for maybe the readonly attribute. In case that one is marked
	 * as readonly, we will resolve based on this preference.
	 */
	private Field<?> getLeastConstrainedField(Field<?> field1, Field<?> field2) {
		// The second field wins only when the first is read-only and the second is not; in every
		// other case the first is returned.
		return field1.isReadOnly() && !field2.isReadOnly() ? field2 : field1;
	}

	private boolean containsField(Schema schema, Field<?> field) {
		return lookupField(schema, field) != null;
	}

	@Nullable
	private Field<?> lookupField(Schema schema, Field<?> field) {
		FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
		// A template that the schema does not contain falls through to the identity lookup instead
		// of returning null.
		if (fieldTemplate != null && schema.getField(fieldTemplate) != null) {
			return Preconditions.checkNotNull(schema.getField(fieldTemplate));
		}
		return schema.getFieldByIdentity(field.getIdentity());
	}

}
