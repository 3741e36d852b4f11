/*
 * Moves Jama items that were added to or removed from an artifact's children to their new parent.
 * update finds the schema's single CHILD_ARTIFACTS field. Each removed child is re-parented to the
 * target of the artifact's set, or to null when there is none, and each added child is re-parented
 * to the artifact's own id. Every child is fetched by GET, given the new parent id, copied without
 * read-only fields through JamaItemBuilder, and written back with a PUT through
 * JamaRestLinkUpdateVerifier.
 */
package com.selvovo.connector.jama.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.jama.crud.rest.JamaRestLinkUpdateVerifier;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.model.rest.JamaRestRetrievedItem;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;
import com.selvovo.connector.jama.schema.JamaFields;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Updates the children for a Jama item
 */
public class JamaChildItemUpdater {
    /**
     * The parent's delta: it supplies the child link changes, the parent's id and set, and the
     * context handed to JamaItemBuilder.
     */
    private final ArtifactDelta delta;
    private final RestClient client;
    private final Conversions conversions;
    private final ArtifactService service;

    public JamaChildItemUpdater(ArtifactDelta delta, RestClient client, Conversions conversions,
	    ArtifactService service) {
	this.delta = delta;
	this.client = client;
	this.conversions = conversions;
	this.service = service;
    }

    /**
     * Update the children
     */
    public void update() {
	// A schema without a children field makes update do nothing.
	Field<List<ArtifactLink>> childrenField = getChildArtifactsField(delta);
	if (childrenField != null) {
	    ArtifactLinksDelta linksDelta = delta.getArtifactLinksDelta(childrenField);
	    Long rootParentId = getRootParentId();

	    // Removals run first, so a child listed both as removed and as new ends up under itemId.
	    updateLinks(linksDelta.getRemovedValues(), rootParentId);

	    Long itemId = delta.toArtifact().getAttributeChecked(JamaFieldTemplates.ID);
	    updateLinks(linksDelta.getNewValues(), itemId);
	}
    }

    @Nullable
    private Long getRootParentId() {
	Artifact artifact = delta.toArtifact();
	if (artifact.getSchema().hasField(JamaFieldTemplates.SET)) {
	    ContainerLink set = artifact.getAttribute(JamaFieldTemplates.SET);
	    return (set != null) ? getTargetIdForSet(set) : null;
	}
	return null;
    }

    @Nullable
    private Long getTargetIdForSet(ContainerLink set) {
	ArtifactHandle target = set.getTarget();
	return (target == null) ? null : target.getAttributeChecked(JamaFields.ID);
    }

    private void updateLinks(List<ArtifactLink> links, @Nullable Long parentId) {
	for (ArtifactLink link : links) {
	    // extract the children's item ids
	    Long id = link.getTarget().getAttributeChecked(JamaFields.ID);
	    updateChildObject(id, parentId);
	}
    }

    /**
     * Finds the child field
     * 
     * @param delta
     * @return the child field, or null if there is no child field
     */
    @SuppressWarnings("unchecked")
    @Nullable
    protected static Field<List<ArtifactLink>> getChildArtifactsField(ArtifactDelta delta) {
	// Zero matching fields returns null, and two fail checkState with "got 2"; the unchecked cast
	// relies on the CHILD_ARTIFACTS semantics.
	List<Field<?>> matches = delta.toArtifact().getSchema().getFields().stream()
		.filter(FieldPredicates.withSemantics(StandardFieldSemantics.CHILD_ARTIFACTS))
		.collect(Collectors.toList());
	Preconditions.checkState(matches.isEmpty() || matches.size() == 1,
		"Expected zero or one CHILD_ARTIFACTS field, got %s", matches.size());
	return matches.isEmpty() ? null : (Field<List<ArtifactLink>>) matches.get(0);
    }

    /**
     * Set the parent ID on the child artifact
     */
    protected void updateChildObject(Long childId, @Nullable Long parentId) {
	String url = "{#base}/items/" + childId;
	JamaRestRetrievedItem retrievedItem;
	JamaItem childItem;
	try {
	    retrievedItem = client.doGet(url, JamaRestRetrievedItem.class);
	    childItem = Preconditions.checkNotNull(retrievedItem.getItem());
	} catch (ArtifactNotFoundException e) {
	    throw new LinkedArtifactNotFoundException("Attempted to add an invalid artifact to children.", e);
	}

	childItem.setParentId(parentId);
	updateVerify(childItem, parentId, url);
    }

    private void updateVerify(JamaItem childItem, @Nullable Long parentId, String url) {
	// Build the item for update without its read-only fields; the delta's changes are the
	// parent's, not the child's, so none of them is written to the child.
	JamaItem itemWithNoReadOnlyField = new JamaItemBuilder(delta, conversions.forEntity(delta), client)
		.buildCopyForUpdate(childItem, service);

	// A new verifier and PUT request are built for each child, so nothing is shared between
	// children.
	JamaRestLinkUpdateVerifier requestExecutor = new JamaRestLinkUpdateVerifier(client,
		client.createPut(url, new Object[0]));

	// Do the put and verify.
	requestExecutor.updateVerify(parentId, itemWithNoReadOnlyField, url);
    }
}
