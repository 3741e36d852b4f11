/*
 * Builds a full artifact from one CodeBeamer item fetched through the v1 REST client.
 * retrieveArtifact reads the item and derives its type. It then fetches the item's schema plus the
 * association-type fields from repository state, and creates a working copy over those fields.
 * Standard fields are converted first, each adding its field to a shared convertedFields set;
 * convertRemainingFields then fills only the schema fields not yet in that set from the item's
 * other properties, so this order must be kept. The field profile decides which fields are
 * converted, and downstream references are fetched and applied last.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValue;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.convert.values.CodeBeamerTypeReferenceConverter;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerAssociation;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerAttachment;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerComment;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerEnumValue;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerItem;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerSchemaResponse;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerTypeReference;
import com.selvovo.connector.intland.codebeamer.repository.CodeBeamerRepositoryStateKeys;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldTemplates;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFields;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerSchemaRetriever;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This operation is responsible for getting the artifact from the CodeBeamer repository.
 */
@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerRetrieveArtifactOperation extends RetrieveArtifactOperation {
	/**
	 * Created per instance rather than injected. associationSchemaRetriever both adds association
	 * fields to the schema and matches associations to those fields.
	 */
	private final CodeBeamerAssociationRetriever associationRetriever = new CodeBeamerAssociationRetriever();
	private final CodeBeamerAssociationSchemaRetriever associationSchemaRetriever = new CodeBeamerAssociationSchemaRetriever();

	@Inject
	private Conversions conversions;

	@Inject
	private CodeBeamerV1RestClientProvider restClient;

	@Inject
	private ArtifactFieldProfile profile;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Inject
	private ArtifactOptionsProvider provider;


	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) {
		RestClient v1Client = this.restClient.getRestClient();
		// This single item response feeds every conversion below except the associations and
		// downstream references, which need their own requests.
		CodeBeamerItem item = v1Client.doGet("/item/{#$formattedid}", CodeBeamerItem.class);
		CodeBeamerTypeReference typeReference = item.getTypeReference();
		// A missing type reference is rejected here with the item URI in the message, before any
		// schema request is made.
		if (typeReference == null) {
			throw new ConnectorException(
					MessageFormat.format("Unable to retrieve project and type information for item {0}", item.getUri()));
		}

		// type is needed to determine what extra fields are available
		List<Field<?>> fields = createSchemaFields(v1Client, item, convertToValueWithLabel(typeReference));
		// The working copy's schema is exactly the field list built above, so every
		// getFieldChecked lookup later resolves against it.
		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(fields);
		// Shared record of fields already handled; convertRemainingFields reads it to avoid
		// converting a field twice.
		Set<Field<?>> convertedFields = new HashSet<>();
		// The conversion is obtained for this working copy, and each applyTo below targets one of
		// its fields.
		ToEntityValueConversion conversion = this.conversions.forEntity(workingCopy);
		convertStandardFields(v1Client, item, conversion, workingCopy, convertedFields);

		convertRemainingFields(conversion, fields, item, convertedFields);

		// Runs after convertRemainingFields and does not add to convertedFields.
		convertDownstreamReferences(v1Client, conversion);
		return workingCopy.toArtifact();
	}

	private void convertStandardFields(RestClient v1Client, CodeBeamerItem item, ToEntityValueConversion conversion,
			ArtifactWorkingCopy workingCopy, Set<Field<?>> convertedFields) {
		convertStandardSimpleFields(item, conversion, workingCopy, convertedFields);
		convertValueWithLabelFields(item, conversion, workingCopy, convertedFields);
		convertScopeFields(item, conversion, workingCopy, convertedFields);
		convertCommentsFields(item, conversion, workingCopy, convertedFields);
		convertAttachmentFields(item, conversion, workingCopy, convertedFields);

		// The association request is skipped entirely unless the profile wants at least one
		// association field.
		if (shouldRetrieveAssociations(workingCopy)) {
			List<CodeBeamerAssociation> associations = associationRetriever.retrieveAssociations(v1Client, item);
			convertInternalAssociationFields(associations, conversion, workingCopy, convertedFields);
			convertExternalAssociationFields(associations, conversion, workingCopy, convertedFields);
		}

	}

	private boolean shouldRetrieveAssociations(ArtifactWorkingCopy workingCopy) {
		// Avoid retrieving if all association fields are not required
		return workingCopy.getSchema().getFields().stream().filter(
				CodeBeamerAssociationSchemaRetriever.isAssociationTypeInternal()
						.or(CodeBeamerAssociationSchemaRetriever.isAssociationTypeExternal()))
				.anyMatch(profile::shouldRetrieve);
	}

	/**
	 * Every internal association field is converted, even one the profile would not retrieve, once
	 * any association field is wanted.
	 */
	private void convertInternalAssociationFields(List<CodeBeamerAssociation> associations,
			ToEntityValueConversion conversion, ArtifactWorkingCopy workingCopy, Set<Field<?>> convertedFields) {

		FieldIterable.from(workingCopy.getSchema())
				.filter(CodeBeamerAssociationSchemaRetriever.isAssociationTypeInternal()).stream()
				.forEach(field -> convertInternalAssociationLink(field, associations, conversion, convertedFields));
	}

	private void convertExternalAssociationFields(List<CodeBeamerAssociation> associations,
			ToEntityValueConversion conversion, ArtifactWorkingCopy workingCopy, Set<Field<?>> convertedFields) {

		FieldIterable.from(workingCopy.getSchema())
				.filter(CodeBeamerAssociationSchemaRetriever.isAssociationTypeExternal()).stream()
				.forEach(field -> convertExternalAssociationLink(field, associations, conversion, convertedFields));
	}

	/**
	 * An association counts as external only if it has a non-empty external URL and a type URI
	 * that matches this field.
	 */
	private void convertExternalAssociationLink(Field<?> field, List<CodeBeamerAssociation> associations,
			ToEntityValueConversion conversion, Set<Field<?>> convertedFields) {

		// A field with no matching association is still applied, with an empty list.
		List<CodeBeamerAssociation> filteredAssociations = associations.stream()
				.filter(association -> !Strings.isNullOrEmpty(association.getExternalUrlReference()))
				.filter(CodeBeamerAssociation::hasTypeUri)
				.filter(association -> associationSchemaRetriever.isMatchForExternalAssociation(field,
						association.getTypeUriChecked())).collect(Collectors.toList());

		convertAssociationFields(field, filteredAssociations, conversion, convertedFields);
	}

	private void convertInternalAssociationLink(Field<?> field, List<CodeBeamerAssociation> associationList,
			ToEntityValueConversion conversion, Set<Field<?>> convertedFields) {

		// An association counts as internal only if it has a target reference with a URI and a
		// type URI that matches this field. The null checks come first so the checked getters that
		// follow do not fail.
		List<CodeBeamerAssociation> filteredAssociations = associationList.stream()
				.filter(association -> association.getToReference() != null).filter(
						association -> association.getToReferenceChecked().getUri() != null).filter(
								CodeBeamerAssociation::hasTypeUri).filter(
										association -> associationSchemaRetriever.isMatchForInternalAssociation(field,
												association.getTypeUriChecked())).collect(Collectors.toList());

		convertAssociationFields(field, filteredAssociations, conversion, convertedFields);
	}

	/**
	 * Marks the field as converted even when the filtered list is empty, so convertRemainingFields
	 * never revisits association fields.
	 */
	private void convertAssociationFields(Field<?> field, List<CodeBeamerAssociation> filteredAssociations,
			ToEntityValueConversion conversion, Set<Field<?>> convertedFields) {
		conversion.convert(filteredAssociations).applyTo(field);
		convertedFields.add(field);
	}

	/**
	 * Convert the Attachment field.
	 */
	private void convertAttachmentFields(CodeBeamerItem item, ToEntityValueConversion conversion,
			ArtifactWorkingCopy workingCopy, Set<Field<?>> convertedFields) {
		// Combine all Attachments from all Comments.
		List<CodeBeamerComment> codeBeamerComments = item.getComments();
		// Attachments are gathered only from comments. Example: two comments with 2 and 1
		// attachments give one list of 3.
		List<CodeBeamerAttachment> codeBeamerAttachments = new ArrayList<CodeBeamerAttachment>();
		for (CodeBeamerComment comment : codeBeamerComments) {
			// Add the Attachments from each Comment
			codeBeamerAttachments.addAll(comment.getAttachments());
		}

		// The list is built even when the profile skips attachments. In that case the field stays
		// unconverted and falls to convertRemainingFields.
		if (this.profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
			conversion.convert(codeBeamerAttachments).applyTo(ArtifactFields.ATTACHMENTS);
			convertedFields.add(workingCopy.getSchema().getFieldChecked(ArtifactFields.ATTACHMENTS));
		}
	}

	private void convertCommentsFields(CodeBeamerItem item, ToEntityValueConversion conversion,
			ArtifactWorkingCopy workingCopy, Set<Field<?>> convertedFields) {
		List<CodeBeamerComment> codeBeamerComments = item.getComments();
		if (this.profile.shouldRetrieve(ArtifactFields.COMMENTS)) {
			List<Comment> comments = conversion.convert(codeBeamerComments).asListOf(CodeBeamerComment.class)
					.toTypeOf(ArtifactFields.COMMENTS);

			// A null result leaves the attribute unset, but the field is still recorded as
			// converted below, so no second attempt is made.
			if (comments != null) {
				comments.sort(new CodeBeamerCommentComparator());
				workingCopy.setAttribute(ArtifactFields.COMMENTS, comments);
			}
			convertedFields.add(workingCopy.getSchema().getFieldChecked(ArtifactFields.COMMENTS));
		}
	}

	/**
	 * Project and type are converted regardless of the profile and are always recorded as
	 * converted.
	 */
	private void convertScopeFields(CodeBeamerItem item, ToEntityValueConversion conversion, Entity entity,
			Set<Field<?>> convertedFields) {
		CodeBeamerTypeReference typeReference = item.getTypeReference();
		// retrieveArtifact has already rejected a missing type reference, so this check only fails
		// if the method is reached some other way.
		Preconditions.checkNotNull(typeReference, "Unable to retrieve project and type information.");

		conversion.convert(typeReference.getProject()).applyTo(ArtifactFields.PROJECT);
		convertedFields.add(entity.getSchema().getFieldChecked(ArtifactFields.PROJECT));

		conversion.convert(typeReference).applyTo(ArtifactFields.TYPE);
		convertedFields.add(entity.getSchema().getFieldChecked(ArtifactFields.TYPE));
	}

	private void convertValueWithLabelFields(CodeBeamerItem item, ToEntityValueConversion conversion,
			ArtifactWorkingCopy workingCopy, Set<Field<?>> convertedFields) {
		// Note: most of the entries below are special cased to handle null values.
		// This is because a conversion failure can occur. Specifically the the priority conversion which can be
		// an image priority. An image priority does not have an id or value, so no enums will match it --> failure.
		// Risk: the cost to this solution is that connector is over-forgiving and will overlook other potential
		// converter bugs.
		convertEnumValueToEntity(item.getPriority(), ArtifactFields.PRIORITY, conversion, workingCopy,
				convertedFields);
		convertEnumValueToEntity(item.getResolution(), ArtifactFields.RESOLUTION, conversion, workingCopy,
				convertedFields);
		convertEnumValueToEntity(item.getSeverity(), ArtifactFields.SEVERITY, conversion, workingCopy, convertedFields);
		convertEnumValueToEntity(item.getStatus(), ArtifactFields.STATUS, conversion, workingCopy, convertedFields);
	}

	/**
	 * Converts only when the profile asks for the field.
	 */
	private void convertEnumValueToEntity(@Nullable CodeBeamerEnumValue enumValue,
			FieldTemplate<ValueWithLabel> fieldTemplate, ToEntityValueConversion conversion,
			ArtifactWorkingCopy workingCopy, Set<Field<?>> convertedFields) {
		// A null value returns without recording the field, so convertRemainingFields may still
		// look it up among the item's other properties.
		if (enumValue == null) {
			return;
		}
		if (this.profile.shouldRetrieve(fieldTemplate)) {
			convertField(enumValue, fieldTemplate, conversion, workingCopy, convertedFields);
		}
	}

	/**
	 * Each value is converted even when null, unlike convertRemainingFields, which skips null
	 * values.
	 */
	private void convertStandardSimpleFields(CodeBeamerItem item, ToEntityValueConversion conversion,
			ArtifactWorkingCopy workingCopy, Set<Field<?>> convertedFields) {
		convertField(CodeBeamerIdRetriever.getItemFormattedIdFromObject(item), ArtifactFields.FORMATTED_ID, conversion,
				workingCopy, convertedFields);
		convertField(item.getVersion(), ArtifactFields.REVISION, conversion, workingCopy, convertedFields);
		convertField(item.getName(), ArtifactFields.SUMMARY, conversion, workingCopy, convertedFields);
		convertField(item.getDescription(), ArtifactFields.RICH_TEXT_DESCRIPTION, conversion, workingCopy,
				convertedFields);
		convertField(item.getUri(), ArtifactFields.LOCATION, conversion, workingCopy, convertedFields);
		convertField(item.getSubmittedAt(), ArtifactFields.CREATED, conversion, workingCopy, convertedFields);
		convertField(item.getModifiedAt(), ArtifactFields.MODIFIED, conversion, workingCopy, convertedFields);
		convertField(item.getModifier(), ArtifactFields.MODIFIED_BY, conversion, workingCopy, convertedFields);
		convertField(item.getSubmitter(), ArtifactFields.CREATOR, conversion, workingCopy, convertedFields);

		// Parent and children come from the item itself; CHILDREN is a CodeBeamer-specific
		// template rather than a common artifact field.
		convertField(item.getParent(), ArtifactFields.PARENT_ARTIFACT, conversion, workingCopy, convertedFields);
		convertField(item.getChildren(), CodeBeamerFieldTemplates.CHILDREN, conversion, workingCopy, convertedFields);
	}

	/**
	 * The field is recorded as converted only when the profile retrieves it. Otherwise it stays
	 * open for convertRemainingFields.
	 */
	private void convertField(@Nullable Object value, FieldTemplate<?> fieldTemplate, ToEntityValueConversion conversion,
			Entity entity, Set<Field<?>> convertedFields) {
		Field<?> field = entity.getSchema().getFieldChecked(fieldTemplate);
		if (this.profile.shouldRetrieve(field)) {
			conversion.convert(value).applyTo(fieldTemplate);
			convertedFields.add(field);
		}
	}

	/**
	 * The type is resolved within a scope that carries the project, so a type reference without a
	 * project fails here with a NullPointerException from checkNotNull.
	 */
	private ValueWithLabel convertToValueWithLabel(CodeBeamerTypeReference typeReference) {
		ArtifactSchemaScope scope = newArtifactSchemaScope().setAttribute(ArtifactFields.PROJECT,
				Preconditions.checkNotNull(typeReference.getProject()).toValueWithLabel());
		return CodeBeamerTypeReferenceConverter.convertToValueWithLabel(typeReference, scope, this.provider);
	}

	/**
	 * The schema is fetched from the item URI with /schema appended. The association fields built
	 * from the ASSOCIATION_TYPES repository state are appended after the item's own fields.
	 */
	private List<Field<?>> createSchemaFields(RestClient v1Client, CodeBeamerItem item, ValueWithLabel type) {
		CodeBeamerSchemaResponse schemaResponse = v1Client.doGet(item.getUri() + "/schema",
				CodeBeamerSchemaResponse.class);
		List<Field<?>> returnValue = new ArrayList<>();
		returnValue
				.addAll(new CodeBeamerSchemaRetriever().retrieveFieldsForRetrieveArtifactOperation(schemaResponse, type));
		returnValue.addAll(this.associationSchemaRetriever.getFieldsForAssociationTypes(
				this.repositoryStateProvider.get().get(CodeBeamerRepositoryStateKeys.ASSOCIATION_TYPES)));
		return returnValue;
	}

	/**
	 * For any Fields that are not yet converted, look at the values from the model and if they are not null, convert
	 * them to the values for the Entity.
	 * 
	 * @param conversion any conversions that have already been done need to be applied first.
	 * @param fields schema of the resource
	 * @param item model from the CodeBeamer system.
	 * @param convertedFields fields that have already been converted from the model.
	 */
	private void convertRemainingFields(ToEntityValueConversion conversion, List<Field<?>> fields, CodeBeamerItem item,
			Set<Field<?>> convertedFields) {
		// Walks the full schema list, including association fields, which are skipped here because
		// the association conversion marks them.
		for (Field<?> field : fields) {
			if (convertedFields.contains(field)) {
				// handled already above
				continue;
			}
			if (this.profile.shouldRetrieve(field)) {
				// Values are looked up by field identity among the item's extra properties; a null
				// or absent value leaves the field unset.
				Object modelValue = item.getOtherProperty(field.getIdentity());
				if (modelValue != null) {
					toEntityValue(conversion, modelValue, field.getComponentType()).applyTo(field);
				}
			}
		}
	}

	/**
	 * Creates an instance of the correct {@link ToEntityValue} thing.
	 */
	private ToEntityValue toEntityValue(ToEntityValueConversion conversion, Object modelValue,
			@Nullable Class<?> componentType) {

		// Maps and lists get generic element types attached before being applied; any other value
		// is passed on as returned by convert.
		ToEntityValue toEntityValue = conversion.convert(modelValue);

		if (modelValue instanceof Map) {
			// best effort generics
			toEntityValue = toEntityValue.asMapOf(String.class, Object.class);
		} else if (modelValue instanceof List) {
			// best effort generics
			if (PersonHandle.class.equals(componentType)) {
				// Person lists arrive as lists of maps, so they are declared as such for fields
				// whose component type is PersonHandle.
				toEntityValue = toEntityValue.asListOfMap(String.class, Object.class);
			} else {
				toEntityValue = toEntityValue.asListOf(Object.class);
			}
		}
		return toEntityValue;
	}

	/**
	 * Skipped entirely, with no request made, unless the profile asks for downstream references.
	 */
	private void convertDownstreamReferences(RestClient v1Client, ToEntityValueConversion conversion) {
		if (this.profile.shouldRetrieve(CodeBeamerFields.DOWNSTREAM_REFERENCES)) {
			// A second request on the item's references path, returning an array of CodeBeamer
			// objects.
			CodeBeamerObject[] downstreamReferences = v1Client.doGet(
					"/item/{#$formattedid}/references", CodeBeamerObject[].class);
			conversion.convert(Arrays.asList(downstreamReferences)).asListOf(CodeBeamerObject.class).applyTo(
					CodeBeamerFields.DOWNSTREAM_REFERENCES);
		}
	}
}
