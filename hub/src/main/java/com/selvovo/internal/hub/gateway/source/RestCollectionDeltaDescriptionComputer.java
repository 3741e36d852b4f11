/*
 * Builds the readable change description for a RestCollection element by taking the generic
 * reflective description and adding one change entry for its relationship-field repository
 * bindings. toDescription calls the injected reflective computer first.
 * computeModelFieldRepositoryChanges then compares the current and original ModelFieldRepository
 * lists, keyed by field ID. A new element lists every binding, while an edited element lists only
 * the field IDs whose repository handle was added, removed or changed, sorted by field ID. Handles
 * are shown through the supplied label map, with the raw handle ID as fallback.
 */
package com.selvovo.internal.hub.gateway.source;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.ChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.SingleChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.UpdatedChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaDescription;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.configuration.spi.ReflectiveConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.gateway.source.ModelFieldRepository;
import com.selvovo.hub.gateway.source.RestCollection;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RestCollectionDeltaDescriptionComputer implements ConfigurationElementDeltaDescriptionComputer {

    private final ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer;

    @Inject
    RestCollectionDeltaDescriptionComputer(
            ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer) {
        this.reflectiveConfigurationElementDeltaDescriptionComputer = reflectiveConfigurationElementDeltaDescriptionComputer;
    }

    /**
     * Keeps the reflective changes first and puts the repository entry after them, reusing the
     * reflective element descriptor and the delta's type.
     */
    @Override
    public ConfigurationElementDeltaDescription toDescription(ConfigurationElementDelta delta,
            Map<Object, String> elementIdToLabelMap) {
        ConfigurationElementDeltaDescription reflectiveDescription = reflectiveConfigurationElementDeltaDescriptionComputer
                .toDescription(delta, elementIdToLabelMap);

        // Copied so that addAll never changes the reflective description's own list.
        List<ConfigurationElementDeltaChangeDescription> changes = new ArrayList<>(reflectiveDescription.getChanges());
        changes.addAll(computeModelFieldRepositoryChanges(delta, elementIdToLabelMap));

        return new ConfigurationElementDeltaDescription(reflectiveDescription.getElementDescriptor(), changes,
                delta.getType());
    }

    /**
     * Matches RestCollection and any subclass of it.
     */
    @Override
    public boolean isApplicable(Class<?> configurationClass) {
        return RestCollection.class.isAssignableFrom(configurationClass);
    }

    private List<ConfigurationElementDeltaChangeDescription> computeModelFieldRepositoryChanges(
            ConfigurationElementDelta delta, Map<Object, String> elementIdToLabelMap) {

        // The cast throws ClassCastException if this computer is given an element that is not a
        // RestCollection.
        List<ModelFieldRepository> current = RestCollection.class.cast(delta.getElement()).getModelFieldRepositories();

        // With no original element the element is new, so each current binding becomes a single
        // value; an empty binding list yields no entry at all.
        if (!delta.getOriginalElement().isPresent()) {
            if (current.isEmpty()) {
                return ImmutableList.of();
            }

            List<ChangedValue> values = current.stream()
                    .map(r -> new SingleChangedValue(formatModelFieldRepository(r, elementIdToLabelMap)))
                    .collect(Collectors.toList());
            return ImmutableList.of(new ConfigurationElementDeltaChangeDescription(
                    "Relationship Field Configuration", values));
        }

        List<ModelFieldRepository> original = RestCollection.class.cast(delta.getOriginalElement().get())
                .getModelFieldRepositories();

        List<ChangedValue> changedValues = computeChangedValues(current, original, elementIdToLabelMap);

        // When all bindings are unchanged, no entry is added, so the description never contains an
        // empty "Updated" section.
        if (changedValues.isEmpty()) {
            return ImmutableList.of();
        }

        return ImmutableList.of(new ConfigurationElementDeltaChangeDescription(
                "Relationship Field Configuration Updated",
                changedValues));
    }

    private List<ChangedValue> computeChangedValues(List<ModelFieldRepository> current,
            List<ModelFieldRepository> original,
            Map<Object, String> elementIdToLabelMap) {
        Map<String, ModelFieldRepository> currentFieldIdToRepository = toMapByFieldId(current);
        Map<String, ModelFieldRepository> originalFieldIdToRepository = toMapByFieldId(original);

        // Example: current {a→H1, b→H2} and original {b→H3, c→H4} give ids a, b, c; a yields
        // (null, a→H1), b yields (b→H3, b→H2), c yields (c→H4, null).
        return getAllFieldIdsSorted(current, original).stream().map(fieldId -> {
            Optional<ModelFieldRepository> currentRepository = getOptional(currentFieldIdToRepository, fieldId);
            Optional<ModelFieldRepository> originalRepository = getOptional(originalFieldIdToRepository,
                    fieldId);

            // Compares Optionals of handles, so equality falls to the handle's equals; an
            // unchanged binding maps to null and the nonNull filter below drops it.
            if (repositoryIdsEqual(currentRepository, originalRepository)) {
                return null;
            }

            // A missing side becomes null: an added field has a null old value and a removed field
            // has a null new value.
            return new UpdatedChangedValue(
                    originalRepository.map(r -> formatModelFieldRepository(r,
                            elementIdToLabelMap)).orElse(null),
                    currentRepository.map(r -> formatModelFieldRepository(r, elementIdToLabelMap)).orElse(null));
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Collectors.toMap throws IllegalStateException if two repositories in one list share a field
     * ID.
     */
    private Map<String, ModelFieldRepository> toMapByFieldId(List<ModelFieldRepository> repositories) {
        return repositories.stream().collect(Collectors.toMap(ModelFieldRepository::getFieldId, r -> r));
    }

    private Optional<ModelFieldRepository> getOptional(Map<String, ModelFieldRepository> map, String key) {
        return Optional.ofNullable(map.get(key));
    }

    private boolean repositoryIdsEqual(Optional<ModelFieldRepository> first,
            Optional<ModelFieldRepository> second) {
        return first.map(ModelFieldRepository::getRepositoryHandle)
                .equals(second.map(ModelFieldRepository::getRepositoryHandle));
    }

    /**
     * Union of both lists' field IDs, with duplicates removed and sorted in natural String order,
     * so the output order is stable across calls.
     */
    private List<String> getAllFieldIdsSorted(List<ModelFieldRepository> current,
            List<ModelFieldRepository> original) {
        return Streams.concat(current.stream(), original.stream()).map(ModelFieldRepository::getFieldId).distinct()
                .sorted().collect(Collectors.toList());
    }

    private String formatModelFieldRepository(ModelFieldRepository repository,
            Map<Object, String> elementIdToLabelMap) {
        // The label is looked up using the handle object itself as the map key.
        Optional<String> repositoryLabel = Optional
                .ofNullable(elementIdToLabelMap.get(repository.getRepositoryHandle()));
        // With a label the text reads "Field ID: f, Repository Connection: Label"; without one it
        // reads "Field ID: f, Repository Connection with ID: <handle id>".
        return MessageFormat.format("Field ID: {0}, Repository Connection{1}: {2}", repository.getFieldId(),
                repositoryLabel.isPresent() ? "" : " with ID",
                repositoryLabel.orElse(repository.getRepositoryHandle().getId()));
    }

}
