package com.selvovo.connector.hp.nga.convert.values;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.exception.HpNgaUserTagAlreadyExistsException;
import com.selvovo.connector.hp.nga.exception.HpNgaUserTagIsCaseInsensitiveDuplicateException;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Converts user tags. The user tags field is a list of value-with-labels that may exist (ID + label) or not, or may
 * exist but with a different label. Tags that match an existing option by ID or label are written by ID; other tags
 * are created on the server first. Creating a tag whose label already exists on the server results in an error, which
 * is handled by {@link #handleTagAlreadyExistsException}.
 * 
 */
public class HpNgaMapToTagsConverter {
	/**
	 * Used only to post newly created tags to the tag entity collection.
	 */
	private final RestClient restClient;
	private final ArtifactOptionsProvider optionsProvider;
	ArtifactService artifactService;

	public HpNgaMapToTagsConverter(RestClient restClient, ArtifactOptionsProvider optionsProvider,
			ArtifactService artifactService) {
		this.restClient = restClient;
		this.optionsProvider = optionsProvider;
		this.artifactService = artifactService;
	}

	/**
	 * Tags are split into known IDs and unknown labels, unknown ones are created on the server,
	 * and the result lists IDs only. A clash on creation never returns normally: it ends in a
	 * duplicate-case error or a retry request.
	 */
	Map<String, Object> convert(Entity entity, Field<List<ValueWithLabel>> field, List<ValueWithLabel> value) {
		List<Map<String, Object>> existingTagIds = new ArrayList<>();
		List<Map<String, Object>> newTagLabels = new ArrayList<>();
		// Separate out tags we know already exist, and new tags we need to add
		value.stream().forEach(option -> convertOptionAndAddToList(option, entity, field, existingTagIds, newTagLabels));
		try {
			// Write any non-existent tags - this will throw an error if guessed
			// label exists with different ID.
			addNewTags(newTagLabels, existingTagIds, field);
		} catch (HpNgaUserTagAlreadyExistsException e) {
			// This call always throws, so the return below is reached only when creation
			// succeeded.
			handleTagAlreadyExistsException(entity, field, value, e);
		}
		return toModelValue(existingTagIds);
	}

	
	/**
	 * If we have a match for the ID or the guessed name, we write the found ID to the actual field. Otherwise the tag
	 * is collected by name so that it can be created.
	 */
	void convertOptionAndAddToList(ValueWithLabel option, Entity entity, Field<List<ValueWithLabel>> field,
			List<Map<String, Object>> existingTagIds, List<Map<String, Object>> newTagLabels) {
		Map<String, Object> entry = new HashMap<>();
		entry.put("type", getTagEntityType(field));
		// The option lookup runs once per tag; with a large tag list each call goes to the options
		// provider again.
		if (exactMatchExistsOnServer(option, entity, field)) {
			// The ID written is the server's, so a tag matched only by label gets the server's ID
			// instead of the guessed one.
			entry.put("id", getExistingTagOption(option, entity, field).getId());
			existingTagIds.add(entry);
		} else {
			entry.put("name", option.getLabel());
			newTagLabels.add(entry);
		}
	}

	String getTagEntityType(Field<List<ValueWithLabel>> field) {
		// Fails fast when the field has no option-entity property, since both the entry type and
		// the post URL depend on it.
		return Preconditions.checkNotNull(field.getProperty(HpNgaFieldProperties.PROP_OPTION_ENTITY));
	}

	/**
	 * Checks whether the option matches an existing option by ID or label, without throwing on a lack of match.
	 */
	boolean exactMatchExistsOnServer(ValueWithLabel option, Entity entity, Field<List<ValueWithLabel>> field) {
		ArtifactOptions fieldOptions = optionsProvider.getOptions(entity, field);
		return fieldOptions.hasById(option.getId()) || fieldOptionsHasMatchByLabel(fieldOptions, option);
	}

	private boolean fieldOptionsHasMatchByLabel(ArtifactOptions fieldOptions, ValueWithLabel option) {
		// Workaround: sometimes we get duplicate label tags.
		try {
			// hasByLabel throws IllegalStateException when several options share the label; that
			// case counts as no match, so the tag is sent for creation and the server clash is
			// handled afterwards.
			return fieldOptions.hasByLabel(option.getLabel());
		} catch (IllegalStateException e) {
			return false;
		}
	}

	void addNewTags(List<Map<String, Object>> newEntities, List<Map<String, Object>> entities,
			Field<List<ValueWithLabel>> field) {
		// With no new tags nothing is posted and the cache is left alone.
		if (!newEntities.isEmpty()) {
			HpNgaEntityCollection addedOptions = writeNewOptions(newEntities, field);
			// The option cache is dropped after a write so the next lookup sees the tags just
			// created.
			artifactService.getConnector().getRepositoryService(artifactService.getRepository())
					.invalidateCache(field);
			entities.addAll(convertAddedOptions(addedOptions));
		}
	}

	void handleTagAlreadyExistsException(Entity entity, Field<List<ValueWithLabel>> field,
			List<ValueWithLabel> value, HpNgaUserTagAlreadyExistsException e) {
		// The server list is read fresh here, not from the cached options, to find case-only
		// clashes.
		List<ValueWithLabel> serverTags = getCurrentTagsList(entity, field);
		List<ValueWithLabel> caseInsensitiveTagClash = value
				.stream()
				.filter(x -> caseInsensitiveMatchExistsOnServer(x, serverTags))
				.collect(Collectors.toList());
		// A case-only clash cannot be solved by retrying, so it fails with a message listing every
		// clashing tag; any other clash is treated as a stale cache and retried.
		if (!caseInsensitiveTagClash.isEmpty()) {
			String tagsString = caseInsensitiveTagClash
					.stream()
					.map(tag -> MessageFormat.format("Label: {0}, ID: {1}.", tag.getLabel(), tag.getId()))
					.collect(Collectors.joining(", "));
			String errorMessage = MessageFormat
					.format("The following tag(s) have a case-insensitive match to a tag on the server. Tags of different case are unsupported in this repository and need to be manually mapped. Error tags: {0}",
							tagsString);
			throw new HpNgaUserTagIsCaseInsensitiveDuplicateException(errorMessage);
		} else {
			// The cache may be out of date, or we got a dupe tag (by label).
			// Invalidate the cache and retry.
			artifactService.getConnector().getRepositoryService(artifactService.getRepository())
					.invalidateCache(field);
			throw new RetryOperationException(e);
		}
	}

	List<ValueWithLabel> getCurrentTagsList(Entity entity, Field<List<ValueWithLabel>> field) {
		return artifactService.listOptions(entity, field).toList();
	}

	/**
	 * Case-insensitive match checker. Reports whether some tag on the server differs from the option only by case,
	 * either in its ID or in its label.
	 */
	boolean caseInsensitiveMatchExistsOnServer(ValueWithLabel option,
			List<ValueWithLabel> tagsReturnedByListOptions) {
		// Example: an option labelled "Bug" matches a server tag "bug", but not "Bug" itself,
		// since exact equals are excluded.
		return tagsReturnedByListOptions
				.stream()
				.map(value -> caseInsensitiveMatch(value.getId(), option.getId())
						|| caseInsensitiveMatch(value.getLabel(), option.getLabel())).filter(Boolean::booleanValue)
				.findFirst().orElse(false);
	}

	boolean caseInsensitiveMatch(String first, String second) {
		// True only when the strings differ and differ just by case; fails if first is null.
		return first.equalsIgnoreCase(second) && !first.equals(second);
	}

	/**
	 * Return an option, using both ID and label if possible, but preferring existing ID.
	 */
	ValueWithLabel getExistingTagOption(ValueWithLabel option, Entity entity, Field<List<ValueWithLabel>> field) {
		ArtifactOptions fieldOptions = optionsProvider.getOptions(entity, field);
		if (fieldOptions.hasById(option.getId())) {
			// The ID is checked first, so when both ID and label match, different options, the ID
			// wins.
			return fieldOptions.getOrCreateById(option.getId());
		} else {
			// Guessed ID does not exist but label matches, so we correctly fill
			// the ID.
			return fieldOptions.getOrCreateByLabel(option.getLabel());
		}
	}

	HpNgaEntityCollection writeNewOptions(List<Map<String, Object>> newEntities, Field<List<ValueWithLabel>> field) {
		Map<String, Object> newEntityCollection = new HashMap<>();
		newEntityCollection.put("data", newEntities);
		// All new tags go in one post; the response entities are taken as the created tags.
		return restClient.doPost(HpNgaUrlBuilder.buildEntityCollectionUrl(getTagEntityType(field)),
				HpNgaEntityCollection.class, newEntityCollection);
	}

	List<Map<String, Object>> convertAddedOptions(HpNgaEntityCollection addedOptions) {
		return addedOptions.getEntities().stream().map(this::toMap).collect(Collectors.toList());
	}

	private Map<String, Object> toMap(HpNgaEntity addedEntry) {
		Map<String, Object> newEntry = new HashMap<>();
		newEntry.put("type", addedEntry.getType());
		newEntry.put("id", addedEntry.getId());
		return newEntry;
	}

	Map<String, Object> toModelValue(List<Map<String, Object>> entities) {
		Map<String, Object> entityCollection = new HashMap<>();
		entityCollection.put("data", entities);
		// total_count is the number of entries, e.g. three tags gives 3.
		entityCollection.put("total_count", entities.size());
		return Collections.unmodifiableMap(entityCollection);
	}

}
