/*
 * Picks the full field set for an existing artifact from the TYPE attribute in the schema scope.
 * Task artifacts get the fixed list built by getTaskFields. Every other type gets its fields from
 * the server through HpPpmRequestSchemaRetriever with the flag false, the counterpart of the true
 * used by the creation schema.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;

import java.util.List;

import javax.inject.Inject;

public class HpPpmArtifactSchema extends DefineArtifactSchemaOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		ValueWithLabel type = scope.getAttributeChecked(HpPpmFields.TYPE);
		// Only the task type is handled locally; any other type value, whatever it is, goes to the
		// server lookup.
		if (type.equals(HpPpmTypeOptionsOperation.TASK_TYPE)) {
			return getTaskFields();
		} else {
			return new HpPpmRequestSchemaRetriever(restClient, stateProvider.get()).retrieveFields(false);
		}
	}

	private List<Field<?>> getTaskFields() {
		// Returns a fresh mutable ArrayList on each call, unlike the immutable lists in the
		// sibling schemas, so a caller may change it without affecting later calls. The list uses
		// SCHEDULED_FINISH_READONLY where the creation schema uses SCHEDULED_FINISH, so the finish
		// date can be set at creation but is read-only here.
		return Lists.<Field<?>> newArrayList(HpPpmFields.PROJECT, HpPpmFields.TYPE, HpPpmFields.ID,
				HpPpmFields.FORMATTED_ID, HpPpmFields.LOCATION, HpPpmFields.NAME, HpPpmFields.STATUS,
				HpPpmFields.CLOSED, HpPpmFields.REVISION, HpPpmFields.TASK_DESCRIPTION, HpPpmFields.PRIORITY,
				HpPpmFields.SCHEDULED_START, HpPpmFields.SCHEDULED_FINISH_READONLY, HpPpmFields.SCHEDULED_DURATION,
				HpPpmFields.SCHEDULED_EFFORT, HpPpmFields.CONSTRAINT_TYPE, HpPpmFields.CONSTRAINT_DATE,
				HpPpmFields.IS_MILESTONE, HpPpmFields.IS_MAJOR_MILESTONE, HpPpmFields.MILESTONE_AUTO_COMPLETES,
				HpPpmFields.ACTIVITY, HpPpmFields.ACTIVITY_ID, HpPpmFields.ASSIGNED_ROLE,
				HpPpmFields.ASSIGNED_RESOURCES, HpPpmFields.PERCENT_COMPLETE, HpPpmFields.TOTAL_ACTUAL_EFFORT,
				HpPpmFields.PARENT, HpPpmFields.SEQUENCE_NUMBER, HpPpmFields.OUTLINE_LEVEL,
				HpPpmFields.URL_REFERENCES, HpPpmFields.CHILDREN, HpPpmFields.PREDECESSORS,
				HpPpmFields.TASK_REFERENCES, HpPpmFields.VERSION, HpPpmFields.TASK_NOTES, 
				HpPpmFields.WORKLOGS);

	}
}
