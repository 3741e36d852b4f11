package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Properties shared by every kind of collection in REST form: id, name, description and the id of
 * the artifact model the collection is bound to. All start null.
 */
public abstract class RestAbstractCollection {

    private String id;
    private String name;
    private String description;
    /**
     * Holds only the model's id, not the model itself.
     */
    private String artifactModelId;

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public String getArtifactModelId() {
        return artifactModelId;
    }

    public void setArtifactModelId(@Nullable String artifactModelId) {
        this.artifactModelId = artifactModelId;
    }

}
