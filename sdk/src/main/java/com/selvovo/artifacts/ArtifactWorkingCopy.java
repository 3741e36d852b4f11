package com.selvovo.artifacts;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Comment;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Collects changes to an artifact: a new one, or an existing one from {@link Artifact#createWorkingCopy()}. Gives the
 * resulting artifact and the delta against the original.
 */
public class ArtifactWorkingCopy extends MutableEntity {

	private final ArtifactRepositoryHandle repositoryHandle;
	private final Schema handleSchema;
	private final @Nullable Artifact original;

	/**
	 * A working copy of a new artifact, without values.
	 * 
	 * @param schema
	 *            the artifact schema
	 * @param handleSchema
	 *            the connector's artifact handle schema, which {@link #toHandle()} fills from the artifact's values
	 */
	public ArtifactWorkingCopy(Schema schema, Schema handleSchema, ArtifactRepositoryHandle repositoryHandle) {
		super(schema);
		this.repositoryHandle = Preconditions.checkNotNull(repositoryHandle, "Must provide a repository handle");
		this.handleSchema = Preconditions.checkNotNull(handleSchema, "Must provide a handle schema");
		// A null original marks a new artifact. toDelta then counts every value as a change, and
		// getOriginal builds an empty artifact.
		this.original = null;
	}

	/**
	 * A working copy of a new artifact of the given scope, holding the scope's values for the fields of the schema
	 * of the same identity or field template.
	 */
	public ArtifactWorkingCopy(Schema schema, ArtifactSchemaScope scope, Schema handleSchema,
			ArtifactRepositoryHandle repositoryHandle) {
		this(schema, handleSchema, repositoryHandle);
		// Scope fields that the artifact schema lacks are skipped instead of failing the copy.
		EntityAttributeCopier.from(scope).to(this).equivalentFieldsOnly().skipMissingTargetFields().copy();
	}

	/**
	 * Package-private, so working copies of existing artifacts are made within this package.
	 */
	ArtifactWorkingCopy(Artifact original) {
		super(original);
		this.repositoryHandle = original.getRepositoryHandle();
		this.handleSchema = original.getHandleSchema();
		this.original = original;
	}

	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	Schema getHandleSchema() {
		return handleSchema;
	}

	/**
	 * The artifact this working copy was made from; for a new artifact, one without values.
	 */
	public Artifact getOriginal() {
		// For a new artifact, each call builds a new empty artifact, so two calls never return the
		// same instance.
		return original != null ? original : new ArtifactWorkingCopy(getSchema(), handleSchema, repositoryHandle).toArtifact();
	}

	public Artifact toArtifact() {
		return new Artifact(this);
	}

	/**
	 * The changes of this working copy against the original; for a new artifact every value is a change.
	 */
	public ArtifactDelta toDelta() {
		return new ArtifactDelta(toArtifact(), original);
	}

	public ArtifactHandle toHandle() {
		// Built through a full artifact from the current values, so unsaved changes to handle
		// fields show in the handle.
		return toArtifact().toHandle();
	}

	/**
	 * Adds the comment after the artifact's comments.
	 */
	public ArtifactWorkingCopy addComment(Comment comment) {
		Preconditions.checkNotNull(comment, "Must provide a comment");
		@SuppressWarnings("unchecked")
		Field<List<Comment>> field = getSchema().getFieldChecked(StandardFields.COMMENTS);
		// An unset multi-value field reads as an empty immutable list, so this does not throw for
		// an artifact without comments. The list is copied because that list cannot be added to.
		List<Comment> comments = new ArrayList<>(getAttributeChecked(field));
		comments.add(comment);
		return setAttribute(field, comments);
	}

	@Override
	public <V> ArtifactWorkingCopy setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> ArtifactWorkingCopy setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public ArtifactWorkingCopy clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
