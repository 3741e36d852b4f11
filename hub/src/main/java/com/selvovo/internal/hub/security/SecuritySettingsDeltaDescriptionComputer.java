/*
 * Builds change descriptions for security settings deltas. It starts from the reflective
 * computer's description, keeps its element descriptor and type, and replaces its list of changes.
 * The new list holds at most one entry. When the reflective changes are non-empty, they become a
 * single line such as "Master Password Updated" with no nested details. The label comes from the
 * delta type, or, for other deltas, from comparing the old and new master password verification
 * state.
 */
package com.selvovo.internal.hub.security;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaDescription;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta.Type;
import com.selvovo.hub.configuration.spi.ConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.configuration.spi.ReflectiveConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.security.settings.SecuritySettings;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class SecuritySettingsDeltaDescriptionComputer implements ConfigurationElementDeltaDescriptionComputer {

    private final ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer;

    @Inject
    SecuritySettingsDeltaDescriptionComputer(
            ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer) {
        this.reflectiveConfigurationElementDeltaDescriptionComputer = reflectiveConfigurationElementDeltaDescriptionComputer;
    }

    @Override
    public ConfigurationElementDeltaDescription toDescription(ConfigurationElementDelta delta,
            Map<Object, String> elementIdToLabelMap) {
        // The reflective result supplies the descriptor and type. Only the change list below is
        // rewritten.
        ConfigurationElementDeltaDescription description = reflectiveConfigurationElementDeltaDescriptionComputer
                .toDescription(delta, elementIdToLabelMap);
        return new ConfigurationElementDeltaDescription(description.getElementDescriptor(), computeChanges(delta,
                description.getChanges()), description.getType());
    }

    @Override
    public boolean isApplicable(Class<?> configurationClass) {
        return SecuritySettings.class.isAssignableFrom(configurationClass);
    }

    private List<ConfigurationElementDeltaChangeDescription> computeChanges(ConfigurationElementDelta delta,
            List<ConfigurationElementDeltaChangeDescription> reflectiveChanges) {
        // With no reflective changes there is nothing to describe, so the empty list is returned
        // as it is and no summary is added.
        if (reflectiveChanges.isEmpty()) {
            return reflectiveChanges;
        }
        String summary = MessageFormat.format("Master Password {0}",
                toTypeLabel(computeMasterPasswordChangeType(delta)));
        // The nested list is empty, so no field-level old or new values appear in the result.
        return ImmutableList.of(new ConfigurationElementDeltaChangeDescription(summary, ImmutableList.of()));
    }

    /**
     * CREATE and REMOVE deltas pass straight through. For any other delta, null to non-null gives
     * CREATE, non-null to null gives REMOVE, and everything else gives UPDATE. That includes both
     * null, and two equal non-null values.
     */
    private Type computeMasterPasswordChangeType(ConfigurationElementDelta delta) {
        if (Type.CREATE.equals(delta.getType())) {
            return Type.CREATE;
        }
        if (Type.REMOVE.equals(delta.getType())) {
            return Type.REMOVE;
        }

        String password = getMasterPassword(delta.getElement());
        // Reached only for deltas that are neither CREATE nor REMOVE, where the original element
        // is read with get().
        String originalPassword = getMasterPassword(delta.getOriginalElement().get());
        if (password == null && originalPassword != null) {
            return Type.REMOVE;
        }
        if (password != null && originalPassword == null) {
            return Type.CREATE;
        }
        return Type.UPDATE;
    }

    private String toTypeLabel(Type type) {
        switch (type) {
        case CREATE:
            return "Added";
        case REMOVE:
            return "Removed";
        case UPDATE:
            return "Updated";
        }
        // Reached only for a Type constant that has no case above.
        throw new IllegalStateException(type.toString());
    }

    @Nullable
    private String getMasterPassword(Object securitySettingsElement) {
        // The cast throws ClassCastException for a non-SecuritySettings element. isApplicable
        // limits this computer to SecuritySettings classes.
        return SecuritySettings.class.cast(securitySettingsElement).getMasterPasswordVerificationState();
    }
}
