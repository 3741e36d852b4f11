package com.selvovo.artifacts.types;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link Worklog} with the fields of a schema.
 */
public class WorklogBuilder extends MutableEntity {

	private final boolean created;

	/**
	 * @param created
	 *            whether the worklogs built exist in their repository already
	 */
	protected WorklogBuilder(Schema schema, boolean created) {
		super(schema);
		this.created = created;
	}

	WorklogBuilder(Worklog worklog) {
		super(worklog);
		// The created state is taken from the worklog rather than reset, so copies of existing
		// worklogs stay marked as existing.
		this.created = worklog.isCreated();
	}

	/** A new builder with the same schema and created state, and no values. */
	public WorklogBuilder newEmptyBuilder() {
		return new WorklogBuilder(getSchema(), created);
	}

	public boolean isCreated() {
		return created;
	}

	public Worklog create() {
		return new Worklog(this);
	}

	@Override
	public <V> WorklogBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> WorklogBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public WorklogBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}

	@Override
	public WorklogBuilder clearAttribute(FieldTemplate<?> template) {
		// Overridden only to return WorklogBuilder so chained calls keep this type. The other
		// overrides here do the same.
		super.clearAttribute(template);
		return this;
	}
}
