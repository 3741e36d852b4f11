package com.selvovo.connector.hp.nga.convert.values;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.exception.HpNgaUserTagAlreadyExistsException;
import com.selvovo.connector.hp.nga.exception.HpNgaUserTagIsCaseInsensitiveDuplicateException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fails before writing when a new tag has a case-insensitive match to a tag on the server. Not much more we can do
 * here - the user will need to map such tags manually.
 * 
 */
public class HpNgaMapToTagsConverterWithFix extends HpNgaMapToTagsConverter {


	public HpNgaMapToTagsConverterWithFix(RestClient restClient, ArtifactOptionsProvider optionsProvider,
			ArtifactService artifactService) {
		super(restClient, optionsProvider, artifactService);
	}

	@Override
	Map<String, Object> convert(Entity entity, Field<List<ValueWithLabel>> field, List<ValueWithLabel> value) {
		List<Map<String, Object>> existingTagIds = new ArrayList<>();
		List<Map<String, Object>> newTagLabels = new ArrayList<>();
		// Separate out tags we know already exist, and new tags we need to add
		List<ValueWithLabel> onServerTags = new ArrayList<>();
		// The server tag list is fetched once up front and reused for every option in the case
		// check.
		onServerTags.addAll(getCurrentTagsList(entity, field));
		value.stream().forEach(
				option -> convertOptionAndAddToList(option, entity, field, existingTagIds, newTagLabels, onServerTags));
		try {
			// Write any non-existent tags - this will throw an error if guessed
			// label exists with different ID.
			addNewTags(newTagLabels, existingTagIds, field);
		} catch (HpNgaUserTagAlreadyExistsException e) {
			// Reached only for clashes not caught before writing; the handler always throws.
			handleTagAlreadyExistsException(entity, field, value, e);
		}
		return toModelValue(existingTagIds);
	}

	/**
	 * If we have a match for the id or the guessed name, we write the found ID to the actual field. A new tag that
	 * matches a tag on the server only case-insensitively is rejected.
	 */
	private void convertOptionAndAddToList(ValueWithLabel option, Entity entity, Field<List<ValueWithLabel>> field,
			List<Map<String, Object>> existingTagIds, List<Map<String, Object>> newTagLabels,
			List<ValueWithLabel> tagsReturnedByListOptions) {
		Map<String, Object> entry = new HashMap<>();
		entry.put("type", getTagEntityType(field));
		if (exactMatchExistsOnServer(option, entity, field)) {
			entry.put("id", getExistingTagOption(option, entity, field).getId());
			existingTagIds.add(entry);
		} else {
			// Checked before adding to the new list, so one case-only clash aborts the whole
			// conversion before anything is posted.
			if (caseInsensitiveMatchExistsOnServer(option, tagsReturnedByListOptions)) {
				throw new HpNgaUserTagIsCaseInsensitiveDuplicateException(MessageFormat.format(
						"The following tag(s) have a case-insensitive match to a tag on the server. "
								+ "Label: {0}, ID: {1}. Tags of different case are unsupported in this repository. "
								+ "They will need to be manually mapped.", option.getLabel(), option.getId()));
			}
			entry.put("name", option.getLabel());
			newTagLabels.add(entry);
		}
	}
}
