package com.selvovo.hub.artifactmodel;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Model for the {@link Options} being used by an {@link Entity}.
 * <p>
 * This class provides access to a model's options. Options may be attached to a a Field if that Field  {@link Field#hasOptions() can have options}.
 * <p>
 * Construction occurs via the {@link #create} static methods.
 * 
 * 
 * @see LogicalArtifactWorkingCopy
 */
public class EntityModelOptions {

	private final Map<Field<?>, Options> optionsByField;

	/**
	 * Do not use! This can be construted via the {@link #create()} and {@link #create(Map)} static methods.
	 * @param options the options map for this options model
	 */
	private EntityModelOptions(Map<Field<?>, Options> options) {
		// The map is copied immutably, so nulls in it are rejected and later changes by the caller
		// have no effect.
		this.optionsByField = ImmutableMap.copyOf(Preconditions.checkNotNull(options, "Must provide options"));

		// Every key must be a field able to have options; one bad key makes construction fail.
		for (Field<?> field : options.keySet()) {
			Preconditions.checkArgument(field.hasOptions(), MessageFormat.format("Field {0} is not able to have options", field.logIdentity()));
		}
	}

	/**
	 * Get the options for the given field.
	 * <p>
	 * Getting the {@link Options} for a field should only be done with a field that {@link Field#hasOptions() can have options}.
	 * <p>
	 * Note that empty options will be returned if the field has no options. They will not be `null`.
	 * 
	 * @param field the field to get options for. The must {@link Field#hasOptions() have options}, runtime exception will be thrown if not.
	 * @return the options for the given field
	 */
	public Options getOptions(Field<?> field) {
		Preconditions.checkNotNull(field, "Must provide a field");

		// A field that cannot have options is rejected even though a lookup would just return
		// empty.
		Preconditions.checkArgument(field.hasOptions(), MessageFormat.format("Field {0} is not able to have options", field.logIdentity()));

		Options options = optionsByField.get(field);

		if (options == null) {
			// An absent entry yields a fresh empty Options and never null, so callers need no null
			// check.
			return Options.create();
		} else {
			return options;
		}
	}
	
	public Set<Field<?>> getFieldsWithOptions() {
		// Only fields with an explicit entry are listed, not every field of the schema that can
		// have options.
		return optionsByField.keySet();
	}

	public static EntityModelOptions create() {
		return new EntityModelOptions(new HashMap<>());
	}

	public static EntityModelOptions create(Map<Field<?>, Options> options) {
		return new EntityModelOptions(options);
	}
}
