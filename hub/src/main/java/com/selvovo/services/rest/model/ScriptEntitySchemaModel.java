package com.selvovo.services.rest.model;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The schemas a script sees for a collection or a model: artifact, comment and person fields keyed
 * by field identity, and the transitions with their own schemas. Any part may be null when the
 * source does not have it; a model has no transitions.
 */
public class ScriptEntitySchemaModel {

	@Nullable
	private final Map<String, FieldInfo> artifactSchema;

	@Nullable
	private final Map<String, FieldInfo> commentSchema;

	@Nullable
	private final Map<String, FieldInfo> personSchema;

	@Nullable
	private final List<TransitionSchemaModel> transitions;

	public ScriptEntitySchemaModel(@Nullable Map<String, FieldInfo> artifactSchema,
			@Nullable Map<String, FieldInfo> commentSchema, @Nullable Map<String, FieldInfo> personSchema,
			@Nullable List<TransitionSchemaModel> transitions) {
		// The maps and the list are stored as given. A missing part stays null rather than empty,
		// so readers must check each one.
		this.artifactSchema = artifactSchema;
		this.commentSchema = commentSchema;
		this.personSchema = personSchema;
		this.transitions = transitions;
	}

	/**
	 * The type name of a field (prefixed with "*" when required) and its label.
	 */
	public static class FieldInfo {

		private final String type;

		@Nullable
		private final String label;

		/**
		 * type carries no nullable annotation while label does. For a required field the type is
		 * "*" followed by the type name.
		 */
		public FieldInfo(String type, @Nullable String label) {
			this.type = type;
			this.label = label;
		}

		public String getType() {
			return type;
		}

		@Nullable
		public String getLabel() {
			return label;
		}
	}

	/**
	 * A transition and the fields that may be given when performing it.
	 */
	public static class TransitionSchemaModel {

		@Nullable
		private final String id;

		@Nullable
		private final String label;

		private final Map<String, FieldInfo> schema;

		/**
		 * schema is the only part of a transition not marked nullable; id and label may be null.
		 */
		public TransitionSchemaModel(@Nullable String id, @Nullable String label, Map<String, FieldInfo> schema) {
			this.id = id;
			this.label = label;
			this.schema = schema;
		}

		@Nullable
		public String getId() {
			return id;
		}

		@Nullable
		public String getLabel() {
			return label;
		}

		public Map<String, FieldInfo> getSchema() {
			return schema;
		}
	}
}
