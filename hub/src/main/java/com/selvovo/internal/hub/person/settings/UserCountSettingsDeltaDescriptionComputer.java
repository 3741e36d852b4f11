/*
 * Produces change descriptions for UserCountSettings. toDescription rewrites the delta so that
 * each settings object becomes a ReflectiveDeltaSupportedUserCountSettings, and it lets the
 * reflective computer list the field changes from that form. It describes the element from the
 * original, unconverted delta, and returns both together with the delta's own type. isApplicable
 * accepts UserCountSettings and its subclasses, which keeps the casts in convertDelta from failing
 * on other classes.
 */
package com.selvovo.internal.hub.person.settings;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDescriptionComputer;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.configuration.spi.ConfigurationUpdateDelta;
import com.selvovo.hub.configuration.spi.ReflectiveConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.person.settings.UserCountSettings;
import com.selvovo.hub.person.settings.UserCountSettings.CategorizedField;
import com.selvovo.hub.person.settings.UserCountSettings.PersonReconciliationOverride;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Implementation of a {@link ConfigurationElementDeltaDescriptionComputer} for {@link UserCountSettings}.
 */
@Component
public class UserCountSettingsDeltaDescriptionComputer implements ConfigurationElementDeltaDescriptionComputer {
    private final ConfigurationElementDescriptionComputer configurationElementDescriptionComputer;
    private final ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer;

    @Override
    public ConfigurationElementDeltaDescription toDescription(ConfigurationElementDelta delta,
            Map<Object, String> elementIdToLabelMap) {
        // Changes are computed on the converted copies, which hold plain maps and lists in place
        // of the settings' own structures.
        List<ConfigurationElementDeltaChangeDescription> changes = reflectiveConfigurationElementDeltaDescriptionComputer
                .computeChanges(convertDelta(delta), elementIdToLabelMap,
                        ImmutableSet.of());
        // Uses the unconverted element, so the element description comes from the real settings
        // object.
        ConfigurationElementDescription elementDescription = configurationElementDescriptionComputer
                .computeDescription(delta.getElement());

        return new ConfigurationElementDeltaDescription(elementDescription, changes, delta.getType());
    }

    @Override
    public boolean isApplicable(Class<?> configurationClass) {
        return UserCountSettings.class.isAssignableFrom(configurationClass);
    }

    private ConfigurationElementDelta convertDelta(ConfigurationElementDelta delta) {
        // CREATE and REMOVE carry one element; UPDATE and any type not listed fall to default,
        // which converts both the current and the original element and passes them in that order.
        switch (delta.getType()) {
        case CREATE:
            return ConfigurationElementDelta.createCreated(
                    convert(UserCountSettings.class.cast(delta.getElement())));
        case REMOVE:
            return ConfigurationElementDelta.createRemoved(
                    convert(UserCountSettings.class.cast(delta.getElement())));
        case UPDATE:
        default:
            return ConfigurationElementDelta.createUpdated(new ConfigurationUpdateDelta(
                    convert(UserCountSettings.class.cast(delta.getElement())),
                    convert(UserCountSettings.class.cast(delta.getOriginalElement().get()))));
        }
    }

    private ReflectiveDeltaSupportedUserCountSettings convert(UserCountSettings settings) {
        // Flattens the per-repository multimap into a map keyed by a readable label with immutable
        // list copies; key repo-a becomes Repository with id: "repo-a". toMap gives no ordering
        // guarantee, and it would throw IllegalStateException if two keys formatted to the same
        // label.
        Map<String, List<CategorizedField>> convertedMap = settings.getCategorizedPersonFieldsPerRepository().asMap().entrySet().stream()
                .collect(Collectors.toMap(e -> MessageFormat.format("Repository with id: \"{0}\"", e.getKey()),
                        e -> ImmutableList.copyOf(e.getValue())));
        // An absent start date becomes null, matching the nullable field.
        return new ReflectiveDeltaSupportedUserCountSettings(
                convertedMap,
                settings.getExcludedIntegrationIds(),
                settings.getItsmIntegrationIds(),
                settings.getPersonReconciliationOverrides(),
                settings.getStartDate().orElse(null));
    }

    @SuppressWarnings("checkstyle:redundantmodifier")
    public UserCountSettingsDeltaDescriptionComputer(
            ConfigurationElementDescriptionComputer configurationElementDescriptionComputer,
            ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer) {
        // Both collaborators arrive through this constructor; toDescription uses each one once per
        // call.
        this.configurationElementDescriptionComputer = configurationElementDescriptionComputer;
        this.reflectiveConfigurationElementDeltaDescriptionComputer = reflectiveConfigurationElementDeltaDescriptionComputer;
    }

    /**
     * "Delta-description" friendly version of {@link UserCountSettings} that uses formatted identifiers as strings.
     */
    public static class ReflectiveDeltaSupportedUserCountSettings {

        /**
         * Holds the converted values; its getters expose each one as passed in.
         */
        private final Map<String, List<CategorizedField>> categorizedPersonFieldsPerRepository;
        private final List<String> excludedIntegrationIds;
        private final List<String> itsmIntegrationIds;
        private final List<PersonReconciliationOverride> personReconciliationOverrides;
        /**
         * Null when the settings carry no start date.
         */
        @Nullable
        private final LocalDate startDate;

        public Map<String, List<CategorizedField>> getCategorizedPersonFieldsPerRepository() {
            return categorizedPersonFieldsPerRepository;
        }

        public List<String> getExcludedIntegrationIds() {
            return excludedIntegrationIds;
        }

        public List<String> getItsmIntegrationIds() {
            return itsmIntegrationIds;
        }

        public List<PersonReconciliationOverride> getPersonReconciliationOverrides() {
            return personReconciliationOverrides;
        }

        @Nullable
        public LocalDate getStartDate() {
            return startDate;
        }

        @SuppressWarnings("checkstyle:redundantmodifier")
        public ReflectiveDeltaSupportedUserCountSettings(Map<String, List<CategorizedField>> categorizedPersonFieldsPerRepository,
                List<String> excludedIntegrationIds,
                List<String> itsmIntegrationIds,
                List<PersonReconciliationOverride> personReconciliationOverrides,
                @Nullable LocalDate startDate) {
            // Stores the given references as they are; only the map built in convert was copied
            // beforehand.
            this.categorizedPersonFieldsPerRepository = categorizedPersonFieldsPerRepository;
            this.excludedIntegrationIds = excludedIntegrationIds;
            this.itsmIntegrationIds = itsmIntegrationIds;
            this.personReconciliationOverrides = personReconciliationOverrides;
            this.startDate = startDate;
        }
    }
}
