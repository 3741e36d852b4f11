/*
 * Binds ArtifactModel to ArtifactModelTypeAdapter. The base factory is given the handled class,
 * and each call creates a new adapter around the Gson it receives.
 */
package com.selvovo.internal.hub.artifactmodel.serialization;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.artifactmodel.ArtifactModel;

public class ArtifactModelTypeAdapterFactory extends AbstractTypeAdapterFactory {

    public ArtifactModelTypeAdapterFactory() {
        super(ArtifactModel.class);
    }

    @Override
    protected TypeAdapter<?> createTypeAdapter(Gson gson) {
        return new ArtifactModelTypeAdapter(gson);
    }

}
