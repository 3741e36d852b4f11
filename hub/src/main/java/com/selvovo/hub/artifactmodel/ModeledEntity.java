package com.selvovo.hub.artifactmodel;

/**
 * An entity with an associated model
 */
public interface ModeledEntity {

    /**
     * Return this entity's artifact model context.
     * 
     * @return this entity's associated artifact model - cannot be null
     */
    public ArtifactModel getArtifactModel();

    /**
     * Return this entity's model.
     * 
     * @return this entity's model - cannot be null
     */
    public EntitySchemaModel getSchemaModel();
}
