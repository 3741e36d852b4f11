/*
 * Base for integrity constraints whose reaction to an update or a delete is a list of
 * ConstraintActions computed by the subclass. That one list drives two paths: entityUpdated and
 * entityDeleted apply each action in list order, while the consequence methods turn each action
 * into a ConfigurationChangeConsequence without applying it. Labels for those consequences come
 * from the injected LabelProvider and ConfigurationTypeService. Creation triggers nothing.
 */
package com.selvovo.hub.configuration.constraints;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public abstract class AbstractConfigurationIntegrityConstraint implements ConfigurationIntegrityConstraint {

    /**
     * Field injection: both services stay null until the container injects them, so the
     * consequence methods throw a NullPointerException on an instance built by hand.
     */
    @Inject
    private LabelProvider labelProvider;
    @Inject
    private ConfigurationTypeService configurationTypes;

    @Override
    public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
    }

    @Override
    public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
            Object originalElement) {
        // originalElement is ignored, and the actions are computed again from the new element
        // rather than reused from an earlier getUpdateElementConsequences call.
        updateConstraintActions(configurationManagementService, element).forEach(c -> c.apply());
    }

    @Override
    public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
        deleteConstraintActions(configurationManagementService, element).forEach(c -> c.apply());
    }

    /**
     * Must return a non-null list, because toConsequences rejects null with a
     * NullPointerException; an empty list means no actions and no consequences.
     */
    public abstract List<ConstraintAction> updateConstraintActions(
            ConfigurationManagementService configurationManagementService, Object element);

    public abstract List<ConstraintAction> deleteConstraintActions(
            ConfigurationManagementService configurationManagementService, Object element);

    @Override
    public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
            ConfigurationManagementService configurationManagementService, Object element) {
        return toConsequences(deleteConstraintActions(configurationManagementService, element));
    }

    @Override
    public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
            ConfigurationManagementService configurationManagementService, Object updatedElement) {
        return toConsequences(updateConstraintActions(configurationManagementService, updatedElement));
    }

    private List<ConfigurationChangeConsequence> toConsequences(List<ConstraintAction> actions) {
        Preconditions.checkNotNull(actions);
        return actions.stream().map((a) -> toConfigurationChangeConsequence(a)).collect(Collectors.toList());
    }

    private ConfigurationChangeConsequence toConfigurationChangeConsequence(ConstraintAction a) {
        // The type label comes from the least specific configuration type for the element's
        // runtime class, and the action's EntityAction is copied as is, so an action built with
        // NONE makes ConfigurationChangeConsequence.create throw.
        ConfigurationType configurationType = configurationTypes.getLeastSpecificConfigurationType(a.getElement()
                .getClass());
        String label = labelProvider.getLabel(a.getElement());
        return ConfigurationChangeConsequence.create(a.getElement(), configurationType.getTypeLabel(), label,
                a.getEntityAction());
    }
}
