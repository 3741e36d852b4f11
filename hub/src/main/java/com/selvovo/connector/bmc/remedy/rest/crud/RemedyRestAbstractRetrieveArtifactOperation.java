/*
 * Retrieves one Remedy entry over REST and turns it into an artifact. retrieveArtifact queries the
 * handle's type form for the entry whose type ID field equals the handle's ID. On most server
 * versions it limits the returned fields to those the field profile asks for. The entry is
 * converted into a working copy scoped to the handle's type. The location, comments and
 * attachments are then added, and a subclass hook may fill type-specific fields before the
 * artifact is produced. Subclasses can narrow the requested fields through
 * shouldRetrieveFromMainForm.
 */
package com.selvovo.connector.bmc.remedy.rest.crud;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyFormNames;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;
import com.selvovo.connector.bmc.remedy.rest.attachment.RemedyRestSmartITAttachmentFetcher;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestFieldNameProvider;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyToEntityConverter;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestAttachment;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestWorkInfo;
import com.selvovo.connector.bmc.remedy.rest.repository.RemedyRestVersionUtil;
import com.selvovo.connector.bmc.remedy.rest.workinfo.RemedyRestStandardWorkInfoFetcher;
import com.selvovo.connector.bmc.remedy.rest.workinfo.RemedyRestTaskWorkInfoFetcher;
import com.selvovo.connector.bmc.remedy.rest.workinfo.RemedyRestWorkInfoFetcher;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;
import com.selvovo.connector.bmc.remedy.url.RemedyUrl;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseRestApi.class)
public abstract class RemedyRestAbstractRetrieveArtifactOperation extends RetrieveArtifactOperation {
	@Inject
	private ArtifactRepository repository;

	@Inject
	protected RestClient restClient;
	@Inject
	protected Conversions conversions;
	@Inject
	private ArtifactFieldProfile profile;
	@Inject
	private RepositoryStateProvider stateProvider;

	@Inject
	protected ArtifactService service;

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		// The fetch comes first, so a missing entry throws before any conversion. Additional
		// fields come after conversion because the location reads the instance ID attribute that
		// the converter writes into the working copy.
		RemedyRestEntry remedyArtifact = fetchArtifact(handle);
		ArtifactWorkingCopy workingCopy = convert(remedyArtifact, handle).toWorkingCopy();
		retrieveAndConvertAdditionalFields(workingCopy);

		return workingCopy.toArtifact();
	}

	private RemedyRestEntry fetchArtifact(final ArtifactHandle handle) {

		String url = buildRetrieveUrl(handle);

		RemedyRestEntry entry = restClient.createGet(url).execute(RemedyRestResponse.class).getPayload()
				.getSingleEntry();

		// A query that yields no single entry is reported as not found rather than converted.
		if (entry == null) {
			throw new ArtifactNotFoundException();
		}

		return entry;
	}

	private String buildRetrieveUrl(ArtifactHandle handle) {
		// %22 is the URL-encoded double quote, so an ID of ABC yields the query q='<type ID
		// field>'="ABC" on the type's retrieve form.
		String url = UriUtil.replaceUriVariables("/{retrieveArtifactForm}?q='{typeId}'=%22{id}%22",
				retrieveArtifactForm(handle), typeId(handle), getId(handle));

		// On the versions excluded by supportsProfile, no fields parameter is appended and the
		// server returns the whole entry.
		return supportsProfile() ? url
				+ UriUtil.replaceFormParameters("&fields=values({fieldNames:unencoded})", getFieldNamesToRetrieve(
						handle)) : url;
	}

	private String retrieveArtifactForm(ArtifactHandle handle) {
		return RemedyFormNames.getFormNameForType(getType(handle));
	}

	private String typeId(ArtifactHandle handle) {
		return RemedyTypeId.getFieldIdForType(getType(handle));
	}

	private boolean supportsProfile() {
		// Returns false only for the versions RemedyRestVersionUtil reports as 1808 or 9104.
		return !RemedyRestVersionUtil.isRemedy1808(stateProvider) && !RemedyRestVersionUtil.isRemedy9104(stateProvider);
	}

	private String getFieldNamesToRetrieve(ArtifactHandle handle) {
		ValueWithLabel type = getType(handle);
		// This working copy exists only to obtain the schema for the handle's type. Nothing is
		// read from it or written to it otherwise.
		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(newArtifactSchemaScope().setAttribute(
				RemedyArtifactFields.TYPE, type));

		// A field is kept when shouldRetrieve accepts it and it is either not synthetic or is
		// derived. Synthetic fields that are not derived are never requested, even if the profile
		// wants them.
		List<Field<?>> fieldsToRetrieve = workingCopy.getSchema().getFields().stream().filter(this::shouldRetrieve)
				.filter(Predicates.or(Predicates.not(RemedyFieldProperties::isSynthetic), RemedyFieldProperties::isDerived))
				.collect(Collectors.toList());

		return getFieldNames(fieldsToRetrieve, type);
	}

	private boolean shouldRetrieve(Field<?> field) {
		// The instance ID field bypasses both the profile and the main-form check. This keeps the
		// location URL built after conversion supplied with its instance ID.
		return (profile.shouldRetrieve(field) && shouldRetrieveFromMainForm(field)) || isInstanceId(field);
	}

	/**
	 * Hook defaulting to true. An override returning false drops a field from the fields parameter
	 * unless it is the instance ID field.
	 */
	protected boolean shouldRetrieveFromMainForm(Field<?> field) {
		return true;
	}

	private boolean isInstanceId(Field<?> field) {
		return RemedyArtifactFields.INSTANCE_ID_TEMPLATE.equals(field.getFieldTemplate());
	}

	private String getFieldNames(List<Field<?>> fieldsToRetrieve, ValueWithLabel type) {
		// Each name is encoded before de-duplication, so schema fields that map to the same Remedy
		// name are requested once, in first-seen order. For example, "Status (A)" encodes to
		// "Status+%28A%29".
		List<? extends String> fieldNames = fieldsToRetrieve.stream()
				.map(f -> RemedyRestFieldNameProvider.getFieldName(f, type))
				.map(this::urlEncode)
				.distinct()
				.collect(Collectors.toList());

		String fieldNamesString = String.join(",", fieldNames);
		// On 1902 or higher, the encoded parentheses in the joined list are additionally escaped.
		return RemedyRestVersionUtil.isRemedy1902OrHigher(stateProvider) ? escapeBracketsInFieldNamesString(fieldNamesString)
				: fieldNamesString;
	}

	private String urlEncode(String stringToEncode) {
		try {
			// UTF-8 is a charset every Java runtime must support, so the checked exception is only
			// wrapped to satisfy the compiler.
			return URLEncoder.encode(stringToEncode, Charsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new ConnectorException(MessageFormat.format("Unable to encode string: {0}", stringToEncode), e);
		}
	}

	private String escapeBracketsInFieldNamesString(String fieldsString) {
		// Prefixes each encoded parenthesis with an encoded backslash (%5C), so "A%28B%29" becomes
		// "A%5C%28B%5C%29". The patterns contain no regex metacharacters.
		return fieldsString.replaceAll("%28", "%5C%28").replaceAll("%29", "%5C%29");
	}

	private ArtifactWorkingCopy createWorkingCopy(ArtifactHandle handle) {
		ArtifactSchemaScope scope = newArtifactSchemaScope().setAttribute(RemedyArtifactFields.TYPE, getType(handle));

		return newArtifactWorkingCopy(scope);
	}

	private RemedyToEntityConverter convert(RemedyRestEntry remedyArtifact, ArtifactHandle handle) {
		ArtifactWorkingCopy workingCopy = createWorkingCopy(handle);
		// The conversion is bound to the same working copy the converter fills, so converted
		// values land in that copy.
		return new RemedyToEntityConverter(conversions.forEntity(workingCopy), remedyArtifact, workingCopy);
	}

	private void retrieveAndConvertAdditionalFields(ArtifactWorkingCopy workingCopy) {
		convertLocationFieldOnto(workingCopy);

		// Comments and attachments are both built from work info, so the work info request is
		// skipped when the profile wants neither.
		if (shouldRetrieveCommentsOrAttachments()) {
			fetchCommentsAndAttachments(workingCopy);
		}

		retrieveAndConvertTypeSpecificFields(conversions.forEntity(workingCopy), workingCopy.getSchema());
	}

	private void convertLocationFieldOnto(ArtifactWorkingCopy workingCopy) {
		// The location is derived from the repository, the type, the ID and the instance ID that
		// conversion stored on the working copy.
		URI artifactLocation = RemedyUrl.urlForArtifactLocation(
				repository,
				getType(workingCopy.toHandle()),
				getId(workingCopy.toHandle()),
				workingCopy.getAttribute(RemedyArtifactFields.INSTANCE_ID_TEMPLATE));

		workingCopy.setAttribute(RemedyArtifactFields.LOCATION, artifactLocation);
	}

	/**
	 * Hook that does nothing by default. It receives a conversion bound to the working copy and
	 * that copy's schema.
	 */
	protected void retrieveAndConvertTypeSpecificFields(ToEntityValueConversion conversion, Schema schema) {
		// left unimplemented
	}

	protected String getId(Entity entity) {
		// Used both to build the query URL and to derive the location, so an override changes
		// both.
		return entity.getAttributeChecked(RemedyArtifactFields.ID);
	}

	private ValueWithLabel getType(Entity entity) {
		return entity.getAttributeChecked(RemedyArtifactFields.TYPE);
	}

	private boolean shouldRetrieveCommentsOrAttachments() {
		return profile.shouldRetrieve(ArtifactFields.COMMENTS) || profile.shouldRetrieve(ArtifactFields.ATTACHMENTS);
	}

	private void fetchCommentsAndAttachments(ArtifactWorkingCopy workingCopy) {
		// Work info is fetched once and shared between the attachment and comment steps.
		List<RemedyRestWorkInfo> workInfos = createWorkInfoFetcher(workingCopy).fetchWorkInfos();

		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);

		if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
			// Attachments from the attachment fetcher come first, followed by those embedded in
			// work info entries.
			List<RemedyRestAttachment> remedyAttachments = new RemedyRestSmartITAttachmentFetcher(restClient,
					workingCopy).fetchAttachments();
			remedyAttachments.addAll(extractRemedyAttachmentsFromWorkInfos(workInfos));

			workingCopy.setAttribute(ArtifactFields.ATTACHMENTS, convertAttachments(remedyAttachments, conversion));
		}

		if (profile.shouldRetrieve(ArtifactFields.COMMENTS)) {
			conversion.convert(workInfos).applyTo(ArtifactFields.COMMENTS);
		}
	}

	private RemedyRestWorkInfoFetcher createWorkInfoFetcher(ArtifactWorkingCopy workingCopy) {
		// Task types read work info through the task fetcher, and every other type through the
		// standard fetcher.
		if (RemedyArtifactType.isTask(getType(workingCopy))) {
			return new RemedyRestTaskWorkInfoFetcher(restClient, workingCopy);
		}

		return new RemedyRestStandardWorkInfoFetcher(restClient, workingCopy);
	}

	private List<RemedyRestAttachment> extractRemedyAttachmentsFromWorkInfos(List<RemedyRestWorkInfo> workInfos) {
		return workInfos.stream().flatMap(workInfo -> workInfo.getAttachments().stream())
				.filter(RemedyRestAttachment::hasAttachmentMetadata)
				.collect(Collectors.toList());
	}

	private List<Attachment> convertAttachments(List<RemedyRestAttachment> remedyAttachments,
			ToEntityValueConversion conversion) {
		// Each Remedy attachment converts to a list of attachments in the shape of the ATTACHMENTS
		// field, and these lists are flattened. A null conversion result fails with a
		// NullPointerException from checkNotNull.
		return remedyAttachments.stream().flatMap(remedyAttachment -> Preconditions.checkNotNull(
				(conversion.convert(remedyAttachment).toTypeOf(ArtifactFields.ATTACHMENTS))).stream())
				.collect(Collectors.toList());
	}

}
