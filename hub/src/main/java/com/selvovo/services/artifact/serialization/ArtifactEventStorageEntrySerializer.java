/*
 * Serializes artifact event storage entries, using only the shared serialization configurators for
 * Gson setup. No type adapters are added beyond what those configurators register.
 */
package com.selvovo.services.artifact.serialization;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.serialization.Serializer;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.serialization.SerializationConfigurators;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactEventStorageEntrySerializer extends Serializer<ArtifactEventStorageEntry> {

    private final SerializationConfigurators serializationConfigurators;

    @Inject
    ArtifactEventStorageEntrySerializer(SerializationConfigurators serializationConfigurators) {
        super(ArtifactEventStorageEntry.class);
        // Rejects a null configurator set at construction, so configure can call it without a
        // check.
        this.serializationConfigurators = checkNotNull(serializationConfigurators);
    }

    @Override
    protected void configure(GsonBuilder gsonBuilder) {
        serializationConfigurators.configure(gsonBuilder);
    }
}
