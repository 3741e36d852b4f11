/*
 * Hooks an integrity rule into the configuration lifecycle: three callbacks are notified of a
 * create, an update or a delete, and two methods report what a delete or an update would cause as
 * a list of consequences. Every call receives the ConfigurationManagementService, so a rule can
 * look up other stored configuration.
 */
package com.selvovo.hub.configuration.constraints;

import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;

import java.util.List;

public interface ConfigurationIntegrityConstraint {

    void entityCreated(ConfigurationManagementService configurationManagementService, Object element);

    void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
            Object originalElement);

    void entityDeleted(ConfigurationManagementService configurationManagementService, Object element);

    List<ConfigurationChangeConsequence> getDeleteElementConsequences(
            ConfigurationManagementService configurationManagementService, Object element);

    List<ConfigurationChangeConsequence> getUpdateElementConsequences(
            ConfigurationManagementService configurationManagementService, Object element);

}
