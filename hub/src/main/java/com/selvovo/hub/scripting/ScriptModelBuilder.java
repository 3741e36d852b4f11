/*
 * Mutable, chainable builder for ScriptModel in which every field may be null until create(). The
 * builder is also the place where the validation rules live: validate() checks this builder's
 * values, and ScriptModel.validate() runs the same check on a copy. create() does not call
 * validate(), so incomplete models can still be created.
 */
package com.selvovo.hub.scripting;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.type.ValueType;

import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

public class ScriptModelBuilder {

	@Nullable
	private String id;
	@Nullable
	private String name;
	@Nullable
	private ScriptType type;
	@Nullable
	private String description;
	@Nullable
	private String content;
	@Nullable
	private ValueType<?> inputType;
	@Nullable
	private ValueType<?> outputType;
	
	ScriptModelBuilder() {
	}

	/**
	 * Copies each field, including the id, so a model taken through copy() and create() keeps its
	 * identity.
	 */
	ScriptModelBuilder(ScriptModel model) {
		Preconditions.checkNotNull(model);
		this.id = model.getId(); 
		this.name = model.getName();
		this.type = model.getType();
		this.description = model.getDescription();
		this.content = model.getContent();
		this.inputType = model.getInputType();
		this.outputType = model.getOutputType();
	}

	@Nullable
	public String getId() {
		return id;
	}
	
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
	
	public ScriptModelBuilder id(@Nullable String id) {
		this.id = id;
		return this;
	}
	
	public ScriptModelBuilder name(@Nullable String name) {
		this.name = name;
		return this;
	}

	public ScriptModelBuilder type(@Nullable ScriptType type) {
		this.type = type;
		return this;
	}

	public ScriptModelBuilder description(@Nullable String description) {
		this.description = description;
		return this;
	}

	public ScriptModelBuilder content(@Nullable String content) {
		this.content = content;
		return this;
	}
	
	@Nullable
	public ValueType<?> getInputType() {
		return inputType;
	}

	public ScriptModelBuilder inputType(@Nullable ValueType<?> inputType) {
		this.inputType = inputType;
		return this;
	}

	@Nullable
	public ValueType<?> getOutputType() {
		return outputType;
	}

	public ScriptModelBuilder outputType(@Nullable ValueType<?> outputType) {
		this.outputType = outputType;
		return this;
	}

	public ScriptModel create() {
		// When no id was set, each call draws a new random UUID, so two create() calls on the same
		// builder give two models with different ids.
		return new ScriptModel(MoreObjects.firstNonNull(id, UUID.randomUUID().toString()), this);
	}
	
	/**
	 * Checks only name, type and content; id, description and the value types are never checked.
	 * Example: a builder with name "x", no type and content "" reports two errors, for type and
	 * content.
	 */
	public ValidationStatus validate() {
		ValidationStatus status = new ValidationStatus();
		// Null and "" both count as missing; a name of only spaces passes.
		if (Strings.isNullOrEmpty(this.name)) {
			status.addError("Name must be specified.");
		}
		if (this.type == null) {
			status.addError("Type must be specified.");
		}
		if (Strings.isNullOrEmpty(this.content)) {
			status.addError("Content must be specified.");
		}
		return status;
	}

}
