package com.selvovo.connector.jama.crud.rest;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.JamaProjectLock;
import com.selvovo.connector.jama.crud.JamaUrlParser;
import com.selvovo.connector.jama.model.rest.JamaRestMetaResponse;
import com.selvovo.connector.jama.model.rest.JamaRestTag;
import com.selvovo.connector.jama.schema.JamaFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Given an ArtifactDelta, adds or removes tags from a Jama item. If there is a <bold>new</bold> tag
 * (i.e. a tag that doesn't already exist in Jama) then the item's project is locked and the tag is created. After it is
 * created, the tags is added to the item. If the referenced tag already exists, no project lock is issued - the
 * existing tag is simply added to the item.
 */
class JamaRestTagsUpdater {
    /**
     * Adds and removes tags on a single item according to a delta.
     */
    private final ArtifactDelta delta;
    private final RestClient restClient;
    private final ArtifactOptionsProvider optionsProvider;
    private final JamaProjectLock lock;
    private static final String ITEM_TAG_URI = "{#base}/items/{#$id}/tags";
    private static final String ALREADY_CREATED_ERROR_PREFIX = "A tag with the ID";
    private static final String ALREADY_CREATED_ERROR_SUFFIX = "already exists with the name";

    public JamaRestTagsUpdater(final ArtifactDelta delta, ArtifactOptionsProvider optionsProvider, RestClient restClient,
            JamaProjectLock lock) {
        this.delta = delta;
        this.restClient = restClient;
        this.optionsProvider = optionsProvider;
        this.lock = lock;
    }

    /**
     * update tags
     */
    public void update() {
        if (delta.getChangedFields().contains(JamaFields.TAGS)) {
            // Copies are made because the lists are mutated below by the removeAll and retainAll
            // calls.
            List<ValueWithLabel> originalTags = new ArrayList<>(delta.getChangedFieldOriginalValue(JamaFields.TAGS));
            List<ValueWithLabel> newTags = new ArrayList<>(
                    delta.toArtifact().getAttributeChecked(JamaFields.TAGS));

            List<ValueWithLabel> unchangedTags = new ArrayList<>(originalTags);
            // Tags present both before and after the change are left untouched, so no request is
            // sent for them.
            unchangedTags.retainAll(newTags);

            // After this step originalTags holds only the tags that were removed. Removals are
            // applied before additions.
            originalTags.removeAll(unchangedTags);
            removeTagsFromItem(Preconditions.checkNotNull(originalTags));
            // newTags now only holds the tags that were added
            newTags.removeAll(unchangedTags);
            addTagsToItem(newTags);
        }
    }

    private void removeTagsFromItem(List<ValueWithLabel> tagsToRemove) {
        for (ValueWithLabel removedTag : tagsToRemove) {
            restClient.createDelete(
                    UriUtil.replacePathSegments("{#base}/items/{#$id}/tags/{0}", new Object[] { removedTag.getId() }))
                    .execute(Void.class);
        }
    }

    private void addTagsToItem(List<ValueWithLabel> tagsToAdd) {
        for (ValueWithLabel tag : tagsToAdd) {
            addTagToItem(tag);
        }
    }

    private void addTagToItem(ValueWithLabel newTag) {
        ArtifactOptions tagOptions = optionsProvider.getOptions(delta.toArtifact(), JamaFields.TAGS);
        String newTagId;
        // A tag that is already among the known options is added by its existing ID. Only a tag
        // that is genuinely new triggers the project lock and tag creation.
        if (tagExists(tagOptions, newTag)) {
            newTagId = tagOptions.getOrCreateByLabel(newTag.getLabel()).getId();
        } else {
            // The project lock is taken before the tag is created.
            lock.get();
            newTagId = createTagAndReturnId(newTag);
        }

        restClient.createPost(ITEM_TAG_URI).execute(Void.class, Collections.singletonMap("tag", newTagId));
    }

    private boolean tagExists(ArtifactOptions tagOptions, ValueWithLabel newTag) {
        return tagOptions.hasByLabel(newTag.getLabel());
    }

    /**
     * Creates a new tag, or returns the id of the existing tag if Jama reports that it already exists.
     *
     * @param createdTag
     *            tag to create
     * @return id of tag that was created
     */
    @VisibleForTesting
    String createTagAndReturnId(ValueWithLabel createdTag) {
        JamaRestTag jamaTag = createJamaTag(createdTag);
        try {
            String newId = restClient.createPost("{#base}/tags").execute(JamaRestMetaResponse.class, jamaTag)
                    .getPayload()
                    .getLocation();
            // The new tag's ID is parsed from the Location value returned in the create response.
            return JamaUrlParser.getIdFromLocation(Preconditions.checkNotNull(newId)).toString();
        } catch (ConnectorException ce) {
            // A duplicate-name error is turned into that tag's ID instead of failing the update.
            // Any other connector error is rethrown.
            if (failedBecauseTagAlreadyExists(ce)) {
                return extractIdFromErrorMessage(ce.getMessage());
            } else {
                throw ce;
            }
        }
    }

    private boolean failedBecauseTagAlreadyExists(ConnectorException ce) {
        // Both message fragments must be present to treat the error as a duplicate tag.
        return ce.getMessage().contains(ALREADY_CREATED_ERROR_PREFIX)
                && ce.getMessage().contains(ALREADY_CREATED_ERROR_SUFFIX);
    }

    private JamaRestTag createJamaTag(ValueWithLabel newTag) {
        JamaRestTag jamaRestTag = new JamaRestTag();
        jamaRestTag.setName(newTag.getLabel());
        // The project ID must be numeric; otherwise Long.parseLong throws NumberFormatException.
        jamaRestTag.setProject(Long.parseLong(delta.toArtifact().getAttributeChecked(ArtifactFields.PROJECT).getId()));
        return jamaRestTag;
    }

    private String extractIdFromErrorMessage(String errorMessage) {
        // Takes the text between the prefix and the suffix. For example, "A tag with the ID 17
        // already exists with the name x" yields "17" after trimming.
        String extractedId = errorMessage.substring(
                errorMessage.indexOf(ALREADY_CREATED_ERROR_PREFIX) + ALREADY_CREATED_ERROR_PREFIX.length(),
                errorMessage.indexOf(ALREADY_CREATED_ERROR_SUFFIX));
        return extractedId.trim();
    }
}
