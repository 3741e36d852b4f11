package com.selvovo.hub.artifactmodel;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.LogicalAttachmentBuilder;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.internal.hub.artifactmodel.LogicalAttachments;
import com.selvovo.internal.hub.artifactmodel.LogicalComment;
import com.selvovo.internal.hub.artifactmodel.LogicalWebLink;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A working copy for a LogicalArtifact.
 * <p>
 * Builds on top of {@link MutableEntity}
 * 
 */
public class LogicalArtifactWorkingCopy extends MutableEntity implements ModeledEntity {

	private final ArtifactModel artifactModel;

	/* package */LogicalArtifactWorkingCopy(ArtifactModel artifactModel) {
		super(artifactModel.getArtifactSchemaModel().getSchema());
		this.artifactModel = artifactModel;
	}

	/* package */LogicalArtifactWorkingCopy(LogicalArtifact logicalArtifact) {
		// Copies the artifact's values so edits do not change the source artifact.
		super(logicalArtifact);
		artifactModel = logicalArtifact.getArtifactModel();
	}

	@Override
	public ArtifactModel getArtifactModel() {
		return artifactModel;
	}

	@Override
	public EntitySchemaModel getSchemaModel() {
		return artifactModel.getArtifactSchemaModel();
	}

	/**
	 * Create a {@link LogicalArtifact} for the artifact represented by this working copy containing all of the same
	 * fields in the working copy.
	 * @return the logical artifact with all attributes from the working copy
	 */
	public LogicalArtifact toLogicalArtifact() {
		return new LogicalArtifact(this);
	}

	/**
	 * Create a {@link LogicalArtifact} from this working copy with an explicity set of fields.
	 * <p>
	 * This allows a potentially selected set of fields to be used when creating a LogicalArtifact. Specifying only a
	 * certain set of fields puts a copy of the values into a new schema made of the supplied fields, all of which must
	 * be present in this schema.
	 * 
	 * @param fields
	 * the fields to use when creating the new schema.
	 * @return the logical artifact
	 */
	public LogicalArtifact toLogicalArtifact(List<Field<?>> fields) {
		// Every field must belong to this schema, otherwise an IllegalArgumentException names both
		// the fields and the schema.
		Preconditions.checkArgument(fields.stream().allMatch(getSchema()::hasField),
 "All given fields must be present in the schema. Fields: %s. Schema: %s.", fields,
				getSchema());
		return new LogicalArtifact(Schemas.schemaWithFields(fields), this);
	}

	public WorklogBuilder newWorklogBuilder() {
		// Throws when this schema has no worklogs field, before anything is built.
		getSchema().getFieldChecked(StandardFields.WORKLOGS);

		// A builder seeded from an empty worklog working copy of the same model.
		return artifactModel.createWorklogWorkingCopy().toLogicalWorklog().toWorklog().copy();
	}

	/**
	 * Web links need no schema field check, unlike comments, worklogs and attachments.
	 */
	public WebLinkBuilder newWebLinkBuilder() {
		return LogicalWebLink.builder();
	}

	public CommentBuilder newCommentBuilder() {
		getSchema().getFieldChecked(StandardFields.COMMENTS);

		return LogicalComment.builder();
	}

	public LogicalAttachmentBuilder newAttachmentBuilder() {
		getSchema().getFieldChecked(StandardFields.ATTACHMENTS);

		return LogicalAttachments.builder();
	}

	/**
	 * Override only so the return type is narrowed for chained calls.
	 */
	@Override
	public <V> LogicalArtifactWorkingCopy setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> LogicalArtifactWorkingCopy setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public LogicalArtifactWorkingCopy clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
