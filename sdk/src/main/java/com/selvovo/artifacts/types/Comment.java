package com.selvovo.artifacts.types;

import com.selvovo.artifacts.CreatableEntity;
import com.selvovo.artifacts.schema.CommentFields;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A comment on an artifact. Comments are equal when their schemas and values are equal.
 */
public class Comment extends CreatableEntity {

	/**
	 * Package-private: comments are made through CommentBuilder.create.
	 */
	Comment(CommentBuilder builder) {
		super(builder.getSchema(), builder, builder.isCreated());
	}

	/** A builder holding the schema, values and created state of this comment. */
	public CommentBuilder copy() {
		return new CommentBuilder(this);
	}

	/**
	 * Whether the comment was made up by the connector, for example from a change in the
	 * repository, rather than written by a person; false when the schema has no synthetic field.
	 */
	public boolean isSynthetic() {
		return getSchema().hasField(CommentFields.SYNTHETIC)
				&& Boolean.TRUE.equals(getAttribute(CommentFields.SYNTHETIC));
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Comment holds no state beyond the entity, so value equality is all there is to compare.
		return valueEquals(obj);
	}

	@Override
	public int hashCode() {
		return valueHashCode();
	}
}
