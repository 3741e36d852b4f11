/*
 * A value object with final fields describing one effect a configuration change would have: the
 * affected element, a label for its type, a label for the element itself, the action it would
 * undergo, and an optional message. Instances come only from the two static factories, which both
 * route through the private constructor, where every part is null-checked and NONE is refused as
 * an action. Equality and hashing cover all five parts, so two consequences for the same element
 * that differ only in message are distinct.
 */
package com.selvovo.hub.configuration.change;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class ConfigurationChangeConsequence {

    /**
     * Builds a consequence with an empty message; the Optional is empty rather than null because
     * the constructor rejects a null message.
     */
    public static ConfigurationChangeConsequence create(Object configurationElement,
            String configurationElementTypeLabel, String configurationElementLabel, EntityAction entityAction) {
        return new ConfigurationChangeConsequence(configurationElement, configurationElementTypeLabel,
                configurationElementLabel, entityAction, Optional.<String> empty());
    }

    /**
     * Same as create but carries a message; a null message fails inside Optional.of with a
     * NullPointerException before the constructor is reached.
     */
    public static ConfigurationChangeConsequence createWithMessage(Object configurationElement,
            String configurationElementTypeLabel, String configurationElementLabel, EntityAction entityAction,
            String message) {
        return new ConfigurationChangeConsequence(configurationElement, configurationElementTypeLabel,
                configurationElementLabel, entityAction, Optional.of(message));
    }

    private final Object configurationElement;

    private final String configurationElementTypeLabel;

    private final String configurationElementLabel;

    private final EntityAction entityAction;

    /**
     * Never null; an empty Optional stands for no message.
     */
    private final Optional<String> message;

    /**
     * @return the configurationElement
     */
    public Object getConfigurationElement() {
        return configurationElement;
    }

    /**
     * @return the configurationElementLabel
     */
    public String getConfigurationElementLabel() {
        return configurationElementLabel;
    }

    /**
     * @return the configurationElementTypeLabel
     */
    public String getConfigurationElementTypeLabel() {
        return configurationElementTypeLabel;
    }

    /**
     * @return the entityAction
     */
    public EntityAction getEntityAction() {
        return entityAction;
    }

    public Optional<String> getMessage() {
        return message;
    }

    /**
     * Omits the element and the message, so two consequences that differ only there print the
     * same.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ConfigurationChangeConsequence.class)
                .add("configurationElementTypeLabel", configurationElementTypeLabel)
                .add("configurationElementLabel", configurationElementLabel).add("entityAction", entityAction)
                .toString();
    }

    private ConfigurationChangeConsequence(Object configurationElement, String configurationElementTypeLabel,
            String configurationElementLabel, EntityAction entityAction, Optional<String> message) {
        this.configurationElement = Preconditions.checkNotNull(configurationElement,
                "Must provide a configurationElement");
        this.configurationElementTypeLabel = Preconditions.checkNotNull(configurationElementTypeLabel,
                "Must provide a configurationElementTypeLabel");
        this.configurationElementLabel = Preconditions.checkNotNull(configurationElementLabel,
                "Must provide a configurationElementLabel");
        this.entityAction = Preconditions.checkNotNull(entityAction, "Must provide an entityAction");
        // Runs after the null checks, so a null action reports the null error first; for example,
        // create(x, "Type", "name", EntityAction.NONE) throws IllegalArgumentException with the
        // text "NONE must not be specified for a ConfigurationChangeConsequence entityAction".
        Preconditions.checkArgument(entityAction != EntityAction.NONE,
                "%s must not be specified for a %s entityAction", EntityAction.NONE,
                ConfigurationChangeConsequence.class.getSimpleName());
        this.message = Preconditions.checkNotNull(message, "Must provide a message");
    }

    /**
     * Requires the exact same runtime class and then compares all five parts, including the
     * message, which keeps it consistent with hashCode.
     */
    @SuppressWarnings("nullness")
    @Override
    public boolean equals(@Nullable Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (getClass() != o.getClass()) {
            return false;
        }

        ConfigurationChangeConsequence other = (ConfigurationChangeConsequence) o;
        return Objects.equal(configurationElement, other.configurationElement)
                && Objects.equal(configurationElementLabel, other.configurationElementLabel)
                && Objects.equal(configurationElementTypeLabel, other.configurationElementTypeLabel)
                && Objects.equal(entityAction, other.entityAction) && Objects.equal(message, other.message);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(configurationElement, configurationElementLabel, configurationElementTypeLabel,
                entityAction, message);
    }
}
