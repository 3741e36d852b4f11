/*
 * Describes changes to RepositorySettings for configuration delta reports. The reflective computer
 * handles every field except changeDetectionOverride. That field is described separately by
 * ChangeDetectionConfigurationDeltaDescriptionComputer and appended as one extra change, but only
 * when it yields values. Create and delete deltas list the override's values under "Change
 * Detection". Update deltas compare the original and current overrides under "Change Detection
 * Updated", and they require the delta to carry its original element. The result keeps the
 * reflective element descriptor and the delta's type.
 */
package com.selvovo.internal.hub.repository;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.ChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaDescription;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.configuration.spi.ReflectiveConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.repository.RepositorySettings;
import com.selvovo.hub.settings.changedetection.ChangeDetectionConfigurationDeltaDescriptionComputer;
import com.selvovo.hub.settings.changedetection.ChangeDetectionOverride;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositorySettingsConfigurationDeltaDescriptionComputer
        implements ConfigurationElementDeltaDescriptionComputer {

    /**
     * Summary used for deltas other than UPDATE, where the whole override value is listed.
     */
    private static final String CHANGE_DETECTION_SUMMARY = "Change Detection";
    /**
     * Summary used for UPDATE deltas, where only the differences are listed.
     */
    private static final String CHANGE_DETECTION_UPDATED_SUMMARY = "Change Detection Updated";
    /**
     * Must match the property name the reflective computer sees; if it drifts, the reflective pass
     * stops skipping the field.
     */
    private static final String CHANGE_DETECTION_OVERRIDE_FIELD = "changeDetectionOverride";

    private final ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer;
    private final ChangeDetectionConfigurationDeltaDescriptionComputer changeDetectionDescriptionComputer;

    @Inject
    RepositorySettingsConfigurationDeltaDescriptionComputer(
            ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer,
            ChangeDetectionConfigurationDeltaDescriptionComputer changeDetectionDescriptionComputer) {
        this.reflectiveConfigurationElementDeltaDescriptionComputer = reflectiveConfigurationElementDeltaDescriptionComputer;
        this.changeDetectionDescriptionComputer = changeDetectionDescriptionComputer;
    }

    @Override
    public boolean isApplicable(Class<?> configurationClass) {
        // isAssignableFrom means subclasses of RepositorySettings are handled here as well.
        return RepositorySettings.class.isAssignableFrom(configurationClass);
    }

    @Override
    public ConfigurationElementDeltaDescription toDescription(ConfigurationElementDelta delta,
            Map<Object, String> elementIdToLabelMap) {

        // Ignore changeDetectionOverride field during other computation, as it's handled separately below
        Set<String> fieldsToIgnore = ImmutableSet.of(CHANGE_DETECTION_OVERRIDE_FIELD);

        // Supplies the element descriptor and the changes for every field other than the override.
        ConfigurationElementDeltaDescription reflectiveDescription =
                reflectiveConfigurationElementDeltaDescriptionComputer.toDescription(delta, elementIdToLabelMap,
                        fieldsToIgnore);

        // Copied into a new list so the override entry can be appended after the reflective
        // changes without touching the reflective description's own list.
        List<ConfigurationElementDeltaChangeDescription> changes = new ArrayList<>(reflectiveDescription.getChanges());
        computeChangeDetectionChanges(delta).ifPresent(changes::add);

        return new ConfigurationElementDeltaDescription(reflectiveDescription.getElementDescriptor(), changes,
                delta.getType());
    }

    private Optional<ConfigurationElementDeltaChangeDescription> computeChangeDetectionChanges(
            ConfigurationElementDelta delta) {
        // The cast relies on callers routing only deltas that passed isApplicable. Any other
        // element type fails with ClassCastException.
        RepositorySettings currentSettings = ((RepositorySettings) delta.getElement());
        // Changes here will always have only 1 field in them (changeDetectionOverride)

        // If this is a create or delete delta then we want to report changes explicitly
        // if this is an update report the changes only
        if (!delta.getType().equals(ConfigurationElementDelta.Type.UPDATE)) {
            // Every type other than UPDATE takes this branch. It describes the single override
            // value held by delta.getElement().
            return computeSingleValueChanges(currentSettings.getChangeDetectionOverride());
        }

        // An UPDATE delta without an original element cannot be compared, so it fails here with
        // IllegalStateException.
        RepositorySettings originalSettings = ((RepositorySettings) delta.getOriginalElement()
                .orElseThrow(() -> new IllegalStateException("Change detection update deltas must have an original element")));

        return computeUpdateChanges(originalSettings.getChangeDetectionOverride(),
                currentSettings.getChangeDetectionOverride());
    }

    private Optional<ConfigurationElementDeltaChangeDescription> computeSingleValueChanges(
            Optional<ChangeDetectionOverride> override) {
        List<ChangedValue> changedValues = changeDetectionDescriptionComputer.computeSingleValueChanges(override);
        return changesWithSummary(changedValues, CHANGE_DETECTION_SUMMARY);
    }

    private Optional<ConfigurationElementDeltaChangeDescription> computeUpdateChanges(
            Optional<ChangeDetectionOverride> originalChangeDetection,
            Optional<ChangeDetectionOverride> currentChangeDetection) {
        List<ChangedValue> changedValues =
                changeDetectionDescriptionComputer.computeUpdateChanges(originalChangeDetection,
                        currentChangeDetection);
        return changesWithSummary(changedValues, CHANGE_DETECTION_UPDATED_SUMMARY);
    }

    private Optional<ConfigurationElementDeltaChangeDescription> changesWithSummary(
            List<ChangedValue> changedValues, String summary) {
        // An empty result adds no entry at all, rather than an entry with an empty list. For
        // example, an update whose comparison yields no changed values leaves only the reflective
        // changes.
        if (changedValues.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(new ConfigurationElementDeltaChangeDescription(summary, changedValues));
    }

}
