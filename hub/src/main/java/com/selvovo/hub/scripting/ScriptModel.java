/*
 * Immutable record of a script: its id, name, type, description, content, and optional input and
 * output value types. Its constructor is package-private, so code outside the package builds one
 * with builder() and ScriptModelBuilder.create(), which supplies the id. Changes go through
 * copy(), which yields a builder preloaded with every field. Validation makes such a copy too, so
 * the rules are kept only in the builder.
 */
package com.selvovo.hub.scripting;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.hub.configuration.annotations.Unique;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

public class ScriptModel {

	private final String id;
	@Nullable
	private final String name;
	@Nullable
	private final ScriptType type;
	@Nullable
	private final String description;
	@Nullable
	private final String content;
	@Nullable
	private final ValueType<?> inputType;
	@Nullable
	private final ValueType<?> outputType;

	public static ScriptModelBuilder builder() {
		return new ScriptModelBuilder();
	}

	/**
	 * Only the id is required here; each other value is taken from the builder as is and may be
	 * null.
	 */
	ScriptModel(String id, ScriptModelBuilder builder) {
		this.id = Preconditions.checkNotNull(id);
		Preconditions.checkNotNull(builder);
		this.name = builder.getName();
		this.type = builder.getType();
		this.description = builder.getDescription();
		this.content = builder.getContent();
		this.inputType = builder.getInputType();
		this.outputType = builder.getOutputType();
	}

	@Id
	public String getId() {
		return id;
	}

	@Label
	@Unique("Name")
	@Nullable
	public String getName() {
		return name;
	}

	@Nullable
	public ScriptType getType() {
		return type;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	@Nullable
	public String getContent() {
		return this.content;
	}
	
	@Nullable
	public ValueType<?> getInputType() {
		return inputType;
	}

	@Nullable
	public ValueType<?> getOutputType() {
		return outputType;
	}

	/**
	 * Every field, including the id, is copied, so create() on the result keeps this model's id
	 * unless id(...) changes it.
	 */
	public ScriptModelBuilder copy() {
		return new ScriptModelBuilder(this);
	}

	/**
	 * Any model built without a name, type or content reports errors here, even though creating it
	 * succeeded.
	 */
	public ValidationStatus validate() {
		return this.copy().validate();
	}

	@Override
	public String toString() {
		// Only id and name are printed, so the script content never appears in logs that use this
		// text.
		return MoreObjects.toStringHelper(ScriptModel.class)
				.add("id", id)
				.add("name", name)
				.toString();
	}
	
}
