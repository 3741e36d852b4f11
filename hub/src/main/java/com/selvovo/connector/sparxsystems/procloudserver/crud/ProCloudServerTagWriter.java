/*
 * Writes changed generated tag fields of an artifact delta back to the server as tagged values.
 * writeTags converts the changed String tag fields, reads the resource's current tags, then posts
 * titles not yet present to the create endpoint and titles already present to the update endpoint,
 * one request per tag. The update path reuses the identifier of the existing tag with the same
 * title and refuses any title that occurs more than once on the resource.
 */
package com.selvovo.connector.sparxsystems.procloudserver.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.sparxsystems.procloudserver.convert.fields.ProCloudServerFieldPropertyKeys;
import com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue.ProCloudServerTaggedValue;
import com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue.ProCloudServerTaggedValueWrapper;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A class for writing tags (TaggedValues) to a ProCloudServer server given an ArtifactDelta.
 * 
 * Current implementation uses the endpoints "/am/cf/taggedvalue/" (for adding) and "/am/pu/taggedvalue/" (for
 * updating), and the associated data structures {@link ProCloudServerTaggedValueWrapper} and
 * {@link ProCloudServerTaggedValue}
 */
public class ProCloudServerTagWriter {

	private final RestClient restClient;

	private final Conversions conversions;

	public ProCloudServerTagWriter(RestClient restClient, Conversions conversions) {
		this.restClient = restClient;
		this.conversions = conversions;
	}

	public void writeTags(ArtifactDelta artifactDelta) {
		// Only changed fields flagged as generated tag fields and typed String are converted;
		// other changed fields are handled elsewhere.
		List<ProCloudServerTaggedValue> changedTags = convertChangedTags(artifactDelta);

		// Current tags are read from the server at write time, using the identifier taken from the
		// delta's artifact.
		List<ProCloudServerTaggedValue> existingTaggedValues = retrieveTags(artifactDelta);

		// Titles alone decide between create and update; repeated server titles collapse to one
		// entry here.
		Set<String> existingTagNames = existingTaggedValues.stream().map(taggedValue -> taggedValue.getTitle())
				.collect(Collectors.toSet());

		// Creates are posted before the update list is built, so a duplicate-title error from the
		// update path arrives after new tags were already posted.
		addTags(getTagsToCreate(changedTags, existingTagNames));
		updateTags(getTagsToUpdate(changedTags, existingTagNames, existingTaggedValues));
	}

	private List<ProCloudServerTaggedValue> convertChangedTags(ArtifactDelta artifactDelta) {
		List<Field<String>> changedTagFields = FieldIterable.from(artifactDelta.getChangedFields())
				.filter(FieldPredicates.withPropertyValue(ProCloudServerFieldPropertyKeys.IS_GENERATED_TAG_FIELD, true))
				.type(String.class).fields();

		// Bound to the delta, so convertValueOf reads each field's new value from it.
		ToModelValueConversion toModelValueConversion = conversions.forEntity(artifactDelta);
		return changedTagFields.stream().map(
				field -> toModelValueConversion.convertValueOf(field).to(ProCloudServerTaggedValue.class))
				.collect(Collectors.toList());
	}

	private List<ProCloudServerTaggedValue> retrieveTags(ArtifactDelta artifactDelta) {
		return new ProCloudServerTagRetriever(restClient).retrieveTags(artifactDelta.toArtifact()
				.getAttributeChecked(ProCloudServerFieldTemplates.IDENTIFIER));
	}

	private void addTags(List<ProCloudServerTaggedValue> taggedValues) {
		postTags(taggedValues, "/am/cf/taggedvalue/");
	}

	private void updateTags(List<ProCloudServerTaggedValue> taggedValues) {
		postTags(taggedValues, "/am/pu/taggedvalue/");
	}

	/**
	 * One POST per tag in list order; an empty list sends no request.
	 */
	private void postTags(List<ProCloudServerTaggedValue> taggedValues, String path) {
		for (ProCloudServerTaggedValue taggedValue : taggedValues) {
			ProCloudServerTaggedValueWrapper wrapper = wrapTaggedValue(taggedValue);
			restClient.createPost(path).execute(Void.class, wrapper);
		}
	}

	private List<ProCloudServerTaggedValue> getTagsToCreate(List<ProCloudServerTaggedValue> changedTags,
			Set<String> existingTagNames) {
		return changedTags.stream().filter(tag -> !existingTagNames.contains(tag.getTitle()))
				.collect(Collectors.toList());

	}

	private List<ProCloudServerTaggedValue> getTagsToUpdate(List<ProCloudServerTaggedValue> changedTags,
			Set<String> existingTagNames, List<ProCloudServerTaggedValue> existingTaggedValues) {

		verifyNoDuplicateTagsExistForChangedTags(changedTags, existingTaggedValues);

		// For each changed tag whose title exists, the first server tag with that title supplies
		// the identifier for the update payload.
		return changedTags.stream().filter(tag -> existingTagNames.contains(tag.getTitle()))
				.map(tag -> modifyForUpdate(tag,
						lookupExistingTaggedValue(Preconditions.checkNotNull(tag.getTitle()), existingTaggedValues)))
				.collect(Collectors.toList());
	}

	/**
	 * Throws on the first changed tag whose title occurs two or more times among existing tags;
	 * with existing titles A, A, B and changed titles B, A, B passes and A throws.
	 */
	private void verifyNoDuplicateTagsExistForChangedTags(List<ProCloudServerTaggedValue> changedTags,
			List<ProCloudServerTaggedValue> existingTaggedValues) {
		Set<String> duplicateTagNames = getDuplicateTagNames(existingTaggedValues);
		for (ProCloudServerTaggedValue taggedValue : changedTags) {
			if (duplicateTagNames.contains(taggedValue.getTitle())) {
				throw new ConnectorException(
						MessageFormat.format(
								"Cannot update the value of tag ''{0}'' as multiple tags with that name exist on the resource.",
								taggedValue.getTitle()));
			}
		}
	}

	/**
	 * Single pass: a title seen a second time goes into the duplicate set, so titles A, B, A, A
	 * yield only A.
	 */
	private Set<String> getDuplicateTagNames(List<ProCloudServerTaggedValue> existingTaggedValues) {
		Set<String> existingTagNames = new HashSet<>();
		Set<String> duplicateTagNames = new HashSet<>();

		for (ProCloudServerTaggedValue taggedValue : existingTaggedValues) {
			String title = taggedValue.getTitle();
			if (existingTagNames.contains(title)) {
				duplicateTagNames.add(title);
			}
			existingTagNames.add(title);
		}
		return duplicateTagNames;
	}

	/**
	 * Builds a fresh object carrying the new value and user identifier from the change plus the
	 * existing tag's server identifier; nothing else is copied.
	 */
	private ProCloudServerTaggedValue modifyForUpdate(ProCloudServerTaggedValue incomingTaggedValue,
			ProCloudServerTaggedValue existingTaggedValue) {
		ProCloudServerTaggedValue updatedTaggedValue = new ProCloudServerTaggedValue();
		updatedTaggedValue.setValue(incomingTaggedValue.getValue());
		updatedTaggedValue.setIdentifier(existingTaggedValue.getIdentifier());
		updatedTaggedValue.setUserIdentifier(incomingTaggedValue.getUserIdentifier());
		return updatedTaggedValue;
	}

	private ProCloudServerTaggedValue lookupExistingTaggedValue(String title,
			List<ProCloudServerTaggedValue> existingTaggedValues) {
		// The exception guards the lookup; callers pass only titles already found in the existing
		// title set.
		return existingTaggedValues.stream().filter(tag -> title.equals(tag.getTitle())).findFirst()
				.orElseThrow(() -> new ConnectorException(
						MessageFormat.format("Expected to find existing tag with title ''{0}''", title)));
	}

	private ProCloudServerTaggedValueWrapper wrapTaggedValue(ProCloudServerTaggedValue taggedValue) {
		ProCloudServerTaggedValueWrapper wrapper = new ProCloudServerTaggedValueWrapper();
		wrapper.setTaggedValue(taggedValue);
		return wrapper;
	}

}
