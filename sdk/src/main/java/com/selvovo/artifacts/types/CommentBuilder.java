package com.selvovo.artifacts.types;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link Comment} with the fields of a schema.
 */
public class CommentBuilder extends MutableEntity {

	/**
	 * Fixed per builder and passed to each comment it builds and to its empty builders.
	 */
	private final boolean created;

	/**
	 * @param created
	 *            whether the comments built exist in their repository already
	 */
	protected CommentBuilder(Schema schema, boolean created) {
		super(schema);
		this.created = created;
	}

	/**
	 * Package-private: reached through Comment.copy, which keeps the created state.
	 */
	CommentBuilder(Comment comment) {
		super(comment);
		this.created = comment.isCreated();
	}

	/** A new builder with the same schema and created state, and no values. */
	public CommentBuilder newEmptyBuilder() {
		return new CommentBuilder(getSchema(), created);
	}

	public boolean isCreated() {
		return created;
	}

	/** The content, or null when the schema has no content field or it is empty. */
	@Nullable
	public RichText getContent() {
		// Checks the schema first, so schemas without a content field give null instead of reading
		// an absent field.
		return getSchema().hasField(CommentFields.CONTENT) ? getAttribute(CommentFields.CONTENT) : null;
	}

	public Comment create() {
		return new Comment(this);
	}

	/**
	 * Overridden only to return CommentBuilder for chaining.
	 */
	@Override
	public <V> CommentBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> CommentBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public CommentBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
