package com.selvovo.hub.transform.description;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.SingleChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.UpdatedChangedValue;
import com.selvovo.hub.transform.ValueTransformation;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Component that compute a set of difference description between two value transformations.
 */
@Component
public class ValueTransformationDeltaChangeDescriptionComputer {
    
    /**
     * Copied into an immutable set at construction. With more than one applicable computer, which
     * one wins depends on the set's iteration order.
     */
    private final Set<ValueTransformationConfigurationChangeDescriptionComputer> valueTransformationConfigurationChangeDescriptionComputers;
    
    @Inject
    ValueTransformationDeltaChangeDescriptionComputer(
            Set<ValueTransformationConfigurationChangeDescriptionComputer> valueTransformationConfigurationChangeDescriptionComputers) {
        this.valueTransformationConfigurationChangeDescriptionComputers = ImmutableSet
                .copyOf(valueTransformationConfigurationChangeDescriptionComputers);
    }
    
    /**
     * Compute the difference description between two value transformations.
     * 
     * @param summaryPrefix
     * @param transformation
     * @param originalTransformation
     * @return the list of difference descriptions between the transformation and the original transformation. The list can be empty.
     */
    public List<ConfigurationElementDeltaChangeDescription> computeChangeDescription(String summaryPrefix,
            ValueTransformation<?, ?> transformation, ValueTransformation<?, ?> originalTransformation) {
        Builder<ConfigurationElementDeltaChangeDescription> changes = ImmutableList.builder();
        // Matching ids mean the same kind of transformation, so only the applicable computer's
        // configuration differences are reported, with no "Transform Updated" entry.
        if (originalTransformation.getId().equals(transformation.getId())) {
            findApplicableChangeComputer(transformation).ifPresent(
                    c -> changes.addAll(c.computeTransformConfigurationChangeDescription(summaryPrefix,
                            transformation, originalTransformation)));
            return changes.build();
        }
        // Different ids mean the transformation was swapped: record the label change, then
        // describe the new one as added and the old one as removed, each against the null
        // transformation.
        changes.add(new ConfigurationElementDeltaChangeDescription(appendPrefix(summaryPrefix, "Transform Updated"),
                ImmutableList.of(new UpdatedChangedValue(originalTransformation.getLabel(), transformation
                        .getLabel()))));
        // added new configuration provides just the difference with null transformation
        findApplicableChangeComputer(transformation).ifPresent(
                c -> changes.addAll(c.computeTransformConfigurationChangeDescription(appendPrefix(
                        "Added", summaryPrefix), transformation)));
        // removed original configuration provides just the difference with null transformation
        findApplicableChangeComputer(originalTransformation).ifPresent(
                c -> changes.addAll(c
                        .computeTransformConfigurationChangeDescription(appendPrefix("Removed", summaryPrefix),
                                originalTransformation)));
        return changes.build();
    }
    
    /**
     * Compute the difference description between the transformation and the null transformation.
     * 
     * @param summaryPrefix
     * @param transformation
     * @return the list of difference descriptions between the transformation and the null transformation. The list can be empty.
     */
    public List<ConfigurationElementDeltaChangeDescription> computeChangeDescription(String summaryPrefix,
            ValueTransformation<?, ?> transformation) {
        Builder<ConfigurationElementDeltaChangeDescription> changes = ImmutableList.builder();
        // The label entry always comes first, followed by whatever the applicable computer adds;
        // with no applicable computer the list holds just that one entry.
        changes.add(new ConfigurationElementDeltaChangeDescription(appendPrefix(summaryPrefix, "Transform"),
                        ImmutableList.of(new SingleChangedValue(transformation.getLabel()))));
        findApplicableChangeComputer(transformation).ifPresent(
                c -> changes.addAll(c.computeTransformConfigurationChangeDescription(summaryPrefix, transformation)));
        return changes.build();
    }
    
    /**
     * A null or empty prefix yields the summary alone; otherwise the two are joined with one
     * space, e.g. "Added" and "Field" give "Added Field".
     */
    private String appendPrefix(String prefix, String summary) {
        return Strings.isNullOrEmpty(prefix) ? summary : MessageFormat.format("{0} {1}", prefix, summary);
    }
    
    /**
     * Empty when no registered computer accepts the transformation, in which case callers add
     * nothing for its configuration.
     */
    private Optional<ValueTransformationConfigurationChangeDescriptionComputer> findApplicableChangeComputer(
            ValueTransformation<?, ?> transformation) {
        return valueTransformationConfigurationChangeDescriptionComputers.stream()
                .filter(c -> c.isApplicable(transformation))
                .findFirst();
    }
}
