package com.selvovo.artifacts.types;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds an {@link Attachment} with the fields of a schema.
 */
public class AttachmentBuilder extends MutableEntity {

	/**
	 * Both are fixed per builder and passed on to every attachment it creates and to its empty
	 * builders.
	 */
	private final boolean created;
	@Nullable
	private final ArtifactHandle artifactHandle;

	/**
	 * @param created
	 *            whether the attachments built exist in their repository already
	 * @param artifactHandle
	 *            the artifact the attachments built belong to, if known
	 */
	protected AttachmentBuilder(Schema schema, boolean created, @Nullable ArtifactHandle artifactHandle) {
		super(schema);
		this.created = created;
		this.artifactHandle = artifactHandle;
	}

	/**
	 * For attachments whose artifact is not known; toHandle fails on them.
	 */
	protected AttachmentBuilder(Schema schema, boolean created) {
		this(schema, created, null);
	}

	/**
	 * Keeps the artifact and created state of the given attachment along with its values.
	 */
	protected AttachmentBuilder(Attachment attachment) {
		super(attachment);
		this.created = attachment.isCreated();
		this.artifactHandle = attachment.getArtifactHandle();
	}

	/** A new builder with the same schema, created state and artifact, and no values. */
	public AttachmentBuilder newEmptyBuilder() {
		return new AttachmentBuilder(getSchema(), created, artifactHandle);
	}

	public boolean isCreated() {
		return created;
	}

	@Nullable
	public ArtifactHandle getArtifactHandle() {
		return artifactHandle;
	}

	/**
	 * Each call makes a new attachment from the current values and can be repeated.
	 */
	public Attachment create() {
		return new Attachment(this);
	}

	@Override
	public <V> AttachmentBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> AttachmentBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public AttachmentBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
