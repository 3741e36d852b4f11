/*
 * Contract for predicting what deleting or updating configuration elements would cause, returning
 * one ConfigurationChangeConsequence per affected element. The composite form takes an ordered
 * list of steps, each pairing an optional element and an action with a Runnable that would perform
 * that change.
 */
package com.selvovo.hub.configuration.change;

import java.util.List;
import java.util.Optional;

public interface ConfigurationConsequenceService {
    public List<ConfigurationChangeConsequence> getDeleteElementConsequences(Object element);

    public List<ConfigurationChangeConsequence> getUpdateElementConsequences(Object element);

    /**
     * Get the consequences of a set of steps.
     */
    public List<ConfigurationChangeConsequence> getCompositeConsequences(List<ConfigurationConsequenceStep> steps);

    /**
     * Stores its three parts as given, without null checks; because the element is an Optional, a
     * step may carry no element at all.
     */
    public static class ConfigurationConsequenceStep {
        private final Optional<Object> configurationElement;

        private final EntityAction action;

        private final Runnable executeChangeRunnable;

        public ConfigurationConsequenceStep(Optional<Object> configurationElement, EntityAction action,
                Runnable executeChangeRunnable) {
            this.configurationElement = configurationElement;
            this.action = action;
            this.executeChangeRunnable = executeChangeRunnable;

        }

        public Optional<Object> getConfigurationElement() {
            return configurationElement;
        }

        public EntityAction getAction() {
            return action;
        }

        public Runnable getExecuteChangeRunnable() {
            return executeChangeRunnable;
        }
    }

}
