package com.selvovo.connector.zendesk.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.GuardedSuspender;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.zendesk.model.ZendeskOrganization;
import com.selvovo.connector.zendesk.model.ZendeskOrganizationResponse;
import com.selvovo.connector.zendesk.model.ZendeskTicket;
import com.selvovo.connector.zendesk.model.ZendeskTicketResponse;
import com.selvovo.connector.zendesk.model.ZendeskUser;
import com.selvovo.connector.zendesk.model.ZendeskUserResponse;
import com.selvovo.connector.zendesk.options.ZendeskType;
import com.selvovo.connector.zendesk.schema.ZendeskFieldTemplates;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Waits until the Zendesk "updated" value of a ticket, organization or user has changed remotely, so that its
 * revision differs from the revision of the saved Artifact. Gives up after a fixed series of delays.
 * 
 */
public class ZendeskGuardedSuspender {

	private static final Logger LOGGER = LoggerFactory.getLogger(ZendeskGuardedSuspender.class);

	private final RestClient client;

	/**
	 * The three delays add up to about 8 seconds of waiting across the retries before giving up.
	 */
	private final static List<Duration> DELAYS = ImmutableList.of(Duration.ofSeconds(1), Duration.ofSeconds(2),
			Duration.ofSeconds(5));

	/**
	 * One suspender is shared by every call on this instance.
	 */
	private final GuardedSuspender guardedSuspender = GuardedSuspender.withDelays(DELAYS);

	public ZendeskGuardedSuspender(RestClient client) {
		this.client = client;
	}

	/**
	 * Given a delta describing changes to be made to an Artifact, wait until the Zendesk "updated" value has changed
	 * before allowing the work for the save to continue
	 *
	 * @param delta     - an ArtifactDelta with the same attribute values as the saved Artifact. 
	 * @param conversions used to convert the Zendesk "updated" value into a revision
	 */
	public void waitUntilUpdatedDateChanges(ArtifactDelta delta, Conversions conversions) {
		Artifact artifact = delta.toArtifact();
		// The id and old revision are read inside the lambda, so a missing attribute throws on the
		// first check, not before waiting.
		boolean wasConditionMet = guardedSuspender.await(
				() -> hasArtifactUpdated(artifact, artifact.getAttributeChecked(ZendeskFieldTemplates.ID),
						artifact.getAttributeChecked(ZendeskFields.REVISION), conversions));

		if (!wasConditionMet) {
			// Not observing the revision change does not fail the operation; it is only logged.
			LOGGER.warn("Gave up waiting for artifact {} to have updated revision.", artifact
					.getAttributeChecked(ZendeskFieldTemplates.ID));
		}
	}

	private boolean hasArtifactUpdated(Artifact artifact, Long id, Revision revision, Conversions conversions) {
		// A fresh working copy per check keeps the converted revision from writing into the saved
		// artifact.
		ArtifactWorkingCopy workingCopy = artifact.createWorkingCopy();
		if (ZendeskType.isTicket(artifact)) {
			return hasTicketUpdated(workingCopy, id, revision, conversions);
		} else if (ZendeskType.isOrganization(artifact)) {
			return hasOrganizationUpdated(workingCopy, id, revision, conversions);
		} else if (ZendeskType.isUser(artifact)) {
			return hasUserUpdated(workingCopy, id, revision, conversions);
		} else {
			// Only tickets, organizations and users are polled; any other type throws, which ends
			// the wait.
			throw new ConnectorException(MessageFormat.format("Got invalid artifact type {0}",
					artifact.getAttributeChecked(ArtifactFields.TYPE).getId()));
		}
	}

	/**
	 * Do an HTTP get of a Zendesk ticket and test whether the "updated" value has changed.
	 * 
	 * @param workingCopy entity converted from a task that we're looking for a change to.
	 * @param id of the Zendesk ticket to check the updated property for.
	 * @param oldRevision revision of the task as it's being saved.
	 * @param conversions used to convert the Zendesk "updated" value into a revision
	 * @return true if the revision derived from the current Zendesk "updated" value differs from oldRevision,
	 * 			  false otherwise
	 */
	private boolean hasTicketUpdated(ArtifactWorkingCopy workingCopy, Long id, Revision oldRevision,
			Conversions conversions) {
		ZendeskTicketResponse ticketResponse = client.createGet("/tickets/{id}.json", id).execute(
				ZendeskTicketResponse.class).getPayload();
		ZendeskTicket ticket = Preconditions.checkNotNull(ticketResponse.getTicket());
		// Objects.equals lets a null revision compare without an exception; any difference counts
		// as updated, not just a later one.
		return !Objects.equals(getUpdatedRevision(conversions, workingCopy, Preconditions.checkNotNull(ticket
				.getUpdated())), oldRevision);

	}

	private boolean hasOrganizationUpdated(ArtifactWorkingCopy workingCopy, Long id, Revision oldRevision,
			Conversions conversions) {
		ZendeskOrganizationResponse orgResponse = client.createGet("/organizations/{id}.json", id).execute(
				ZendeskOrganizationResponse.class).getPayload();
		ZendeskOrganization organization = Preconditions.checkNotNull(orgResponse.getOrganization());
		return !Objects.equals(getUpdatedRevision(conversions, workingCopy, Preconditions.checkNotNull(organization
				.getUpdated())), oldRevision);
	}

	private boolean hasUserUpdated(ArtifactWorkingCopy workingCopy, Long id, Revision oldRevision,
			Conversions conversions) {
		ZendeskUserResponse response = client.createGet("/users/{id}.json", id).execute(ZendeskUserResponse.class)
				.getPayload();
		ZendeskUser user = Preconditions.checkNotNull(response.getUser());
		return !Objects.equals(getUpdatedRevision(conversions, workingCopy, Preconditions.checkNotNull(user
				.getUpdated())), oldRevision);
	}

	private Revision getUpdatedRevision(Conversions conversions, ArtifactWorkingCopy workingCopy, String updated) {
		// The timestamp is converted by applying it to the working copy and reading it back, so it
		// matches how the saved revision was derived.
		conversions.forEntity((MutableEntity) workingCopy).convert(updated).applyTo(ZendeskFields.REVISION);
		return workingCopy.getAttributeChecked(ZendeskFields.REVISION);
	}
}
