package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The fields a retrieve operation is asked for. A connector reads the fields for which {@code shouldRetrieve} is
 * true and may leave the others out of the artifact it answers.
 */
public class ArtifactFieldProfile {

	private static final ArtifactFieldProfile ALL_FIELDS = new ArtifactFieldProfile(null, null,
			new ArtifactFieldProfileConfiguration());

	private final @Nullable ArtifactProfile profile;

	private final @Nullable Schema artifactSchema;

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
		this.artifactSchema = artifactSchema;
		this.configuration = configuration;
	}

	/**
	 * The profile of a full retrieval.
	 */
	public static ArtifactFieldProfile allFields() {
		return ALL_FIELDS;
	}

	/**
	 * True if the profile asks for the field, or for a field grouped together with it.
	 */
	public boolean shouldRetrieve(Field<?> field) {
		ArtifactProfile included = profile;
		if (included == null || included.includes(field)) {
			return true;
		}
		Schema schema = artifactSchema;
		FieldTemplate<?> template = field.getFieldTemplate();
		if (schema == null || template == null) {
			return false;
		}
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
		if (profile == null) {
			return true;
		}
		Schema schema = artifactSchema;
		Field<?> field = schema == null ? null : schema.getField(template);
		return field != null && shouldRetrieve(field);
	}
}
