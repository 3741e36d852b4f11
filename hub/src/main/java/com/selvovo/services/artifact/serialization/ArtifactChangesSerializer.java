/*
 * Converts a list of artifact changes to a serialized string and back through a nested Serializer
 * for ArtifactChange arrays. That serializer's Gson builder gets adapter factories for artifact
 * handles (built from the connector registry), field descriptors and Optional values. The injected
 * constructor builds the delegate from the registry, while the package-private one accepts a ready
 * delegate. serialize turns the list into an array before delegating. deserialize wraps the result
 * in an immutable list and treats a null input as an empty list.
 */
package com.selvovo.services.artifact.serialization;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.Serializer;
import com.selvovo.artifacts.serialization.spi.TypeAdapterFactories;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.mapping.serialization.MappingTypeAdapterFactories;
import com.selvovo.internal.hub.serialization.OptionalTypeAdapterFactory;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * De/serializes changelists
 * 
 */
@Component
public class ArtifactChangesSerializer {
    /**
     * Array-typed serializer used as the delegate; the element type is fixed to ArtifactChange[]
     * through the superclass constructor.
     */
    static class ArtifactChangeArraySerializer extends Serializer<ArtifactChange[]> {

        /**
         * Static so the same factory set can be applied to any GsonBuilder; the artifact handle
         * factory needs the connector registry, while the other two need no state.
         */
        static void registerTypeAdapterFactories(final GsonBuilder gsonBuilder, ConnectorRegistry connectorRegistry) {
            gsonBuilder.registerTypeAdapterFactory(TypeAdapterFactories.artifactHandleFactory(connectorRegistry));
            gsonBuilder.registerTypeAdapterFactory(MappingTypeAdapterFactories.fieldDescriptorTypeAdapterFactory());
            gsonBuilder.registerTypeAdapterFactory(new OptionalTypeAdapterFactory());
        }

        private final ConnectorRegistry connectorRegistry;

        /**
         * Constructor.
         * 
         * @param connectorRegistry
         *            required
         */
        public ArtifactChangeArraySerializer(ConnectorRegistry connectorRegistry) {
            super(ArtifactChange[].class);
            this.connectorRegistry = checkNotNull(connectorRegistry, "Must provide a connectorRegistry");
        }

        @Override
        protected void configure(final GsonBuilder gsonBuilder) {
            registerTypeAdapterFactories(gsonBuilder, connectorRegistry);
        }

    }

    private final ArtifactChangeArraySerializer delegate;

    @Inject
    protected ArtifactChangesSerializer(ConnectorRegistry connectorRegistry) {
        // Checks the registry here so a null fails with this message before the delegate is
        // created; the delegate's constructor checks it again.
        this(new ArtifactChangeArraySerializer(checkNotNull(connectorRegistry, "Must provide connectorRegistry")));
    }

    /**
     * Performs no null check on the delegate, unlike the injected constructor.
     */
    ArtifactChangesSerializer(ArtifactChangeArraySerializer delegate) {
        this.delegate = delegate;
    }

    /**
     * Serialize a changelist
     * 
     * @param changes
     *            changes to serialize
     * @return serialized form
     */
    public String serialize(List<ArtifactChange> changes) {
        checkNotNull(changes, "Must provide changes");
        // Passing an empty array makes toArray allocate a new array of the list's exact size and
        // element type.
        return delegate.serialize(changes.toArray(new ArtifactChange[] {}));

    }

    /**
     * De-serialize a changelist
     * 
     * @param serializedChanges
     *            serialized form of a changelist, may be null
     * @return changes, as an immutable list; empty if nothing was given
     */
    public List<ArtifactChange> deserialize(@Nullable String serializedChanges) {
        if (serializedChanges != null) {
            // Guava's ImmutableList.copyOf throws NullPointerException if the deserialized array
            // holds a null element.
            return ImmutableList.copyOf(delegate.deserialize(serializedChanges));
        }
        return ImmutableList.of();
    }
}
