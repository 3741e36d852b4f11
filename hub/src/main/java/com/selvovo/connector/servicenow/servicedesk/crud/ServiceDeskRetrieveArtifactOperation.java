/*
 * Builds a complete artifact for one service desk record from the type and sys_id on the handle.
 * It fetches the record's selected fields through the Table API, then fetches comments and
 * attachments with separate requests. Every value goes through one ToEntityValueConversion bound
 * to the working copy, so the working copy must exist before any apply call. The type is applied
 * first and skipped by the generic attribute loop. Comments and attachments also feed a revision
 * built with the record's modification count. Catalog variables come last because their check
 * reads the catalog item attribute that setAttributes has already written.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValue;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.JournalEntry;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskArtifact;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskAttachment;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskCatalogVariable;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskRevision;
import com.selvovo.connector.servicenow.servicedesk.model.SingleResult;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFieldTemplates;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskSyntheticFieldUtils;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskRetrieveArtifactOperation extends RetrieveArtifactOperation {

	/**
	 * Length limit, in characters, for the limited-fields URL; at or above it buildUrl requests
	 * every field instead, accepting a larger payload to keep the URL short.
	 */
	@VisibleForTesting
	static final int URL_MAX_LENGTH = 8000;

	@Inject
	private RestClient client;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactFieldProfile profile;

	@Override
	@Blocking
	protected Artifact retrieveArtifact(ArtifactHandle handle) {
		// The working copy is built from this scope, so the type attribute must be set on the
		// scope before newArtifactWorkingCopy is called.
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		ValueWithLabel type = handle.getAttributeChecked(ServiceDeskFields.TYPE);
		scope.setAttribute(ServiceDeskFields.TYPE, type);

		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);

		// Only fields that the profile retrieves and that are not synthetic are named in the URL;
		// see getFieldIdsToSelect.
		String url = buildUrl(handle, getFieldIdsToSelect(workingCopy.getSchema()));
		ServiceDeskArtifact artifact = fetchArtifact(url);

		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);
		// The type is applied here from the table class name for the handle's type id, because
		// setAttributes deliberately skips the TYPE field.
		apply(conversion, ServiceDeskFields.TYPE, artifact.getTableClassName((type.getId())));

		// Each call yields an empty list when the schema lacks the field, or when access is denied
		// and the profile does not require that field.
		List<JournalEntry> serviceDeskComments = fetchComments(handle, workingCopy);
		List<ServiceDeskAttachment> serviceDeskAttachments = fetchAttachments(handle, workingCopy);

		setAttributes(artifact, workingCopy, conversion);
		apply(conversion, ArtifactFields.FORMATTED_ID, artifact, workingCopy);
		apply(conversion, ServiceDeskFields.ARTIFACT_URL, getArtifactUrl(handle));

		// fetchArtifact has already rejected payloads without sys_mod_count, so the modification
		// count used here is always present.
		ServiceDeskRevision revision = ServiceDeskRevision
				.builder()
				.withComments(serviceDeskComments)
				.withAttachments(serviceDeskAttachments)
				.withModCount(artifact)
				.build();
		apply(conversion, ServiceDeskFields.REVISION, revision);

		// An empty list is not applied, so the field keeps whatever the working copy already held.
		if (!serviceDeskComments.isEmpty()) {
			apply(conversion, ArtifactFields.COMMENTS, serviceDeskComments, workingCopy);
		}

		if (!serviceDeskAttachments.isEmpty()) {
			apply(conversion, ArtifactFields.ATTACHMENTS, serviceDeskAttachments, workingCopy);
		}

		// Variables and variable sets are checked separately, so either one can be fetched without
		// the other depending on the profile.
		if (shouldApplyCatalogVariableFromTemplate(type, workingCopy,
				ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLES)) {
			applyCatalogVariables(handle, workingCopy, conversion);
		}

		if (shouldApplyCatalogVariableFromTemplate(type, workingCopy,
				ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLE_SETS)) {
			applyCatalogVariablesSets(handle, workingCopy, conversion);
		}
		return workingCopy.toArtifact();
	}

	@VisibleForTesting
	String buildUrl(ArtifactHandle handle, List<String> selectFieldIds) {
		String sysId = handle.getAttributeChecked(ServiceDeskFields.SYS_ID);
		String type = handle.getAttributeChecked(ServiceDeskFields.TYPE).getId();
		String url = buildUrlForLimitedFields(selectFieldIds, sysId, type);
		// If the length of the url is over URL_MAX_LENGTH then get all the
		// fields instead.
		if (url.length() >= URL_MAX_LENGTH) {
			url = buildUrlForAllFields(sysId, type);
		}
		return url;
	}

	private String buildUrlForLimitedFields(List<String> selectFieldIds, String sysId, String type) {
		return new ServiceDeskTableApiUrlBuilder().table(type).item(sysId).limitToFields(selectFieldIds).toItemUrl();
	}

	private String buildUrlForAllFields(String sysId, String type) {
		return new ServiceDeskTableApiUrlBuilder().table(type).item(sysId).toItemUrl();
	}

	/**
	 * Example: type "incident" and sys_id "abc" give the normalized location followed by
	 * "/nav_to.do?uri=incident.do?sys_id=abc".
	 */
	private URI getArtifactUrl(ArtifactHandle handle) {
		String type = handle.getAttributeChecked(ServiceDeskFields.TYPE).getId();
		String sysId = handle.getAttributeChecked(ServiceDeskFields.SYS_ID);
		return URI.create(repository.getNormalizedLocation().toString()
				+ MessageFormat.format("/nav_to.do?uri={0}.do?sys_id={1}", type, sysId));
	}

	@VisibleForTesting
	boolean shouldApplyCatalogVariableFromTemplate(ValueWithLabel type, ArtifactWorkingCopy workingCopy,
			FieldTemplate<String> catalogVariableFieldTemplate) {
		return type.getId().equals("sc_req_item")
				&& workingCopy.getSchema().hasField(ServiceDeskFieldTemplates.CATALOG_ITEM)
				&& workingCopy.getAttribute(ServiceDeskFieldTemplates.CATALOG_ITEM) != null
				&& profile.shouldRetrieve(catalogVariableFieldTemplate);
	}

	/**
	 * Looks up the variables for the catalog item's id with a one-off retriever and applies them
	 * as a list of ServiceDeskCatalogVariable.
	 */
	private void applyCatalogVariables(ArtifactHandle handle, ArtifactWorkingCopy workingCopy,
			ToEntityValueConversion conversion) {
		Field<?> catalogVariablesField = workingCopy.getSchema()
				.getFieldChecked(ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLES);
		ValueWithLabel catalogItem = workingCopy
				.getAttributeChecked(ServiceDeskFieldTemplates.CATALOG_ITEM);
		List<ServiceDeskCatalogVariable> variables = new ServiceDeskCatalogVariableRetriever(client)
				.retrieveVariables(handle, catalogItem.getId());
		toEntityValue(conversion, variables).asListOf(ServiceDeskCatalogVariable.class).applyTo(catalogVariablesField);
	}

	/**
	 * Same as applyCatalogVariables, but it uses the variable-set retriever and targets the
	 * variable sets field.
	 */
	private void applyCatalogVariablesSets(ArtifactHandle handle, ArtifactWorkingCopy workingCopy,
			ToEntityValueConversion conversion) {
		Field<?> catalogVariableSetsField = workingCopy.getSchema()
				.getFieldChecked(ServiceDeskFieldTemplates.CATALOG_ITEM_VARIABLE_SETS);
		ValueWithLabel catalogItem = workingCopy
				.getAttributeChecked(ServiceDeskFieldTemplates.CATALOG_ITEM);
		List<ServiceDeskCatalogVariable> variables = new ServiceDeskCatalogVariableSetsRetriever(client)
				.retrieveVariables(handle, catalogItem.getId());
		toEntityValue(conversion, variables).asListOf(ServiceDeskCatalogVariable.class)
				.applyTo(catalogVariableSetsField);
	}

	/**
	 * Walks every schema field that the profile retrieves. Synthetic summary or formatted-ID
	 * fields receive the record's sys_id. TYPE, multi-value fields and Comment-typed fields are
	 * not written here.
	 */
	private void setAttributes(ServiceDeskArtifact artifact, MutableEntity workingCopy,
			ToEntityValueConversion conversion) {
		for (Field<?> field : workingCopy.getSchema().getFields()) {
			if (profile.shouldRetrieve(field)) {
				Object fieldValue = artifact.getFieldValue(field);
				if (ServiceDeskSyntheticFieldUtils.isSyntheticSummaryOrFormattedId(field)) {
					apply(conversion, field, artifact.getSysId());
				} else if (!field.getIdentity().equals(ServiceDeskFields.TYPE.getIdentity())
						&& !field.isMultiValue() && !(field.getComponentType() == Comment.class)) {
					apply(conversion, field, fieldValue);
				}
			}
		}
	}

	/**
	 * Attachment and comment values are narrowed to lists of their model types before applying. A
	 * null value is converted but never applied, so the field is left unset.
	 */
	private void apply(ToEntityValueConversion conversion, Field<?> field, @Nullable Object fieldValue) {
		ToEntityValue toEntityValue = toEntityValue(conversion, fieldValue);
		if (ArtifactFields.ATTACHMENTS.equals(field.getFieldTemplate())) {
			toEntityValue = toEntityValue.asListOf(ServiceDeskAttachment.class);
		} else if (ArtifactFields.COMMENTS.equals(field.getFieldTemplate())) {
			toEntityValue = toEntityValue.asListOf(JournalEntry.class);
		}

		if (fieldValue != null) {
			toEntityValue.applyTo(field);
		}
	}

	/**
	 * getFieldChecked requires the template to be present in the schema; callers apply COMMENTS
	 * and ATTACHMENTS only after their fetch methods found the field.
	 */
	private void apply(ToEntityValueConversion conversion, FieldTemplate<?> fieldTemplate,
			@Nullable Object fieldValue, ArtifactWorkingCopy workingCopy) {
		Field<?> field = workingCopy.getSchema().getFieldChecked(fieldTemplate);
		apply(conversion, field, fieldValue);
	}

	@SuppressWarnings("unchecked")
	private ToEntityValue toEntityValue(ToEntityValueConversion conversion, @Nullable Object fieldValue) {
		ToEntityValue toEntityValue = conversion.convert(fieldValue);
		// add an explict cast to Map<String, Object> because we know that's what
		// it is.
		if (fieldValue instanceof Map) {
			toEntityValue = toEntityValue.asMapOf(String.class, Object.class);
		}
		return toEntityValue;
	}

	/**
	 * Synthetic fields are excluded from the request; setAttributes fills the summary and
	 * formatted-ID ones from sys_id instead.
	 */
	private List<String> getFieldIdsToSelect(Schema schema) {
		return FieldIterable.from(schema).stream()
				.filter(this::shouldRequest)
				.map(Field::getIdentity)
				.collect(Collectors.toList());
	}

	private boolean shouldRequest(Field<?> field) {
		return profile.shouldRetrieve(field) && !ServiceDeskSyntheticFieldUtils.isSyntheticField(field);
	}

	@VisibleForTesting
	ServiceDeskArtifact fetchArtifact(String url) {
		// A null result becomes ArtifactNotFoundException. A payload missing sys_mod_count is
		// wrapped in RetryOperationException rather than returned.
		ServiceDeskArtifact result = client.doGet(url, SingleResult.ServiceDeskArtifactResult.class).getResult();
		if (result == null) {
			throw new ArtifactNotFoundException("Unable to find artifact given path " + url);
		} else if (!artifactHasModCount(result)) {
			throw new RetryOperationException(
					new ConnectorException(
							MessageFormat.format("Artifact {0} payload does not have a sys_mod_count.",
									result.getSysId())));
		}
		return result;
	}

	/**
	 * A PermissionDeniedException is rethrown only if the profile retrieves attachments; otherwise
	 * the result is an empty list.
	 */
	private List<ServiceDeskAttachment> fetchAttachments(ArtifactHandle handle, ArtifactWorkingCopy workingCopy) {
		if (workingCopy.getSchema().hasField(ArtifactFields.ATTACHMENTS)) {
			try {
				return createAttachmentsRetriever().retrieveAttachments(handle);
			} catch (PermissionDeniedException e) {
				// return empty attachment list if we aren't allowed to access and the field isn't required
				return handlePermissionDeniedException(e, ArtifactFields.ATTACHMENTS);
			}
		} else {
			return Collections.emptyList();
		}
	}

	private List<JournalEntry> fetchComments(ArtifactHandle handle, ArtifactWorkingCopy workingCopy) {
		// getField returns null when the schema has no comments field, and that case takes the
		// empty-list branch.
		Field<List<Comment>> commentsField = workingCopy.getSchema().getField(ArtifactFields.COMMENTS);
		if (commentsField != null) {
			// The comments field must carry the dependent-fields property; it is passed to the
			// retriever with the handle.
			String commentFields = commentsField.getPropertyChecked(ServiceDeskConstants.FIELD_PROPERTY_COMMENT_LIST_DEPENDENT_FIELDS);
			try {
				return createCommentsRetriever().retrieveComments(handle, commentFields);
			} catch (PermissionDeniedException e) {
				// return empty comment list if we aren't allowed to access and the field isn't required
				return handlePermissionDeniedException(e, ArtifactFields.COMMENTS);
			}
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Both factories are protected and non-final, so a subclass can return a different retriever.
	 */
	protected ServiceDeskRetrieveAttachmentsOperation createAttachmentsRetriever() {
		return new ServiceDeskRetrieveAttachmentsOperation(client);
	}

	protected ServiceDeskRetrieveCommentsOperation createCommentsRetriever() {
		return new ServiceDeskRetrieveCommentsOperation(client);
	}

	/**
	 * Generic in T so the same handler serves both the JournalEntry and ServiceDeskAttachment
	 * lists.
	 */
	private <T> List<T> handlePermissionDeniedException(PermissionDeniedException exception,
			FieldTemplate<?> fieldTemplate) {
		if (profile.shouldRetrieve(fieldTemplate)) {
			throw exception;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Only presence is checked; a count of zero still passes.
	 */
	private boolean artifactHasModCount(ServiceDeskArtifact artifact) {
		return artifact.getAttributes().get("sys_mod_count") != null;
	}

}
