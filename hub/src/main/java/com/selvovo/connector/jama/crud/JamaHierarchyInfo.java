/*
 * Collects the direct parent, set and component of a Jama item as its ancestors are supplied.
 * addParent receives each ancestor and recognizes sets and components by comparing its item type
 * id with type ids held in the repository state. complete() uses the field profile to report
 * whether everything requested has been found, and create() captures whatever was collected.
 */
package com.selvovo.connector.jama.crud;

import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.repository.JamaRetrieveRepositoryStateOperation;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

class JamaHierarchyInfo {
    @Nullable
    private final JamaItem directParent;

    @Nullable
    private final JamaItem set;

    @Nullable
    private final JamaItem component;

    public static class JamaHierarchyInfoBuilder {
	private final RepositoryStateProvider repoStateProvider;
	private final ArtifactFieldProfile profile;

	@Nullable
	private JamaItem parent;
	@Nullable
	private JamaItem set;
	@Nullable
	private JamaItem component;

	private JamaHierarchyInfoBuilder(RepositoryStateProvider repoStateProvider, ArtifactFieldProfile profile) {
	    this.repoStateProvider = repoStateProvider;
	    this.profile = profile;
	}

	/**
	 * The direct parent becomes the first non-null item passed. The set and component are
	 * overwritten on every matching item, so when several ancestors match, the last one added
	 * wins.
	 */
	public JamaHierarchyInfoBuilder addParent(@Nullable JamaItem item) {
	    if (this.parent == null) {
		this.parent = item;
	    }
	    if (item != null && isSet(item)) {
		this.set = item;
	    }
	    if (item != null && isComponent(item)) {
		this.component = item;
	    }
	    return this;
	}

	private boolean isSet(JamaItem item) {
	    // String.valueOf puts the item type id into the same text form as the stored value, so 31
	    // is compared as "31".
	    return repoStateProvider.get().get(JamaRetrieveRepositoryStateOperation.SET_API_ID)
		    .equals(String.valueOf(item.getItemTypeId()));
	}

	private boolean isComponent(JamaItem item) {
	    return repoStateProvider.get().get(JamaRetrieveRepositoryStateOperation.COMPONENT_API_ID)
		    .equals(String.valueOf(item.getItemTypeId()));
	}

	/**
	 * With only the parent field requested, any parent completes. With the set but not the
	 * component requested, a found set suffices. Once the component is requested, only a found
	 * component completes.
	 */
	public boolean complete() {
	    boolean needComponent = profile.shouldRetrieve(JamaFieldTemplates.COMPONENT);
	    boolean needSet = profile.shouldRetrieve(JamaFieldTemplates.SET);
	    boolean needParent = profile.shouldRetrieve(JamaFieldTemplates.REQUIREMENT_PARENT);
	    if (!needComponent && !needSet && !needParent) {
		return true;
	    }

	    if (!needComponent && !needSet && this.parent != null) {
		return true;
	    }

	    if (!needComponent && this.set != null) {
		return true;
	    }

	    return this.component != null;
	}

	public JamaHierarchyInfo create() {
	    return new JamaHierarchyInfo(parent, set, component);
	}
    }

    public static JamaHierarchyInfoBuilder newBuilder(RepositoryStateProvider repoStateProvider,
	    ArtifactFieldProfile profile) {
	return new JamaHierarchyInfoBuilder(repoStateProvider, profile);
    }

    private JamaHierarchyInfo(@Nullable JamaItem parent, @Nullable JamaItem set, @Nullable JamaItem component) {
	this.directParent = parent;
	this.set = set;
	this.component = component;
    }

    @Nullable
    public JamaItem getDirectParent() {
	return directParent;
    }

    @Nullable
    public JamaItem getSet() {
	return set;
    }

    @Nullable
    public JamaItem getComponent() {
	return component;
    }
}
