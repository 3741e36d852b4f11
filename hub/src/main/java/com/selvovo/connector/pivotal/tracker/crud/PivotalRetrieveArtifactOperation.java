/*
 * Rebuilds an Artifact from Pivotal Tracker data for a handle that carries a project and a type.
 * retrieveArtifact puts both into a new schema scope, creates a working copy and a conversion
 * bound to it, and then dispatches. Tasks are fetched under their parent story, epics and releases
 * under their own types, and every other type as a story. The set methods layer fields from common
 * to non-task to story level, each writing through apply or applyList. Those two skip any field
 * the working copy's schema lacks or the profile does not request.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.PivotalConstants;
import com.selvovo.connector.pivotal.tracker.model.CycleTimeDetails;
import com.selvovo.connector.pivotal.tracker.model.PivotalArtifact;
import com.selvovo.connector.pivotal.tracker.model.PivotalComment;
import com.selvovo.connector.pivotal.tracker.model.PivotalCommonStory;
import com.selvovo.connector.pivotal.tracker.model.PivotalEpic;
import com.selvovo.connector.pivotal.tracker.model.PivotalFileAttachment;
import com.selvovo.connector.pivotal.tracker.model.PivotalGoogleLink;
import com.selvovo.connector.pivotal.tracker.model.PivotalLabel;
import com.selvovo.connector.pivotal.tracker.model.PivotalNonTaskArtifact;
import com.selvovo.connector.pivotal.tracker.model.PivotalRelease;
import com.selvovo.connector.pivotal.tracker.model.PivotalStory;
import com.selvovo.connector.pivotal.tracker.model.PivotalTask;
import com.selvovo.connector.pivotal.tracker.options.PivotalListStateOptionsOperation;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;
import com.selvovo.connector.pivotal.tracker.search.PivotalPaginationStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalRetrieveArtifactOperation extends RetrieveArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	/**
	 * The profile gates every field write. It also decides whether the parent story and an epic's
	 * stories are fetched at all, since each of those costs an extra request.
	 */
	@Inject
	private ArtifactFieldProfile profile;

	@Override
	public Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		ValueWithLabel project = handle.getAttributeChecked(PivotalFields.PROJECT);
		ValueWithLabel type = handle.getAttributeChecked(PivotalFields.TYPE);
		// The scope has to exist before the working copy, because the working copy is created from
		// it and so sees the project and type.
		ArtifactSchemaScope scope = newArtifactSchemaScope(project, type);
		// We may place some stuff into the scope that is useful to retrieveTask
		ArtifactWorkingCopy artifactWorkingCopy = newArtifactWorkingCopy(scope);
		// The conversion writes into this working copy whenever applyTo is called.
		ToEntityValueConversion conversion = conversions.forEntity((MutableEntity) artifactWorkingCopy);

		return retrieveArtifact(type, artifactWorkingCopy, conversion);
	}

	private Artifact retrieveArtifact(ValueWithLabel type, ArtifactWorkingCopy artifactWorkingCopy,
			ToEntityValueConversion conversion) {
		// A task is recognised by its id alone, while epics and releases below are matched by full
		// ValueWithLabel equality.
		if (type.getId().equals(PivotalListFullTypeOptionsOperation.TASK_TYPE.getId())) {
			return retrieveTaskArtifact(artifactWorkingCopy, conversion);
		} else {
			return retrieveNonTaskArtifact(type, artifactWorkingCopy, conversion);
		}
	}

	private Artifact retrieveTaskArtifact(ArtifactWorkingCopy artifactWorkingCopy, ToEntityValueConversion conversion) {
		// The path places the task under its parent story, so the parent story id is part of the
		// lookup along with the project and the handle id.
		final PivotalTask pivotalTask = client.doGet(
				"/projects/{#$project}/stories/{#$parentStoryId}/tasks/{#$handleId}", PivotalTask.class);

		setTaskAttributes(artifactWorkingCopy, pivotalTask, conversion);

		return artifactWorkingCopy.toArtifact();
	}

	private Artifact retrieveNonTaskArtifact(ValueWithLabel type, ArtifactWorkingCopy artifactWorkingCopy,
			ToEntityValueConversion conversion) {
		// One template serves epics, releases and stories; only the response class differs.
		final String url = "/projects/{#$project}/{#type}/{#$handleId}?fields={#additionalFields}";

		if (type.equals(PivotalListFullTypeOptionsOperation.EPIC_TYPE)) {
			final PivotalEpic pivotalEpic = client.doGet(url, PivotalEpic.class);
			setEpicAttributes(artifactWorkingCopy, pivotalEpic, conversion);
		} else if (type.equals(PivotalListFullTypeOptionsOperation.RELEASE_TYPE)) {
			final PivotalRelease pivotalRelease = client.doGet(url, PivotalRelease.class);
			setReleaseAttributes(artifactWorkingCopy, pivotalRelease, conversion);
		} else {
			final PivotalStory pivotalStory = client.doGet(url, PivotalStory.class);
			setStoryAttributes(artifactWorkingCopy, pivotalStory, conversion);
		}

		return artifactWorkingCopy.toArtifact();
	}

	private void setTaskAttributes(ArtifactWorkingCopy workingCopy, PivotalTask pivotalTask,
			ToEntityValueConversion conversion) {
		setCommonAttributes(workingCopy, pivotalTask, conversion);
		apply(conversion, workingCopy, PivotalFields.PARENT_STORY_ID, pivotalTask.getStoryId());
		// The task's description text is stored as its name.
		apply(conversion, workingCopy, PivotalFields.TASK_NAME, pivotalTask.getDescription());
		apply(conversion, workingCopy, PivotalFields.COMPLETE, pivotalTask.getComplete());
		apply(conversion, workingCopy, PivotalFields.POSITION, pivotalTask.getPosition());
		// Fetching the parent costs a second request, so it only happens when the profile asks for
		// PARENT_STORY.
		if (profile.shouldRetrieve(PivotalFields.PARENT_STORY)) {
			PivotalCommonStory parentStoryArtifact = retrieveParentStoryArtifact(pivotalTask);
			apply(conversion, workingCopy, PivotalFields.PARENT_STORY, parentStoryArtifact);
		}
	}

	private void setEpicAttributes(final ArtifactWorkingCopy workingCopy, final PivotalEpic pivotalEpic,
			final ToEntityValueConversion conversion) {
		setCommonNonTaskAttributes(workingCopy, pivotalEpic, conversion);
		// Epics skip setCommonStoryAttributes, so they get no state, labels, owners or cycle
		// times.
		apply(conversion, workingCopy, PivotalFields.COMPLETED_AT, pivotalEpic.getCompletedAt());

		final PivotalLabel label = pivotalEpic.getLabel();
		// LABEL and STORIES both depend on the label name, so an epic without a label or without a
		// label name gets neither.
		if (label != null && label.getName() != null) {
			// The LABEL field holds the label's name here
			apply(conversion, workingCopy, PivotalFields.LABEL, label.getName());

			if (profile.shouldRetrieve(PivotalFields.STORIES)) {
				// The name was already checked above, so checkNotNull does not throw here. Stories
				// are looked up by this label.
				final List<PivotalCommonStory> storiesForEpic = getStoriesForEpic(Preconditions.checkNotNull(label.getName()));
				applyList(conversion, workingCopy, PivotalFields.STORIES, storiesForEpic, PivotalCommonStory.class);
			}
		}
	}

	private List<PivotalCommonStory> getStoriesForEpic(String epicLabel) {
		final String urlString = "/projects/{#$project}/stories?with_label={epic}";
		// The label is placed into the template through UriUtil rather than by concatenation. The
		// same url also seeds the pagination strategy.
		final String url = UriUtil.replaceFormParameters(urlString, epicLabel);
		final PivotalPaginationStrategy<PivotalCommonStory[]> paginationStrategy = new PivotalPaginationStrategy<PivotalCommonStory[]>(
				url);

		// Each page comes back as an array and is wrapped by Arrays.asList before doGetPaged
		// returns the stories.
		return client.doGetPaged(url, PivotalCommonStory[].class, paginationStrategy,
				(Function<PivotalCommonStory[], List>) Arrays::asList);
	}

	private void setStoryAttributes(final ArtifactWorkingCopy workingCopy, final PivotalStory pivotalStory,
			final ToEntityValueConversion conversion) {
		setCommonStoryAttributes(workingCopy, pivotalStory, conversion);
		// ESTIMATE is set only for plain stories; releases and epics never get it.
		apply(conversion, workingCopy, PivotalFields.ESTIMATE, pivotalStory.getEstimate());
	}

	private void setReleaseAttributes(final ArtifactWorkingCopy workingCopy, final PivotalRelease pivotalRelease,
			final ToEntityValueConversion conversion) {
		setCommonStoryAttributes(workingCopy, pivotalRelease, conversion);
		// Releases take all the story fields and add the deadline, projected completion, and point
		// and count totals.
		apply(conversion, workingCopy, PivotalFields.DEADLINE, pivotalRelease.getDeadline());
		apply(conversion, workingCopy, PivotalFields.PROJECTED_COMPLETION, pivotalRelease.getProjectedCompletion());
		apply(conversion, workingCopy, PivotalFields.POINTS_TOTAL, pivotalRelease.getPointsTotal());
		apply(conversion, workingCopy, PivotalFields.POINTS_ACCEPTED, pivotalRelease.getPointsAccepted());
		apply(conversion, workingCopy, PivotalFields.COUNTS_TOTAL, pivotalRelease.getCountsTotal());
		apply(conversion, workingCopy, PivotalFields.COUNTS_ACCEPTED, pivotalRelease.getCountsAccepted());
	}

	private void setCommonAttributes(ArtifactWorkingCopy workingCopy, PivotalArtifact pivotalArtifact,
			ToEntityValueConversion conversion) {
		// The single Pivotal id fills both ID and HANDLE_ID.
		apply(conversion, workingCopy, PivotalFields.ID, pivotalArtifact.getId());
		apply(conversion, workingCopy, PivotalFields.HANDLE_ID, pivotalArtifact.getId());
		apply(conversion, workingCopy, PivotalFields.UPDATED_AT, pivotalArtifact.getUpdatedAt());
		apply(conversion, workingCopy, PivotalFields.CREATED_AT, pivotalArtifact.getCreatedAt());
		// The update time doubles as REVISION, so the revision changes whenever the Pivotal object
		// is updated.
		apply(conversion, workingCopy, PivotalFields.REVISION, pivotalArtifact.getUpdatedAt());
	}

	private void setCommonNonTaskAttributes(ArtifactWorkingCopy workingCopy, PivotalNonTaskArtifact pivotalArtifact,
			ToEntityValueConversion conversion) {
		setCommonAttributes(workingCopy, pivotalArtifact, conversion);
		// Non-task artifacts have no parent story: the sentinel their handles carry.
		apply(conversion, workingCopy, PivotalFields.PARENT_STORY_ID, PivotalConstants.DEFAULT_PARENT_STORY_ID);
		apply(conversion, workingCopy, PivotalFields.NAME, pivotalArtifact.getName());
		apply(conversion, workingCopy, PivotalFields.DESCRIPTION, pivotalArtifact.getDescription());
		apply(conversion, workingCopy, PivotalFields.URL, pivotalArtifact.getUrl());
		// List fields pass their element class so the conversion can handle each element.
		applyList(conversion, workingCopy, PivotalFields.COMMENTS, pivotalArtifact.getComments(), PivotalComment.class);
		applyList(conversion, workingCopy, PivotalFields.GOOGLE_ATTACHMENT_LINKS,
				pivotalArtifact.getGoogleAttachmentLinks(), PivotalGoogleLink.class);
		applyList(conversion, workingCopy, PivotalFields.FOLLOWER_IDS, pivotalArtifact.getFollowerIds(), Long.class);
		applyList(conversion, workingCopy, PivotalFields.ATTACHMENTS, pivotalArtifact.getFileAttachments(),
				PivotalFileAttachment.class);
		apply(conversion, workingCopy, PivotalFields.BEFORE, pivotalArtifact.getBeforeId());
		apply(conversion, workingCopy, PivotalFields.AFTER, pivotalArtifact.getAfterId());
	}

	private void setCommonStoryAttributes(ArtifactWorkingCopy workingCopy, PivotalCommonStory pivotalStory,
			ToEntityValueConversion conversion) {
		setCommonNonTaskAttributes(workingCopy, pivotalStory, conversion);

		// Cycle-time fields are written only when Pivotal returned details. Otherwise they stay
		// unset, and checkNotNull cannot throw.
		final CycleTimeDetails cycleTimeDetails = pivotalStory.getCycleTimeDetails();
		if (cycleTimeDetails != null) {
			setCycleTimeDetails(conversion, Preconditions.checkNotNull(cycleTimeDetails), workingCopy);
		}

		setPersonFields(conversion, pivotalStory, workingCopy);

		apply(conversion, workingCopy, PivotalFields.SUBTYPE, pivotalStory.getSubtype());
		apply(conversion, workingCopy, PivotalFields.ACCEPTED_AT, pivotalStory.getAcceptedAt());
		apply(conversion, workingCopy, PivotalFields.STATE, pivotalStory.getState());
		applyList(conversion, workingCopy, PivotalFields.LABELS, pivotalStory.getLabels(), PivotalLabel.class);

		// This value is read early but used only at the end, where it decides whether the
		// integration fields are set.
		final String integrationApiId = pivotalStory.getIntegrationId();

		apply(conversion, workingCopy, PivotalFields.EXTERNAL_INTEGRATION_ID, pivotalStory.getExternalId());
		applyList(conversion, workingCopy, PivotalFields.TASKS, pivotalStory.getTaskIds(), Long.class);

		// Epic ids come from label options, not from the story's own data.
		applyList(conversion, workingCopy, PivotalFields.EPICS, findEpicsInLabels(workingCopy, pivotalStory.getLabels()),
				String.class);

		// The integration option supplies baseUrl, and the URL is baseUrl, a slash, then the
		// external id. For example, baseUrl B and external id 42 give B/42.
		if (integrationApiId != null) {
			ValueWithLabel integration = optionsProvider.getOptions(workingCopy, PivotalFields.INTEGRATION)
					.getOrCreateById(integrationApiId);
			String baseUrl = integration.getProperty("baseUrl");
			apply(conversion, workingCopy, PivotalFields.INTEGRATION, integrationApiId);
			apply(conversion, workingCopy, PivotalFields.INTEGRATION_URL, baseUrl + "/" + pivotalStory.getExternalId());
		}

		// This is written directly, so unlike the other fields it bypasses the schema and profile
		// checks. It is true only when the state equals the accepted state's id; any other state,
		// or null, gives false.
		workingCopy.setAttribute(PivotalFields.IS_ACCEPTED,
				PivotalListStateOptionsOperation.ACCEPTED_STATE.getId().equals(pivotalStory.getState()));
	}

	private void setCycleTimeDetails(ToEntityValueConversion conversion, CycleTimeDetails cycleTimeDetails,
			ArtifactWorkingCopy workingCopy) {
		apply(conversion, workingCopy, PivotalFields.TOTAL_CYCLE_TIME, cycleTimeDetails.getTotalCycleTime());

		apply(conversion, workingCopy, PivotalFields.STARTED_TIME, cycleTimeDetails.getStartedTime());
		apply(conversion, workingCopy, PivotalFields.STARTED_COUNT, cycleTimeDetails.getStartedCount());
		apply(conversion, workingCopy, PivotalFields.FINISHED_TIME, cycleTimeDetails.getFinishedTime());
		apply(conversion, workingCopy, PivotalFields.FINISHED_COUNT, cycleTimeDetails.getFinishedCount());
		apply(conversion, workingCopy, PivotalFields.DELIVERED_TIME, cycleTimeDetails.getDeliveredTime());
		apply(conversion, workingCopy, PivotalFields.DELIVERED_COUNT, cycleTimeDetails.getDeliveredCount());
		apply(conversion, workingCopy, PivotalFields.REJECTED_TIME, cycleTimeDetails.getRejectedTime());
		apply(conversion, workingCopy, PivotalFields.REJECTED_COUNT, cycleTimeDetails.getRejectedCount());
	}

	private void setPersonFields(ToEntityValueConversion conversion, final PivotalCommonStory pivotalStory,
			final ArtifactWorkingCopy workingCopy) {
		// The requester and the owners are stored as ids, not as resolved people.
		apply(conversion, workingCopy, PivotalFields.REQUESTED_BY, pivotalStory.getRequestedById());
		applyList(conversion, workingCopy, PivotalFields.OWNER_IDS, pivotalStory.getOwnerIds(), Long.class);
	}

	private List<String> findEpicsInLabels(ArtifactWorkingCopy workingCopy, List<PivotalLabel> labels) {
		// Looks up each label's option and collects the epic id stored on it, if any
		List<String> epicIds = new ArrayList<String>();
		ArtifactOptions options = optionsProvider.getOptions(workingCopy, PivotalFields.INTERNAL_LABELS_FOR_EPICS);
		for (PivotalLabel label : labels) {
			// A label without an id cannot be looked up, so it is skipped.
			String id = label.getId();
			if (id == null) {
				continue;
			}
			// Only options carrying an "Epic ID" property contribute, so the result can be shorter
			// than the label list, and it is empty when there are no labels.
			ValueWithLabel valueWithLabel = options.getOrCreateById(id);
			if (valueWithLabel.hasProperty("Epic ID")) {
				String epicId = valueWithLabel.getProperty("Epic ID");
				epicIds.add(epicId);
			}
		}

		return epicIds;
	}

	private void apply(ToEntityValueConversion conversion, ArtifactWorkingCopy workingCopy, Field<?> field,
			@Nullable Object value) {
		// A field missing from the schema is never written, even when the profile wants it. The
		// value is converted only when both checks pass.
		if (workingCopy.getSchema().hasField(field) && profile.shouldRetrieve(field)) {
			conversion.convert(value).applyTo(field);
		}
	}

	private <C> void applyList(ToEntityValueConversion conversion, ArtifactWorkingCopy workingCopy, Field<?> field,
			@Nullable List<C> value, Class<C> componentClass) {
		if (workingCopy.getSchema().hasField(field) && profile.shouldRetrieve(field)) {
			// Same gate as apply; the list is converted element by element to componentClass
			// before it is written.
			conversion.convert(value).asListOf(componentClass).applyTo(field);
		}
	}

	private ArtifactSchemaScope newArtifactSchemaScope(ValueWithLabel project, ValueWithLabel type) {
		// Starts from the superclass's base scope and then adds the handle's project and type.
		ArtifactSchemaScope scope = super.newArtifactSchemaScope();
		scope.setAttribute(PivotalFields.PROJECT, project);
		scope.setAttribute(PivotalFields.TYPE, type);

		return scope;
	}

	private PivotalCommonStory retrieveParentStoryArtifact(PivotalTask pivotalTask) {
		// not cached...
		return client.doGet("/projects/{#$project}/stories/" + pivotalTask.getStoryId(), PivotalCommonStory.class);
	}
}
