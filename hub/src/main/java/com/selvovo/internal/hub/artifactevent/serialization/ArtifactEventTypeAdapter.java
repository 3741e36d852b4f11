/*
 * Converts artifact events to and from JSON objects whose field names are the constants below.
 * Reading first collects every known field, with absent optional ones left as null. Then
 * createEvent picks the concrete event class from the event type and checks the fields that type
 * needs. Writing always emits the common fields, then the delta- and change-specific ones. The
 * source context is written only when it is non-empty. Defaults are kept symmetric: fields left
 * out on write (false, 0, empty context) come back as those same values on read.
 */
package com.selvovo.internal.hub.artifactevent.serialization;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactChangeEvent;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent.Type;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.context.HubContext;
import com.selvovo.internal.hub.artifactevent.DefaultArtifactChangeEvent;
import com.selvovo.internal.hub.artifactevent.DefaultArtifactDeltaEvent;
import com.selvovo.internal.hub.artifactevent.DefaultArtifactNewEvent;
import com.selvovo.internal.hub.artifactevent.DefaultArtifactObserveEvent;
import com.selvovo.internal.hub.artifactevent.DefaultArtifactRemoveEvent;

import java.io.IOException;
import java.time.Instant;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

class ArtifactEventTypeAdapter extends AbstractTypeAdapter<ArtifactEvent> {

    /**
     * These names are the JSON keys; renaming one stops data already written under the old key
     * from being read back.
     */
    private static final String LOGICAL_ARTIFACT = "logicalArtifact";
    private static final String ORIGINAL_LOGICAL_ARTIFACT = "originalLogicalArtifact";
    private static final String ARTIFACT_HANDLE = "artifactHandle";
    private static final String COLLECTION_PARTITION_ID = "collectionPartitionId";
    private static final String COLLECTION_ID = "collectionId";
    private static final String EVENT_TYPE = "eventType";
    private static final String SOURCE_CONTEXT = "sourceContext";
    private static final String ID = "id";
    private static final String CREATED = "created";
    private static final String PROPAGATE_ALL_FIELDS = "propagateAllFields";
    private static final String SCHEDULED_PROCESS_ID = "scheduledProcessId";
    private static final String RECURSIVE_EVENT_COUNT = "recursiveEventCount";

    private static final String PARENT_EVENT_CHANGE_TYPE = "parentEventChangeType";

    /**
     * This is the Gson that created the adapter; the map reader and writer use it for nested types
     * such as Instant, handles and HubContext.
     */
    private final Gson gson;

    /**
     * Each Gson instance gets its own adapter, bound to that Gson so nested values use its
     * registered adapters.
     */
    public static TypeAdapterFactory typeAdapterFactory() {
        return new AbstractTypeAdapterFactory(ArtifactEvent.class) {
            @Override
            protected TypeAdapter<?> createTypeAdapter(Gson currentGson) {
                return new ArtifactEventTypeAdapter(currentGson);
            }
        };
    }

    ArtifactEventTypeAdapter(Gson gson) {
        this.gson = Preconditions.checkNotNull(gson);
    }

    @Override
    protected ArtifactEvent readValue(JsonReader reader) throws IOException {
        reader.beginObject();
        JsonMapReader mapReader = JsonMapReader.create(gson, reader);
        String id = mapReader.readString(ID);
        // The event type decides which of the optional fields below must actually be present.
        Type eventType = mapReader.read(EVENT_TYPE, Type.class);
        Instant created = mapReader.read(CREATED, Instant.class);
        String collectionPartitionId = mapReader.readOptionalString(COLLECTION_PARTITION_ID);
        String collectionId = mapReader.readString(COLLECTION_ID);
        // Handle and logical artifact are both optional; which one is needed depends on the event type.
        ArtifactHandle artifactHandle = mapReader.readOptional(ARTIFACT_HANDLE, ArtifactHandle.class);
        LogicalArtifact logicalArtifact = mapReader.readOptional(LOGICAL_ARTIFACT, LogicalArtifact.class);
        LogicalArtifact originalLogicalArtifact = mapReader.readOptional(ORIGINAL_LOGICAL_ARTIFACT,
                LogicalArtifact.class);
        ArtifactChange.Type parentEventChangeType = mapReader.readOptional(PARENT_EVENT_CHANGE_TYPE,
                ArtifactChange.Type.class);
        // An absent flag means false, because the writer leaves the flag out whenever it is false.
        boolean propagateAllFields = mapReader.readOptionalBoolean(PROPAGATE_ALL_FIELDS, false);
        String scheduledProcessId = mapReader.readOptionalString(SCHEDULED_PROCESS_ID);
        // The count is read as a boxed Integer so that absence stays null; createEvent turns null
        // into 0.
        Integer recursiveEventCount = mapReader.readOptional(RECURSIVE_EVENT_COUNT, Integer.class);
        HubContext sourceContext = mapReader.readOptional(SOURCE_CONTEXT, HubContext.class);
        // An absent context becomes HubContext.empty(), so every event read has a non-null
        // context; this matches the writer leaving empty contexts out.
        sourceContext = MoreObjects.firstNonNull(sourceContext, HubContext.empty());

        // Different event types require different fields.
        ArtifactEvent result = createEvent(eventType, id, created, sourceContext, artifactHandle, collectionPartitionId,
                collectionId, logicalArtifact, originalLogicalArtifact, propagateAllFields, scheduledProcessId,
                recursiveEventCount, parentEventChangeType);

        // The object is closed only after the event is built, so the reader ends up positioned
        // after this event's object.
        reader.endObject();

        return result;
    }

    /**
     * Turns the flat, partly null field values into one concrete event and enforces per-type
     * presence rules. checkNotNull throws NullPointerException when a required field is missing,
     * and checkState throws IllegalStateException when a field is present that must not be.
     */
    private ArtifactEvent createEvent(Type eventType, String id, Instant created, HubContext sourceContext,
            @Nullable ArtifactHandle artifactHandle, @Nullable String collectionPartitionId, String collectionId,
            @Nullable LogicalArtifact logicalArtifact, @Nullable LogicalArtifact originalLogicalArtifact,
            boolean propagateAllFields, @Nullable String scheduledProcessId, @Nullable Integer recursiveEventCount,
            @Nullable ArtifactChange.Type parentEventChangeType) {
        ArtifactEvent result;
        switch (eventType) {
        case NEW:
            // A NEW event needs both a handle and a partition to take the handle form. For
            // example, a handle with no partition falls through to the logical-artifact form,
            // which then requires logicalArtifact.
            if (artifactHandle != null && collectionPartitionId != null) {
                // Handle-based form, without a bundled logical artifact.
                result = new DefaultArtifactNewEvent(id, created, sourceContext, artifactHandle, collectionId,
                        collectionPartitionId);
            } else {
                result = new DefaultArtifactNewEvent(id, created, sourceContext,
                        Preconditions.checkNotNull(collectionId), Preconditions.checkNotNull(logicalArtifact));
            }
            break;
        case CHANGE:
            // A CHANGE event must not carry a logical artifact; it needs a handle and a partition,
            // and a missing recursive count becomes 0.
            Preconditions.checkState(logicalArtifact == null);
            result = new DefaultArtifactChangeEvent(id, created, sourceContext,
                    Preconditions.checkNotNull(artifactHandle), collectionId,
                    Preconditions.checkNotNull(collectionPartitionId), propagateAllFields,
                    recursiveEventCount != null ? recursiveEventCount : 0);
            break;
        case DELTA:
            // A DELTA event rebuilds its delta from the current and original logical artifacts,
            // and both are required. The handle, partition and parent change type stay optional.
            result = new DefaultArtifactDeltaEvent(id, created, sourceContext, Optional.ofNullable(artifactHandle),
                    collectionId,
                    LogicalArtifactDelta.create(Preconditions.checkNotNull(logicalArtifact),
                            Preconditions.checkNotNull(originalLogicalArtifact)),
                    Optional.ofNullable(collectionPartitionId), Optional.ofNullable(parentEventChangeType));
            break;
        case REMOVE:
            // A REMOVE event rejects a logical artifact, requires a handle, and keeps the
            // partition optional.
            Preconditions.checkState(logicalArtifact == null);
            result = new DefaultArtifactRemoveEvent(id, created, sourceContext,
                    Preconditions.checkNotNull(artifactHandle), Preconditions.checkNotNull(collectionId),
                    Optional.ofNullable(collectionPartitionId));
            break;
        case OBSERVE:
            // An OBSERVE event requires a handle; the partition and scheduled process id are
            // optional.
            result = new DefaultArtifactObserveEvent(id, created, sourceContext,
                    Preconditions.checkNotNull(artifactHandle), Preconditions.checkNotNull(collectionId),
                    Optional.ofNullable(collectionPartitionId), Optional.ofNullable(scheduledProcessId));
            break;
        default:
            // Reached for any Type constant without a case above; the type's name becomes the
            // exception message.
            throw new IllegalStateException(eventType.toString());
        }
        return result;
    }

    @Override
    protected void writeValue(JsonWriter writer, ArtifactEvent value) throws IOException {
        writer.beginObject();
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
        // Common fields are written for every event type; absent optionals are passed as null.
        mapWriter.write(ID, value.getId());
        mapWriter.write(EVENT_TYPE, Type.class, value.getType());
        mapWriter.write(CREATED, Instant.class, value.getCreated());
        mapWriter.write(COLLECTION_PARTITION_ID, value.getCollectionPartitionId().orElse(null));
        mapWriter.write(COLLECTION_ID, value.getCollectionId());
        mapWriter.write(ARTIFACT_HANDLE, ArtifactHandle.class, value.getArtifactHandle().orElse(null));
        mapWriter.write(LOGICAL_ARTIFACT, LogicalArtifact.class, value.getLogicalArtifact().orElse(null));
        mapWriter.write(SCHEDULED_PROCESS_ID, value.getScheduledProcessId().orElse(null));

        // For a delta, the current artifact is already written as logicalArtifact, so only the
        // original side and the parent change type are added here.
        if (value instanceof ArtifactDeltaEvent) {
            ArtifactDeltaEvent delta = (ArtifactDeltaEvent) value;
            mapWriter.write(ORIGINAL_LOGICAL_ARTIFACT, LogicalArtifact.class, delta.getDelta().getOriginalArtifact());
            mapWriter.write(PARENT_EVENT_CHANGE_TYPE, ArtifactChange.Type.class,
                    delta.getParentEventChangeType().orElse(null));
        }
        if (value instanceof ArtifactChangeEvent) {
            ArtifactChangeEvent change = (ArtifactChangeEvent) value;
            // The flag is written only when true; on read, absence means false.
            if (change.getPropagateAllFields()) {
                mapWriter.write(PROPAGATE_ALL_FIELDS, Boolean.class, true);
            }
            // The count is written only when positive, so a zero count is left out and read back
            // as 0.
            if (change.getRecursiveEventCount() > 0) {
                mapWriter.write(RECURSIVE_EVENT_COUNT, Integer.class, change.getRecursiveEventCount());
            }
        }
        // Empty contexts are left out; on read they become HubContext.empty().
        if (!value.getSourceContext().isEmpty()) {
            mapWriter.write(SOURCE_CONTEXT, HubContext.class, value.getSourceContext());
        }
        writer.endObject();

    }
}
