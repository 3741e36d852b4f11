package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import java.util.function.Supplier;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The fields a retrieve operation is asked for. A connector reads the fields for which {@code shouldRetrieve} is
 * true and may leave the others out of the artifact it answers.
 */
public class ArtifactFieldProfile {

	/**
	 * Shared instance with no profile and a supplier that always gives null, so it answers true
	 * for every field.
	 */
	private static final ArtifactFieldProfile ALL_FIELDS = new ArtifactFieldProfile(null, null,
			new ArtifactFieldProfileConfiguration());

	private final @Nullable ArtifactProfile profile;

	/** Gives the schema of the artifact retrieved, or null while it is not known. */
	private final Supplier<Schema> artifactSchema;

	private final ArtifactFieldProfileConfiguration configuration;

	/**
	 * @param profile
	 *            the fields asked for
	 * @param artifactSchema
	 *            the schema of the artifact retrieved, in which field templates are looked up
	 * @param configuration
	 *            the connector's field groups
	 */
	public ArtifactFieldProfile(@Nullable ArtifactProfile profile, @Nullable Schema artifactSchema,
			ArtifactFieldProfileConfiguration configuration) {
		this.profile = profile;
		// The fixed schema is wrapped in a supplier so this constructor and allFieldsOf share one
		// lazily read form.
		this.artifactSchema = () -> artifactSchema;
		this.configuration = configuration;
	}

	private ArtifactFieldProfile(Supplier<Schema> artifactSchema) {
		this.profile = null;
		this.artifactSchema = artifactSchema;
		this.configuration = new ArtifactFieldProfileConfiguration();
	}

	/**
	 * The profile of a full retrieval.
	 */
	public static ArtifactFieldProfile allFields() {
		return ALL_FIELDS;
	}

	/**
	 * The profile of a full retrieval whose artifact schema is known once the operation has made the artifact (the
	 * supplier gives null until then).
	 */
	public static ArtifactFieldProfile allFieldsOf(Supplier<Schema> artifactSchema) {
		return new ArtifactFieldProfile(artifactSchema);
	}

	/**
	 * True if the profile asks for the field, or for a field grouped together with it.
	 */
	public boolean shouldRetrieve(Field<?> field) {
		ArtifactProfile included = profile;
		// Read on each call: for allFieldsOf it can change from null to the artifact's schema
		// between calls.
		Schema schema = artifactSchema.get();
		if (included == null) {
			// a full retrieval asks for the fields of the artifact's schema only
			return schema == null || schema.hasField(field);
		}
		if (included.includes(field)) {
			return true;
		}
		FieldTemplate<?> template = field.getFieldTemplate();
		// Grouped fields cannot be resolved without a schema and a template, so only a direct
		// request counts then.
		if (schema == null || template == null) {
			return false;
		}
		// Example: group {A, B}, profile asks for B's field only; asking about A's field answers
		// true because B's field of the schema is included.
		for (FieldTemplate<?> grouped : configuration.getGroup(template)) {
			Field<?> groupedField = schema.getField(grouped);
			if (groupedField != null && included.includes(groupedField)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if the profile asks for the field of the artifact schema made from the template; false if the schema has
	 * no such field.
	 */
	public boolean shouldRetrieve(FieldTemplate<?> template) {
		Schema schema = artifactSchema.get();
		if (profile == null) {
			return schema == null || schema.hasField(template);
		}
		// With a profile but no schema known yet, the answer is false.
		Field<?> field = schema == null ? null : schema.getField(template);
		return field != null && shouldRetrieve(field);
	}
}
