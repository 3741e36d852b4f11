/*
 * Loads one item from a REST service and fills an artifact working copy with its field values. It
 * first reads the item, then builds a schema scope from the item's project and tracker, and runs a
 * fixed series of conversion rounds against the working copy. Every round that converts a field
 * template adds it to a shared set, so the final round can skip those templates and convert only
 * what is left. The field profile decides, per field or template, whether a value is fetched at
 * all, and subclasses supply conversion of external associations.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPredicates;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPropertyKeys;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Association;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Attachment;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3AttachmentResponse;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Comment;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Item;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3OutlineResponse;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3RelationsResponse;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Tracker;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldPropertyKeys;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldTemplates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Subclasses implement only convertExternalAssociations; everything else in retrieval is fixed
 * here.
 */
public abstract class CodeBeamerAbstractV3RetrieveArtifactOperation extends RetrieveArtifactOperation {
	@Inject
	private Conversions conversions;

	@Inject
	private RestClient restClient;

	/**
	 * Consulted before each conversion step so that fields the profile does not ask for cost no
	 * REST calls and stay unset.
	 */
	@Inject
	private ArtifactFieldProfile profile;

	/**
	 * Two GET calls always happen, one for the item and one for its tracker's project. Further
	 * calls depend on which fields the profile requests.
	 */
	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) {
		CodeBeamerV3Item item = restClient.createGet("/items/{id}", getId(handle))
				.execute(CodeBeamerV3Item.class).getPayload();

		// Shared by every conversion round; it records which templates already have a value so the
		// final generic round does not overwrite them.
		Set<FieldTemplate<?>> convertedFields = new HashSet<>();

		// The scope must exist before the working copy, since the working copy's schema (used by
		// the later rounds) is resolved within it.
		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(createScope(item, convertedFields));
		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);

		convertFields(item, workingCopy, conversion, convertedFields);

		return workingCopy.toArtifact();
	}

	private String getId(ArtifactHandle handle) {
		return handle.getAttributeChecked(ArtifactFields.FORMATTED_ID);
	}

	/**
	 * Project and type are written to the scope unconditionally, whatever the profile says, and
	 * marked converted so the remaining-fields round leaves them alone.
	 */
	private ArtifactSchemaScope createScope(CodeBeamerV3Item item, Set<FieldTemplate<?>> convertedFields) {
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		ToEntityValueConversion toScopeConversion = conversions.forEntity(scope);

		// NB: always put these fields in the scope
		toScopeConversion.convert(getProject(item.getTracker().getId())).applyTo(ArtifactFields.PROJECT);
		toScopeConversion.convert(item.getTracker()).applyTo(ArtifactFields.TYPE);
		convertedFields.add(ArtifactFields.PROJECT);
		convertedFields.add(ArtifactFields.TYPE);

		return scope;
	}

	/**
	 * Costs an extra GET on the tracker, because only the tracker payload carries the project.
	 */
	private CodeBeamerV3Object getProject(String trackerId) {
		return restClient.createGet("/trackers/{id}", trackerId)
				.execute(CodeBeamerV3Tracker.class)
				.getPayload()
				.getProject();
	}

	/**
	 * Order matters: the specialised rounds run first and fill convertedFields, and
	 * convertRemainingFields depends on that set to skip their templates.
	 */
	private void convertFields(CodeBeamerV3Item item, ArtifactWorkingCopy workingCopy,
			ToEntityValueConversion conversion, Set<FieldTemplate<?>> convertedFields) {

		convertHardCodedStandardFields(item, conversion, convertedFields);
		retrieveAndConvertConstructedFields(item, workingCopy, conversion, convertedFields);
		retrieveAndConvertComments(item, conversion, convertedFields);
		retrieveAndConvertAttachmentField(item, conversion, convertedFields);

		// By nature, convert all remaining fields
		convertRemainingFields(item, workingCopy, conversion, convertedFields);
	}

	/**
	 * The item id feeds both FORMATTED_ID and LOCATION; each is set only if the profile requests
	 * it.
	 */
	private void convertHardCodedStandardFields(CodeBeamerV3Item item, ToEntityValueConversion conversion,
			Set<FieldTemplate<?>> convertedFields) {

		convertStandardField(conversion, item.getId(), ArtifactFields.FORMATTED_ID, convertedFields);
		convertStandardField(conversion, item.getVersion(), ArtifactFields.REVISION, convertedFields);
		convertStandardField(conversion, item.getId(), ArtifactFields.LOCATION, convertedFields);
	}

	/**
	 * One relations call is made when either downstream references or any association field is
	 * requested. Sibling fields are handled afterwards, independently of that call.
	 */
	private void retrieveAndConvertConstructedFields(CodeBeamerV3Item item, ArtifactWorkingCopy workingCopy,
			ToEntityValueConversion conversion, Set<FieldTemplate<?>> convertedFields) {

		// Downstream markers and internal associations are returned from a single call, so only get that
		// no matter how many of them we need
		if (profile.shouldRetrieve(CodeBeamerFieldTemplates.DOWNSTREAM_REFERENCES)
				|| shouldRetrieveAssociations(workingCopy)) {
			CodeBeamerV3RelationsResponse relationsResponse = restClient.createGet("/items/{id}/relations",
					item.getId())
					.execute(CodeBeamerV3RelationsResponse.class)
					.getPayload();

			// Downstream references are converted whenever relations were fetched, but
			// convertStandardField still skips them unless the profile asks for them.
			convertRelations(conversion, convertedFields, relationsResponse);

			convertInternalAssociations(workingCopy, conversion, relationsResponse);

			// Calling subclass to convert external associations (agnostic from internal links)
			convertExternalAssociations(workingCopy, conversion);
		}
		retrieveAndConvertSiblingFields(item, workingCopy.getSchema(), conversion, convertedFields);
	}

	/**
	 * Called only when relations were fetched, after internal associations have been applied to
	 * the working copy.
	 */
	protected abstract void convertExternalAssociations(ArtifactWorkingCopy workingCopy, ToEntityValueConversion conversion);

	private void convertRelations(ToEntityValueConversion conversion, Set<FieldTemplate<?>> convertedFields,
			CodeBeamerV3RelationsResponse relationsResponse) {
		// NB the CodeBeamerFiedlTemplate is constructed, but the response array is already of Objects,
		// so we need no additional de/serialization logic.
		convertStandardField(conversion, relationsResponse.getDownStreamReferences(), CodeBeamerFieldTemplates.DOWNSTREAM_REFERENCES, convertedFields);
	}

	/**
	 * Each outgoing association costs one extra GET. Targets that are missing or of another type
	 * are dropped here and left to the subclass.
	 */
	private void convertInternalAssociations(ArtifactWorkingCopy workingCopy, ToEntityValueConversion conversion,
			CodeBeamerV3RelationsResponse relationsResponse) {
		if (shouldRetrieveAssociations(workingCopy)) {
			List<CodeBeamerV3Object> outgoingAssociations = relationsResponse.getOutgoingAssociations();
			Map<String, List<CodeBeamerV3Association>> internalAssocationsMap = new HashMap<>();
			for (CodeBeamerV3Object outgoing : outgoingAssociations) {
				CodeBeamerV3Association association = restClient.createGet("/associations/{id}", outgoing.getId())
						.execute(CodeBeamerV3Association.class)
						.getPayload();
				// Only deal with artifact references, other associations are covered in the subclass
				CodeBeamerV3Object assocationObject = association.getTo();
				if (assocationObject != null && "TrackerItemReference".equals(assocationObject.getType())) {
					// Groups by the association type id. An association whose type is null fails
					// here with a NullPointerException and aborts the retrieval.
					String fieldId = Preconditions.checkNotNull(association.getType()).getId();
					// A new list is created per type id on first sight and put back, so
					// associations of the same type accumulate in one list.
					List<CodeBeamerV3Association> toLinks = internalAssocationsMap.getOrDefault(fieldId, new ArrayList<>());
					toLinks.add(association);
					internalAssocationsMap.put(fieldId, toLinks);
				}
			}
			convertInternalAssociations(workingCopy, conversion, internalAssocationsMap);
		}
	}

	/**
	 * Each association field whose component type is ArtifactLink gets the list stored under its
	 * association type id. A field with no matching associations receives null, so the conversion
	 * decides what an empty link field becomes.
	 */
	private void convertInternalAssociations(ArtifactWorkingCopy workingCopy, ToEntityValueConversion conversion,
			Map<String, List<CodeBeamerV3Association>> internalAssocationsMap) {
		workingCopy.getSchema().getFields().stream()
				.filter(CodeBeamerV3FieldPredicates.isAssociationField())
				.filter(field -> ArtifactLink.class.equals(field.getComponentType()))
				.forEach(field -> conversion.convert(internalAssocationsMap.get(field.getProperty(CodeBeamerV3FieldPropertyKeys.KEY_ASSOCIATION_TYPE_ID)))
						.applyTo(field));
	}

	/**
	 * True as soon as one association field in the schema is requested by the profile; fields from
	 * other categories are ignored.
	 */
	private boolean shouldRetrieveAssociations(ArtifactWorkingCopy workingCopy) {
		return workingCopy.getSchema().getFields().stream()
				.filter(CodeBeamerV3FieldPredicates.isAssociationField())
				.anyMatch(profile::shouldRetrieve);
	}

	/**
	 * Absolute position and siblings share one outline call; neither is fetched unless PREDECESSOR
	 * is both requested and present in the schema.
	 */
	private void retrieveAndConvertSiblingFields(CodeBeamerV3Item item, Schema schema,
			ToEntityValueConversion conversion, Set<FieldTemplate<?>> convertedFields) {

		// We first convert Absolute position, then derive the siblings from the same outline
		if (shouldRetrieveSiblingFields(schema)) {
			BiMap<String, String> outline = getOutline(item);
			convertAbsolutePosition(item.getId(), outline, conversion, convertedFields);
			convertSiblings(item.getId(), outline, conversion, convertedFields);
		}
	}

	private boolean shouldRetrieveSiblingFields(Schema schema) {
		return profile.shouldRetrieve(CodeBeamerFieldTemplates.PREDECESSOR)
				&& schema.hasField(CodeBeamerFieldTemplates.PREDECESSOR);
	}

	/**
	 * Maps item id to chapter string. The Guava collector rejects duplicate item ids or duplicate
	 * chapters with an IllegalArgumentException, which the inverse lookup for siblings relies on.
	 */
	private BiMap<String, String> getOutline(CodeBeamerV3Item item) {
		String trackerId = item.getTracker().getId();
		String path = UriUtil.replacePathSegments("/trackers/{id}/outline", trackerId);

		CodeBeamerV3OutlineResponse response = restClient.doGet(path, CodeBeamerV3OutlineResponse.class);

		return response.getOutlineItems().stream().collect(ImmutableBiMap.toImmutableBiMap(
				outlineItem -> outlineItem.getItemId(), outlineItem -> outlineItem.getChapter()));
	}

	private void convertAbsolutePosition(String id, BiMap<String, String> outline, ToEntityValueConversion conversion,
			Set<FieldTemplate<?>> convertedFields) {
		// Null if the item is absent from the outline; the null is still passed on to the
		// conversion.
		String chapter = outline.get(id);

		convertStandardField(conversion, chapter, CodeBeamerFieldTemplates.ABSOLUTE_POSITION, convertedFields);
	}

	/**
	 * Example: chapter "2.3" gives prefix "2." and number 3, so the predecessor is the item at
	 * "2.2" and the successor the item at "2.4". A chapter without a dot, such as "4", looks up
	 * "3" and "5".
	 */
	private void convertSiblings(String id, BiMap<String, String> outline, ToEntityValueConversion conversion,
			Set<FieldTemplate<?>> convertedFields) {
		// The siblings are derived from the outline: the chapters before and after this one on the same level

		String predecessorId = null;
		String successorId = null;

		String chapter = outline.get(id);
		if (chapter != null) {
			// For "2.3" lastIndexOf gives 1, so the split index is 2. Without a dot it gives -1,
			// so the index is 0, the prefix is empty and the whole chapter is parsed as the
			// number.
			int indexOfLastIndex = chapter.lastIndexOf(".") + 1;
			String frontChapter = indexOfLastIndex != -1 ? chapter.substring(0, indexOfLastIndex) : "";
			// Throws NumberFormatException if the last chapter segment is not an integer.
			int lastIndex = Integer.parseInt(indexOfLastIndex != -1 ? chapter.substring(indexOfLastIndex) : chapter);
			// A chapter with no neighbour, such as "2.0" below "2.1", is simply absent from the
			// inverse map, so the id stays null.
			predecessorId = outline.inverse().get(frontChapter + Integer.toString(lastIndex - 1));
			successorId = outline.inverse().get(frontChapter + Integer.toString(lastIndex + 1));
		}

		// A sibling id is wrapped as a tracker item reference so it converts like other links; a
		// missing sibling converts from null.
		convertStandardField(conversion, predecessorId == null ? null : new CodeBeamerV3Object(predecessorId,
				"TrackerItemReference"),
				CodeBeamerFieldTemplates.PREDECESSOR, convertedFields);
		convertStandardField(conversion, successorId == null ? null : new CodeBeamerV3Object(successorId,
				"TrackerItemReference"),
				CodeBeamerFieldTemplates.SUCCESSOR, convertedFields);
	}

	/**
	 * The shared helper for optional templates: nothing is converted or recorded unless the
	 * profile requests the template, so unrequested templates remain eligible for the final round.
	 */
	private void convertStandardField(ToEntityValueConversion conversion, Object value, FieldTemplate<?> template,
			Set<FieldTemplate<?>> convertedFields) {
		if (profile.shouldRetrieve(template)) {
			conversion.convert(value).applyTo(template);
			convertedFields.add(template);
		}
	}

	private void retrieveAndConvertComments(CodeBeamerV3Item item, ToEntityValueConversion conversion,
			Set<FieldTemplate<?>> convertedFields) {
		if (profile.shouldRetrieve(ArtifactFields.COMMENTS)) {
			List<CodeBeamerV3Comment> comments = retrieveComments(item);
			conversion.convert(comments).applyTo(ArtifactFields.COMMENTS);
			convertedFields.add(ArtifactFields.COMMENTS);
		}
	}

	/**
	 * The item payload's comment list is used only as an emptiness check; when it has entries, the
	 * full comments are fetched in a separate call.
	 */
	private List<CodeBeamerV3Comment> retrieveComments(CodeBeamerV3Item item) {
		// Optimization : if no comments , no need to bother querying
		if (item.getComments().isEmpty()) {
			return ImmutableList.of();
		}
		return Arrays.asList(restClient.doGet("/items/{#$formattedid}/comments", CodeBeamerV3Comment[].class));
	}

	/**
	 * Same pattern as comments: convert only when requested, then mark the template done.
	 */
	private void retrieveAndConvertAttachmentField(CodeBeamerV3Item item, ToEntityValueConversion conversion,
			Set<FieldTemplate<?>> convertedFields) {
		if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
			List<CodeBeamerV3Attachment> attachments = retrieveAttachments(item);
			conversion.convert(attachments).applyTo(ArtifactFields.ATTACHMENTS);
			convertedFields.add(ArtifactFields.ATTACHMENTS);
		}
	}

	/**
	 * An empty list skips the attachments call; otherwise the attachment list comes from the
	 * response wrapper.
	 */
	private List<CodeBeamerV3Attachment> retrieveAttachments(CodeBeamerV3Item item) {
		// Optimization : if no comments , no need to bother querying
		if (item.getComments().isEmpty()) {
			return ImmutableList.of();
		}
		return restClient.doGet("/items/{#$formattedid}/attachments", CodeBeamerV3AttachmentResponse.class)
				.getAttachments();
	}

	/**
	 * Association fields are excluded here because the relations round handles them, even when
	 * that round was not run.
	 */
	private void convertRemainingFields(CodeBeamerV3Item item, ArtifactWorkingCopy workingCopy,
			ToEntityValueConversion conversion, Set<FieldTemplate<?>> convertedFields) {

		workingCopy.getSchema().getFields().stream()
				// Associations fields are converted by previous rounds
				.filter(FieldPredicates.not(CodeBeamerV3FieldPredicates.isAssociationField()))
				.filter(field -> canConvert(field, convertedFields))
				.filter(this::shouldRetrieve)
				.forEach(field -> convertField(field, item, conversion));
	}

	/**
	 * A field with no template can never appear in the converted set, so it is always eligible
	 * here.
	 */
	private boolean canConvert(Field<?> field, Set<FieldTemplate<?>> convertedFields) {
		return field.getFieldTemplate() == null || !convertedFields.contains(field.getFieldTemplate());
	}

	private boolean shouldRetrieve(Field<?> field) {
		return profile.shouldRetrieve(field);
	}

	/**
	 * A field carrying an API name property is read from the item's named properties; any other
	 * field is treated as a custom field.
	 */
	private void convertField(Field<?> field, CodeBeamerV3Item item, ToEntityValueConversion conversion) {
		if (field.hasProperty(CodeBeamerFieldPropertyKeys.API_NAME)) {
			convertAsDynamicStandardField(field, item, conversion);
		} else {
			convertAsCustomField(field, item, conversion);
		}
	}

	/**
	 * The API name must be present, since convertField checks for it; the value may be null and is
	 * converted as is.
	 */
	private void convertAsDynamicStandardField(Field<?> field, CodeBeamerV3Item item, ToEntityValueConversion conversion) {
		Object value = item.getOtherProperty(Preconditions.checkNotNull(field.getProperty(CodeBeamerFieldPropertyKeys.API_NAME)));
		conversion.convert(value).applyTo(field);
	}

	/**
	 * The field identity must parse as an int, or NumberFormatException ends the retrieval.
	 */
	private void convertAsCustomField(Field<?> field, CodeBeamerV3Item item, ToEntityValueConversion conversion) {
		// Custom field "ids" are the bare integer
		Object value = item.getCustomFieldValue(Integer.parseInt(field.getIdentity()));
		conversion.convert(value).applyTo(field);
	}

}
