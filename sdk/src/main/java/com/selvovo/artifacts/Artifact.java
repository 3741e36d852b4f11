package com.selvovo.artifacts;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * All the values of an artifact of a repository. The artifact holds the values of its handle fields too; it is created
 * when it has them, that is when it exists in the repository.
 */
public class Artifact extends PartialArtifact {

	private final Schema handleSchema;

	Artifact(ArtifactWorkingCopy workingCopy) {
		// Whether the working copy holds the required handle values decides whether the artifact
		// counts as existing in the repository.
		super(workingCopy.getSchema(), workingCopy, hasHandleValues(workingCopy, workingCopy.getHandleSchema()),
				workingCopy.getRepositoryHandle());
		this.handleSchema = workingCopy.getHandleSchema();
	}

	/**
	 * The connector's artifact handle schema, whose fields the artifact also holds.
	 */
	public Schema getHandleSchema() {
		return handleSchema;
	}

	/**
	 * A working copy holding this artifact's values, whose delta is against this artifact.
	 */
	public ArtifactWorkingCopy createWorkingCopy() {
		return new ArtifactWorkingCopy(this);
	}

	/**
	 * The changes from this artifact to the given one.
	 */
	public ArtifactDelta difference(Artifact changed) {
		return new ArtifactDelta(changed, this);
	}

	public Artifact toArtifact() {
		return this;
	}

	/**
	 * The handle made of the artifact's values of the handle fields.
	 * 
	 * @throws IllegalStateException
	 *             if a required handle field has no value, as for an artifact not created yet
	 */
	@Override
	public ArtifactHandle toHandle() {
		ArtifactHandleBuilder builder = new ArtifactHandleBuilder(handleSchema, getRepositoryHandle());
		for (Field<?> handleField : handleSchema.getFields()) {
			Field<?> field = artifactField(getSchema(), handleField);
			// Handle fields with no matching or no filled artifact field are skipped; create then
			// throws only if one of them is required.
			if (field != null && !isAttributeEmpty(field)) {
				copy(field, builder, handleField);
			}
		}
		return builder.create();
	}

	@SuppressWarnings("unchecked")
	private <T> void copy(Field<?> field, ArtifactHandleBuilder builder, Field<T> handleField) {
		// Unchecked cast: the artifact field must hold values of the handle field's type, else the
		// mismatch shows up later, outside this method.
		builder.setAttribute(handleField, (T) getAttribute(field));
	}

	/**
	 * The field of the artifact schema that holds the value of the handle field: the same field, else one that maps
	 * to the same template.
	 */
	static @Nullable Field<?> artifactField(Schema schema, Field<?> handleField) {
		Field<?> field = schema.getField(handleField);
		// An artifact schema may hold its own field for the handle's template instead of the
		// handle field itself.
		if (field == null) {
			FieldTemplate<?> template = handleField.getFieldTemplate();
			if (template != null) {
				field = schema.getField(template);
			}
		}
		return field;
	}

	/**
	 * True when the values hold the required handle fields (all of them if none is required).
	 */
	static boolean hasHandleValues(Entity values, Schema handleSchema) {
		List<Field<?>> fields = handleSchema.getFields().stream().filter(Field::isRequired)
				.collect(Collectors.toList());
		// With no required handle fields, every handle field must hold a value.
		if (fields.isEmpty()) {
			fields = handleSchema.getFields();
		}
		// An empty handle schema never counts as holding handle values.
		if (fields.isEmpty()) {
			return false;
		}
		for (Field<?> handleField : fields) {
			Field<?> field = artifactField(values.getSchema(), handleField);
			// One missing or empty handle value is enough to answer false.
			if (field == null || values.isAttributeEmpty(field)) {
				return false;
			}
		}
		return true;
	}

}
