/*
 * Registers resolvers for four URL template variables, each reading the type of the current
 * entity. One resolver returns a REST path segment, and task and release artifacts go through the
 * stories endpoint. The other three return field lists and turn encoding off, so commas, colons
 * and parentheses stay as written. Two of the field-list resolvers build their lists with
 * withFields, which puts the default field set first.
 */
package com.selvovo.connector.pivotal.tracker;

import com.selvovo.artifacts.rest.url.EntityContext;
import com.selvovo.artifacts.rest.url.UrlVariableResolver;
import com.selvovo.artifacts.rest.url.UrlVariableResolverConfiguration;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

public class PivotalUrlVariableResolverConfiguration extends Configurator<UrlVariableResolverConfiguration> {
	@Override
	public void configure(UrlVariableResolverConfiguration configuration) {
		configuration.registerVariableResolver("type", TypeVariableResolver.class);
		configuration.registerVariableResolver("commentFields", CommentFieldsVariableResolver.class);
		configuration.registerVariableResolver("additionalFields", AdditionalFieldsVariableResolver.class);
		configuration.registerVariableResolver("partialArtifactFields", PartialArtifactFieldsVariableResolver.class);
	}

	private static class TypeVariableResolver extends UrlVariableResolver {

		public String resolve(EntityContext context) {
			String type = ((ValueWithLabel) context.getAttributeChecked(ArtifactFields.TYPE)).getId();
			// Example: "releases" and "tasks" both resolve to "stories"; "epics" stays "epics".
			if (type.equals("releases") || type.equals("tasks")) {
				return "stories";
			} else {
				return type;
			}
		}
	}

	private static class CommentFieldsVariableResolver extends UrlVariableResolver {

		public boolean requiresEncoding() {
			return false;
		}

		/**
		 * Example: epics give ":default,file_attachment_ids"; every other type gives
		 * ":default,commit_identifier,commit_type,file_attachment_ids".
		 */
		public String resolve(EntityContext context) {
			String type = ((ValueWithLabel) context.getAttributeChecked(ArtifactFields.TYPE)).getId();

			// Since only Epic doesn't have commit_identifier, commit_type fields we need to distinguish it from other
			// types
			// Notice that the only difference here is that string for Epic doesn't have commit_identifier, commit_type
			// fields.
			return type.equals("epics") ? withFields("file_attachment_ids") : withFields("commit_identifier",
					"commit_type", "file_attachment_ids");
		}
	}

	private static class AdditionalFieldsVariableResolver extends UrlVariableResolver {
		/**
		 * Requests each comment's default fields together with its Google and file attachments.
		 */
		private static final String COMMENTS_DESCRIPTOR = "comments(:default,google_attachments,file_attachments)";

		public boolean requiresEncoding() {
			return false;
		}

		public String resolve(EntityContext context) {
			String type = ((ValueWithLabel) context.getAttributeChecked(ArtifactFields.TYPE)).getId();
			// Starts empty, so a type other than the four listed adds no extra fields and resolves
			// to an empty string.
			String fieldBlock = "";

			// Add comments (Activity) in fields.
			if (type.equals("epics")) {
				fieldBlock = withFields("completed_at", "follower_ids", COMMENTS_DESCRIPTOR, "before_id", "after_id");
			} else if (type.equals("releases")) {
				fieldBlock = withFields("deadline", "projected_completion", "points_accepted", "points_total",
						"counts_accepted", "counts_total", "cycle_time_details", "follower_ids", COMMENTS_DESCRIPTOR,
						"before_id", "after_id");
			} else if (type.equals("stories")) {
				fieldBlock = withFields("cycle_time_details", "follower_ids", COMMENTS_DESCRIPTOR, "before_id",
						"after_id", "task_ids");
			} else if (type.equals("tasks")) {
				// Tasks only add task_ids, giving ":default,task_ids".
				fieldBlock = withFields("task_ids");
			}

			return fieldBlock;
		}
	}

	private static class PartialArtifactFieldsVariableResolver extends UrlVariableResolver {

		public boolean requiresEncoding() {
			return false;
		}

		public String resolve(EntityContext context) {
			ValueWithLabel type = (ValueWithLabel) context.getAttributeChecked(ArtifactFields.TYPE);

			// Compares the whole type value with TASK_TYPE rather than only its id; a task gives
			// "id,name,description,updated_at,tasks", any other type the same list without
			// "tasks".
			if (PivotalListFullTypeOptionsOperation.TASK_TYPE.equals(type)) {
				return String.join(",", "id", "name", "description", "updated_at", "tasks");
			}

			return String.join(",", "id", "name", "description", "updated_at");
		}
	}

	/**
	 * Example: withFields("deadline", "follower_ids") returns ":default,deadline,follower_ids".
	 */
	private static String withFields(String... fields) {
		return ":default," + String.join(",", fields);
	}
}
