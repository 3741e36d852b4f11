package com.selvovo.hub.transform.description;

import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.transform.ValueTransformation;

import java.util.List;

/**
 * Strategy for describing how one kind of value transformation's own configuration differs from
 * another. Implementations are collected as a set and the first whose isApplicable accepts a
 * transformation is used for it.
 */
public interface ValueTransformationConfigurationChangeDescriptionComputer {
    
    /**
     * Returns a list of difference descriptions between the transformation and the original transformation.
     * 
     * @param summaryPrefix
     * @param transformation
     * @param originalTransformation
     * @return the list of change descriptions. The list can be empty.
     */
    List<ConfigurationElementDeltaChangeDescription> computeTransformConfigurationChangeDescription(String summaryPrefix,
            ValueTransformation<?, ?> transformation, ValueTransformation<?, ?> originalTransformation);
    
    /**
     * Returns a list of difference descriptions between the transformation and the null transformation.
     * 
     * @param summaryPrefix
     * @param transformation
     * @return the list of change descriptions. The list can be empty.
     */
    List<ConfigurationElementDeltaChangeDescription> computeTransformConfigurationChangeDescription(String summaryPrefix,
            ValueTransformation<?, ?> transformation);
    
    /**
     * @param transformation
     * @return true if and only if this implementation is applicable to the transformation.
     */
    boolean isApplicable(ValueTransformation<?, ?> transformation);
}
