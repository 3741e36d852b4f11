package com.selvovo.artifacts.spi;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists the options of a field, for the entity (schema scope, artifact, search definition or repository) being
 * edited.
 */
public abstract class ListFieldOptionsOperation {

	/**
	 * Set by the runtime after injection, and only when the call has an entity; getContext throws
	 * until then, so constructors cannot use it.
	 */
	private @Nullable Entity context;

	/**
	 * The options; null or empty when there are none.
	 */
	protected abstract @Nullable List<ValueWithLabel> listOptions(Field<?> field);

	/**
	 * The order in which the options are presented; by label unless overridden.
	 */
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	/**
	 * The entity whose field's options are listed.
	 */
	protected Entity getContext() {
		Entity entity = context;
		if (entity == null) {
			throw new IllegalStateException("No context entity");
		}
		return entity;
	}

	void setContext(Entity context) {
		this.context = context;
	}

	/**
	 * Called by the runtime.
	 */
	public Options execute(Field<?> field) {
		List<ValueWithLabel> options = listOptions(field);
		// A copy is sorted, so the list the subclass returned is never changed and may be
		// immutable; null gives empty options.
		List<ValueWithLabel> sorted = options == null ? new ArrayList<>() : new ArrayList<>(options);
		sorted.sort(getOptionsOrdering(field));
		return Options.create(sorted);
	}
}
