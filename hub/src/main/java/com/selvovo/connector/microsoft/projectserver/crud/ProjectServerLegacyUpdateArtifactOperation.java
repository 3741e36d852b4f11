/*
 * Updates a task on servers matching ProjectServerIsPre16ServerCondition by mixing REST and SOAP
 * calls. Basic fields go first through a digest-authenticated REST client. Then, within one SOAP
 * publisher for the project, assignments and changed custom fields are queued and publish is
 * called. Worklogs are updated last, after publish, using the map returned by the assignments
 * updater. Custom field updates start from the task's current rows, read with ReadProjectEntities
 * and narrowed to this task and the changed fields, and send both the new and the prior values.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.projectserver.ProjectServerIsPre16ServerCondition;
import com.selvovo.connector.microsoft.projectserver.model.soap.ProjectEntityType;
import com.selvovo.connector.microsoft.projectserver.model.soap.QueueUpdateProjectRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.QueueUpdateProjectResponse;
import com.selvovo.connector.microsoft.projectserver.model.soap.ReadProjectEntitiesRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.ReadProjectEntitiesResponse;
import com.selvovo.connector.microsoft.projectserver.model.soap.TaskCustomFields;
import com.selvovo.connector.microsoft.projectserver.model.soap.TaskCustomFieldsBuilder;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerCustomFields;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;
import com.selvovo.connector.microsoft.projectserver.soap.ProjectServerSoapService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(ProjectServerIsPre16ServerCondition.class)
public class ProjectServerLegacyUpdateArtifactOperation extends ProjectServerAbstractUpdateArtifactOperation {

	@Inject
	private ArtifactRepository repository;

	@Override
	protected void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException {

		// Wraps the inherited REST client with the inherited auth provider; the same wrapper
		// serves the basic fields and the worklogs.
		SharePointDigestRestClient mspsRestClient = new SharePointDigestRestClient(restClient, authProvider);
		ToModelValueConversion conversion = conversions.forEntity(delta);
		UUID projectUid = toUUID(conversion, ArtifactFields.PROJECT);
		UUID taskUid = toUUID(conversion, ProjectServerFieldTemplates.ID);

		updateBasicFields(delta, mspsRestClient);

		ProjectServerSoapPublisher publisher = new ProjectServerSoapPublisher(soapClient, projectUid);

		// The publisher is passed in, and the returned UUID-to-UUID map is needed later by
		// updateWorklogs.
		Map<UUID, UUID> assignments = new ProjectServerAssignmentsUpdater(soapClient, restClient, conversions, publisher)
				.updateAssignments(delta, projectUid, taskUid);
		if (isCustomFieldsUpdateRequired(delta)) {
			updateCustomFields(delta, projectUid, taskUid, publisher);
		}
		publisher.publish();

		ProjectServerWorklogsUpdater worklogsUpdater = new ProjectServerWorklogsUpdater(restClient, mspsRestClient,
				soapClient, conversions, repository);
		worklogsUpdater.updateWorklogs(delta, projectUid, taskUid, assignments);
	}

	private void updateCustomFields(ArtifactDelta delta, UUID projectUid, UUID taskUid,
			ProjectServerSoapPublisher publisher) {
		if (isCustomFieldsUpdateRequired(delta)) {
			// The current custom field rows are read now, when the action is queued, while the
			// update itself runs later inside the action with the session ID current at that time.
			List<TaskCustomFields> filteredTaskCustomFields = getFilteredTaskCustomFields(delta, projectUid, taskUid);
			publisher.queueAction(() -> updateTask(delta, filteredTaskCustomFields, taskUid, publisher.getSessionId()));
		}
	}

	private boolean isCustomFieldsUpdateRequired(ArtifactDelta input) {
		return !getChangedCustomFields(input).isEmpty();
	}

	/**
	 * Example: with changed custom fields A and B, and rows (this task, A), (this task, C) and
	 * (other task, A), only (this task, A) is kept.
	 */
	private List<TaskCustomFields> getFilteredTaskCustomFields(ArtifactDelta input, UUID projectUid, UUID taskUid) {
		Collection<Field<?>> changedCustomFields = getChangedCustomFields(input);
		List<TaskCustomFields> taskCustomFields = readTaskCustomFields(projectUid);

		return FluentIterable.from(taskCustomFields).filter(forTask(taskUid)).filter(in(changedCustomFields)).toList();
	}

	private Collection<Field<?>> getChangedCustomFields(ArtifactDelta input) {
		// Picks the custom fields out of the delta's changed fields; an empty result means no SOAP
		// read or update is queued.
		return ProjectServerCustomFields.getCustomFields(input.getChangedFields());
	}

	private List<TaskCustomFields> readTaskCustomFields(UUID projectUid) {
		// Reads the TaskCustomFields entities of the whole project; narrowing to one task happens
		// afterwards in memory.
		return soapClient.createCall(ProjectServerSoapService.Project.getPath())//
				.soapAction(
						"http://schemas.microsoft.com/office/project/server/webservices/Project/ReadProjectEntities")//
				.execute(ReadProjectEntitiesResponse.class,
						new ReadProjectEntitiesRequest(projectUid, ProjectEntityType.TaskCustomFields))
				.getBody().getTaskCustomFields();
	}

	private UUID updateTask(ArtifactDelta input, List<TaskCustomFields> filteredTaskCustomFields, UUID taskUid,
			UUID sessionId) {

		List<TaskCustomFields> modified = buildModifiedCustomFields(input, filteredTaskCustomFields, taskUid);
		// Both lists are built from the same filtered rows, so the request carries the new values
		// next to the values they replace.
		List<TaskCustomFields> before = buildBeforeCustomFields(input, filteredTaskCustomFields, taskUid);

		QueueUpdateProjectRequest request = new QueueUpdateProjectRequest(sessionId, modified, before);

		soapClient.createCall(ProjectServerSoapService.Project.getPath())
				.soapAction(
						"http://schemas.microsoft.com/office/project/server/webservices/Project/QueueUpdateProject")
				.execute(QueueUpdateProjectResponse.class, request);
		// The job UUID comes from the request object and is what the queued action returns.
		return request.getJobUid();
	}

	private List<TaskCustomFields> buildModifiedCustomFields(ArtifactDelta input,
			List<TaskCustomFields> filteredTaskCustomFields, UUID taskUid) {
		List<Field<?>> customChanged = ProjectServerCustomFields.getCustomFields(input.getChangedFields());
		List<TaskCustomFields> result = new ArrayList<>(customChanged.size());

		TaskCustomFieldsBuilder builder = new TaskCustomFieldsBuilder(input, conversions.forEntity(input), taskUid);
		result.addAll(builder.buildChangedFields(customChanged, filteredTaskCustomFields));

		return result;
	}

	private List<TaskCustomFields> buildBeforeCustomFields(ArtifactDelta input,
			List<TaskCustomFields> filteredTaskCustomFields, UUID taskUid) {
		List<Field<?>> customChanged = ProjectServerCustomFields.getCustomFields(input.getChangedFields());
		List<TaskCustomFields> result = new ArrayList<>();

		TaskCustomFieldsBuilder builder = new TaskCustomFieldsBuilder(input, conversions.forEntity(input), taskUid);

		for (Field<?> field : customChanged) {
			// A changed field with no prior value adds nothing, so this list can be shorter than
			// the modified list.
			if (builder.hasBeforeValue(field, filteredTaskCustomFields)) {
				result.add(builder.beforeField(field, filteredTaskCustomFields));
			}
		}

		return result;
	}

	private static Predicate<TaskCustomFields> forTask(final UUID taskUid) {
		return new Predicate<TaskCustomFields>() {
			@Override
			public boolean apply(@Nullable TaskCustomFields input) {
				// Null rows fail with NullPointerException; otherwise a row matches only when its
				// task UUID equals the given one.
				return Preconditions.checkNotNull(input).getTaskUid().equals(taskUid);
			}

		};
	}

	private static Predicate<TaskCustomFields> in(final Collection<Field<?>> customFields) {
		return new Predicate<TaskCustomFields>() {
			@Override
			public boolean apply(@Nullable TaskCustomFields input) {
				// A row matches when any changed field's identity equals the row's MdPropUid as a
				// string.
				return FieldIterable.from(customFields)
						.filter(FieldPredicates.identity(Preconditions.checkNotNull(input).getMdPropUid().toString()))
						.iterator().hasNext();
			}

		};
	}

}
