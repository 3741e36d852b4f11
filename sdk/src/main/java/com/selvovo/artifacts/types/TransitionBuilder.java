package com.selvovo.artifacts.types;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.TransitionFields;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link Transition} of a repository. The builder remembers the fields that were set or
 * cleared, which its {@link #toDelta() delta} reports as changed.
 */
public class TransitionBuilder extends MutableEntity {

	private final ArtifactRepositoryHandle repositoryHandle;
	/**
	 * Insertion-ordered with one entry per field. Setting a field twice records it once, in the
	 * position of its first change.
	 */
	private final Set<Field<?>> changedFields = new LinkedHashSet<>();

	protected TransitionBuilder(Schema schema, ArtifactRepositoryHandle repositoryHandle) {
		super(schema);
		this.repositoryHandle = Preconditions.checkNotNull(repositoryHandle, "Must provide a repositoryHandle");
	}

	/**
	 * A copy starts with no changed fields, so its delta reports only what is set or cleared
	 * afterwards.
	 */
	TransitionBuilder(Transition transition) {
		super(transition);
		this.repositoryHandle = transition.getRepositoryHandle();
	}

	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	public TransitionBuilder setId(@Nullable String id) {
		return setAttribute(TransitionFields.ID, id);
	}

	public TransitionBuilder setLabel(@Nullable String label) {
		return setAttribute(TransitionFields.LABEL, label);
	}

	public Transition create() {
		return new Transition(this);
	}

	/** The transition together with the fields set or cleared on this builder. */
	public TransitionDelta toDelta() {
		return new TransitionDelta(create(), changedFields);
	}

	@Override
	public <V> TransitionBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		// Recorded on every call, even when the value is null or equals the current one.
		changedFields.add(field);
		return this;
	}

	@Override
	public <V> TransitionBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public TransitionBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		// A cleared field counts as changed too, so the delta includes removals.
		changedFields.add(field);
		return this;
	}
}
