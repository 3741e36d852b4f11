/*
 * Applies configuration changes to an element by working on its Gson JSON tree. applyUpdateDelta
 * serializes a delta's original and updated elements plus the target. It replays the
 * original-to-updated difference on the target as a three-way merge, in which the object, member,
 * array and array-entry helpers recurse into each other. It then reads the target back into its
 * own class. replaceReferences serializes handle ids and swaps every matching JSON value anywhere
 * in the target tree. Both methods change only JSON trees built here and return a newly
 * deserialized object.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaSerializedTransformer;
import com.selvovo.hub.configuration.spi.ConfigurationUpdateDelta;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.internal.services.configuration.serialization.JsonArrayEditSequenceComputer.Edit;
import com.selvovo.internal.services.configuration.serialization.JsonArrayEditSequenceComputer.Edit.EditType;

import java.text.MessageFormat;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class DefaultConfigurationDeltaSerializedTransformer implements ConfigurationDeltaSerializedTransformer {

    private final Gson gson;
    /**
     * Supplies the edit script for arrays; its INSERT, DELETE, NOOP and UPDATE edits are replayed
     * in updateTargetArray.
     */
    private final JsonArrayEditSequenceComputer editSequenceComputer;

    @Inject
    DefaultConfigurationDeltaSerializedTransformer(ConfigurationGsonProvider gsonProvider,
            JsonArrayEditSequenceComputer editSequenceComputer) {
        this.gson = gsonProvider.createGson();
        this.editSequenceComputer = editSequenceComputer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T applyUpdateDelta(@NonNull ConfigurationUpdateDelta updateDelta, @NonNull T targetElement) {
        // Only the updated element's runtime class is compared with the target; the original
        // element's class is not checked.
        Preconditions.checkArgument(
                updateDelta.getUpdatedElement().getClass().equals(targetElement.getClass()),
                MessageFormat.format("Cannot apply delta of type {0} to an element of type {1}.", updateDelta
                        .getUpdatedElement().getClass().getSimpleName(), targetElement.getClass().getSimpleName()));

        // Each side is serialized with the adapter for its runtime class, so subclass fields take
        // part in the diff. A value that does not serialize to a JSON object makes getAsJsonObject
        // throw IllegalStateException.
        JsonObject original = toJsonObject(updateDelta.getOriginalElement().getClass(),
                updateDelta.getOriginalElement());
        JsonObject updated = toJsonObject(updateDelta.getUpdatedElement().getClass(),
                updateDelta.getUpdatedElement());
        JsonObject target = toJsonObject(targetElement.getClass(), targetElement);

        updateTargetObject(original, updated, target);

        // The merged tree is read back with the target class's adapter, giving a new instance
        // rather than changing targetElement.
        return (T) gson.getAdapter(targetElement.getClass()).fromJsonTree(target);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T replaceReferences(@NonNull Map<ElementHandle, ElementHandle> referencesToReplace,
            @NonNull T targetElement) {
        JsonObject target = toJsonObject(targetElement.getClass(), targetElement);

        // Ids are serialized the same way they appear inside elements, so they can be compared
        // with JsonElement.equals, which compares by value. Collectors.toMap throws
        // IllegalStateException if two old handles serialize to the same id.
        Map<JsonElement, JsonElement> serializedReferencesToReplace = createSerializedReferenceMap(referencesToReplace);

        traverseAndReplaceReferences(serializedReferencesToReplace, target);
        return (T) gson.getAdapter(targetElement.getClass()).fromJsonTree(target);
    }

    private <T> JsonObject toJsonObject(Class<T> type, Object object) {
        return toJsonElement(type, object).getAsJsonObject();
    }

    private <T> JsonElement toJsonElement(Class<T> type, Object object) {
        return gson.getAdapter(type).toJsonTree(type.cast(object));
    }

    private void updateTargetObject(JsonObject original, JsonObject updated, JsonObject target) {
        // Linked sets keep the JSON member order, so additions, removals and updates are applied
        // in a stable order.
        Set<String> originalKeys = original.entrySet().stream().map(Map.Entry::getKey).collect(toLinkedHashSet());
        Set<String> updatedKeys = updated.entrySet().stream().map(Map.Entry::getKey).collect(toLinkedHashSet());

        // Example: original {a:1,b:2}, updated {a:1,c:3,b:5}, target {a:7,b:2}. This gives toAdd
        // [c], empty toRemove and toUpdate [b]. The target ends as {a:7,b:5,c:3}, so its own
        // change to a survives.
        Set<String> toAdd = keysAdded(originalKeys, updatedKeys, original, updated);
        Set<String> toRemove = keysRemoved(originalKeys, updatedKeys, original, updated);
        // Keys that changed between original and updated but are missing from the target are
        // skipped, so a member the target dropped is not brought back.
        Set<String> toUpdate = keysUpdated(originalKeys, updatedKeys, original, updated).stream()
                .filter(target::has)
                .collect(toLinkedHashSet());

        // target.add replaces any value the target already holds under an added key, so the
        // updated value wins there.
        toAdd.stream().forEach(key -> target.add(key, updated.get(key)));
        // A key that became null or absent in updated is removed from the target, whatever the
        // target holds under it.
        toRemove.stream().forEach(target::remove);
        toUpdate.stream().forEach(key -> updateForKey(original, updated, target, key));
    }

    private Set<String> keysAdded(Set<String> originalKeys, Set<String> updatedKeys, JsonObject original,
            JsonObject updated) {
        return keysDelta(originalKeys, updatedKeys, original, updated);
    }

    private Set<String> keysRemoved(Set<String> originalKeys, Set<String> updatedKeys, JsonObject original,
            JsonObject updated) {
        return keysDelta(updatedKeys, originalKeys, updated, original);
    }

    // keys with a non-null value in toObject that are absent or null in fromObject
    private Set<String> keysDelta(Set<String> fromKeys, Set<String> toKeys, JsonObject fromObject, JsonObject toObject) {
        return toKeys
                .stream()
                .filter(key -> !toObject.get(key).isJsonNull())
                .filter(key -> (!fromKeys.contains(key) || fromObject.get(key).isJsonNull()))
                .collect(toLinkedHashSet());
    }

    private Set<String> keysUpdated(Set<String> originalKeys, Set<String> updatedKeys, JsonObject original,
            JsonObject updated) {
        // A key that is null on either side is left to keysAdded or keysRemoved, so the three key
        // sets never share a key. Equality is by value, so a nested object with one changed field
        // counts as changed here and is merged further in updateForKey.
        return Sets.intersection(originalKeys, updatedKeys)
                .stream()
                .filter(key -> !updated.get(key).isJsonNull())
                .filter(key -> !original.get(key).isJsonNull())
                .filter(key -> !original.get(key).equals(updated.get(key)))
                .collect(toLinkedHashSet());
    }

    private Collector<String, ?, LinkedHashSet<String>> toLinkedHashSet() {
        return Collectors.toCollection(LinkedHashSet::new);
    }

    private void updateForKey(JsonObject original, JsonObject updated, JsonObject target, String key) {
        JsonElement updatedMember = updated.get(key);
        JsonElement originalMember = original.get(key);
        JsonElement targetMember = target.get(key);
        // A member that the target lacks or has set to null stays as it is, even though original
        // and updated differ.
        if (targetMember == null || targetMember.isJsonNull()) {
            return;
        }

        // Recursion happens only when all three sides have the same JSON kind. Nested objects are
        // changed in place inside target.
        if (originalMember.isJsonObject() && updatedMember.isJsonObject() && targetMember.isJsonObject()) {
            updateTargetObject(originalMember.getAsJsonObject(), updatedMember.getAsJsonObject(),
                    targetMember.getAsJsonObject());
        } else if (originalMember.isJsonArray() && updatedMember.isJsonArray() && targetMember.isJsonArray()) {
            // Arrays are rebuilt as a new JsonArray, so the callback puts the result back under
            // key in target.
            updateTargetArray(originalMember.getAsJsonArray(), updatedMember.getAsJsonArray(),
                    targetMember.getAsJsonArray(), updatedArray -> target.add(key, updatedArray));
        } else {
            // Primitives, and sides of different JSON kinds, take the updated value outright,
            // dropping any change the target made to that member.
            target.add(key, updatedMember);
        }
    }

    // builds a new target array by replaying the computed edits against the current target entries
    private void updateTargetArray(JsonArray original, JsonArray updated, JsonArray target, Consumer<JsonElement> setArray) {
        // The sequence is read as a left-to-right walk over the target array. DELETE, NOOP and
        // UPDATE each consume one target entry; INSERT consumes none.
        Deque<Edit> editsToApply = editSequenceComputer.computeEditSequence(original, updated, target);
        JsonArray updatedTarget = new JsonArray();
        int targetIndex = 0;
        // Example: target [a,b,c] with edits NOOP, DELETE, INSERT x, NOOP yields [a,x,c], and
        // targetIndex ends at 3.
        while (!editsToApply.isEmpty()) {
            Edit edit = editsToApply.remove();
            if (EditType.INSERT.equals(edit.getEditType())) {
                updatedTarget.add(Preconditions.checkNotNull(edit.getValue()));
            }
            if (EditType.DELETE.equals(edit.getEditType())) {
                targetIndex++;
            }
            if (EditType.NOOP.equals(edit.getEditType())) {
                updatedTarget.add(target.get(targetIndex));
                targetIndex++;
            }
            if (EditType.UPDATE.equals(edit.getEditType())) {
                // The lambda needs an effectively final copy of the index.
                int targetIndexCopy = targetIndex;
                // An UPDATE edit carries both the original and the updated value. Their difference
                // is merged into the current target entry, and a non-object result is written back
                // into the same target slot.
                updateTargetArrayEntry(Preconditions.checkNotNull(edit.getOriginalValue()),
                        Preconditions.checkNotNull(edit.getValue()), target.get(targetIndex), updatedEntry -> target.set(targetIndexCopy, updatedEntry));
                // The slot is read after the merge, so what gets copied is the changed object, the
                // rebuilt nested array or the replacement set by the callback.
                updatedTarget.add(target.get(targetIndex));
                targetIndex++;
            }
        }
        
        // Callers receive the rebuilt array only through setArray; the old target array keeps its
        // size, with only UPDATE slots changed.
        setArray.accept(updatedTarget);
    }

    private void updateTargetArrayEntry(JsonElement originalElement, JsonElement updatedElement,
            JsonElement targetElement, Consumer<JsonElement> setEntry) {
        // Mirrors updateForKey without the null check. Objects merge in place, nested arrays are
        // rebuilt and handed to setEntry, and anything else is replaced by the updated element.
        if (originalElement.isJsonObject() && updatedElement.isJsonObject() && targetElement.isJsonObject()) {
            updateTargetObject(originalElement.getAsJsonObject(), updatedElement.getAsJsonObject(),
                    targetElement.getAsJsonObject());
        } else if (originalElement.isJsonArray() && updatedElement.isJsonArray() && targetElement.isJsonArray()) {
            updateTargetArray(originalElement.getAsJsonArray(), updatedElement.getAsJsonArray(),
                    targetElement.getAsJsonArray(), setEntry);
        } else {
            setEntry.accept(updatedElement);
        }
    }

    private Map<JsonElement, JsonElement> createSerializedReferenceMap(
            Map<ElementHandle, ElementHandle> referencesToReplace) {
        return referencesToReplace
                .entrySet()
                .stream()
                .map(entry -> Maps.immutableEntry(
                        toJsonElement(entry.getKey().getId().getClass(), entry.getKey().getId()),
                        toJsonElement(entry.getValue().getId().getClass(), entry.getValue().getId())))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    private void traverseAndReplaceReferences(Map<JsonElement, JsonElement> serializedReferencesToReplace,
            JsonObject target) {
        // A member whose whole value equals a serialized old id is replaced by the new id; other
        // values are searched recursively. Matching looks only at values, not member names, so any
        // field holding the same JSON as an id is replaced.
        target.entrySet().stream().forEach(entry -> {
            if (serializedReferencesToReplace.keySet().contains(entry.getValue())) {
                target.add(entry.getKey(), serializedReferencesToReplace.get(entry.getValue()));
            } else {
                traverseAndReplaceReferences(serializedReferencesToReplace, entry.getValue());
            }
        });
    }

    private void traverseAndReplaceReferences(Map<JsonElement, JsonElement> serializedReferencesToReplace,
            JsonElement target) {
        // Primitives and JSON null end the recursion; replacements happen only in the parent
        // object or array.
        if (target.isJsonObject()) {
            traverseAndReplaceReferences(serializedReferencesToReplace, target.getAsJsonObject());
        }

        if (target.isJsonArray()) {
            traverseAndReplaceReferences(serializedReferencesToReplace, target.getAsJsonArray());
        }

    }

    private void traverseAndReplaceReferences(Map<JsonElement, JsonElement> serializedReferencesToReplace,
            JsonArray target) {
        // A matched entry is replaced and not searched further. Setting by index keeps the array's
        // size and order.
        for (int i = 0; i < target.size(); i++) {
            if (serializedReferencesToReplace.keySet().contains(target.get(i))) {
                target.set(i, serializedReferencesToReplace.get(target.get(i)));
            } else {
                traverseAndReplaceReferences(serializedReferencesToReplace, target.get(i));
            }
        }
    }

}
