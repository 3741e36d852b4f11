/*
 * Applies a changed artifact to its Salesforce record in two independent steps: changed fields
 * other than comments go out as one PATCH to the record's sobjects path, then changed comments go
 * to a comment updater. When a link-typed field changed, the current record is fetched first, and
 * any fields the link checker lists are dropped from the patch. The PATCH carries an
 * If-Unmodified-Since header built from the artifact's modified time, which makes the write
 * conditional under HTTP semantics.
 */
package com.selvovo.connector.salesforce.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.salesforce.convert.SalesforceToModelConverter;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.rest.SalesforceResponseProcessorForLinkedObjects;
import com.selvovo.connector.salesforce.schema.SalesforceCommentType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class SalesforceUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;
	@Inject
	private ArtifactRepository repository;
	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException {
		Artifact artifact = delta.toArtifact();
		// Runs before the comment type lookup and before any request is sent.
		SalesforceArtifactOperationValidator.verifyArtifactSupportsUpdate(stateProvider, artifact);

		SalesforceCommentType commentType =
				SalesforceCommentType.getConfiguredTypeForEntity(repository, stateProvider.get(), artifact);

		// A delta that only touches comments skips the PATCH, and a delta with no comment changes
		// skips the updater, so either step can run alone.
		if (anyObjectFieldsHaveChanged(delta)) {
			updateSalesforceObjectOnly(delta, artifact);
		}
		SalesforceCommentUpdater updater = new SalesforceCommentUpdater(commentType, delta);
		if (updater.hasChangedComments()) {
			updater.convertAndUpdate(conversions::forEntity, client);
		}
	}

	/**
	 * True when at least one changed field is not the comments field; a delta changing only
	 * comments yields false.
	 */
	private static boolean anyObjectFieldsHaveChanged(ArtifactDelta delta) {
		return delta.getChangedFields().stream()
				.anyMatch(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.COMMENTS)));
	}

	private void updateSalesforceObjectOnly(ArtifactDelta delta, Artifact artifact) {
		Set<Field<?>> fieldsToUpdate;
		// The extra GET is made only when a link-typed field changed; otherwise every changed
		// field is sent as is.
		if (deltaHasChangedArtifactLinkFields(delta)) {
			fieldsToUpdate = filterOutUnsupportedLinkValueFields(delta);
		} else {
			fieldsToUpdate = delta.getChangedFields();
		}
		// The request body is built from the entity conversion, restricted to the chosen field
		// set.
		SalesforceObject updatedObject = SalesforceToModelConverter.convert(conversions.forEntity(delta),
				fieldsToUpdate);
		// The response processor receives the artifact, and the header asks the server to apply
		// the patch only if the record is unmodified since that time.
		client.with(new SalesforceResponseProcessorForLinkedObjects(artifact))
				.createPatch("/sobjects/{#$type}/{#id}")
				.httpHeader("If-Unmodified-Since", getLastModifiedDate(artifact))
				.execute(Void.class, updatedObject);
	}

	private boolean deltaHasChangedArtifactLinkFields(ArtifactDelta delta) {
		return !FieldIterable.from(delta.getChangedFields())
				.type(ArtifactLink.class)
				.toList()
				.isEmpty();
	}

	private Set<Field<?>> filterOutUnsupportedLinkValueFields(ArtifactDelta delta) {
		// Reads the current record so the checker can compare its attributes against the changed
		// fields.
		SalesforceObject retrievedObject = client.doGet("/sobjects/{#$type}/{#id}", SalesforceObject.class);
		SalesforceUnsupportedLinkValueChecker checker = new SalesforceUnsupportedLinkValueChecker(stateProvider);
		List<String> fieldIdsToIgnore = checker.getFieldIdsToIgnore(retrievedObject.getAttributes(),
				delta.getChangedFields());
		// Keeps each changed field whose identity the checker did not list, collected into a new
		// set.
		return delta.getChangedFields().stream()
				.filter(field -> !fieldIdsToIgnore.contains(field.getIdentity()))
				.collect(Collectors.toSet());
	}

	/**
	 * Produces an HTTP-style date: English weekday and month names, time in GMT, and the zone name
	 * last.
	 */
	private String getLastModifiedDate(Artifact artifact) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe and
		// cannot be shared across calls.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(artifact.getAttributeChecked(ArtifactFields.MODIFIED));
	}
}
