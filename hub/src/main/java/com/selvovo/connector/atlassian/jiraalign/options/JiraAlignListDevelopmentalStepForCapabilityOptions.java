/*
 * Supplies level 5 to the process-flow query of JiraAlignListDevelopmentalStepOptions, under the
 * @ConditionalOperation check JiraAlignIsCapabilityType.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsCapabilityType;

@ConditionalOperation(JiraAlignIsCapabilityType.class)
public class JiraAlignListDevelopmentalStepForCapabilityOptions extends JiraAlignListDevelopmentalStepOptions {

    @Override
    int getProcessFlowLevelId() {
        return 5;
    }
}
