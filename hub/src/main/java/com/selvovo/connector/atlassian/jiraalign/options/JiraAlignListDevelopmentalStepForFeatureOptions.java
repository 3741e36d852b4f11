/*
 * Supplies level 2 to the process-flow query of JiraAlignListDevelopmentalStepOptions, under the
 * @ConditionalOperation check JiraAlignIsFeatureType.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsFeatureType;

@ConditionalOperation(JiraAlignIsFeatureType.class)
public class JiraAlignListDevelopmentalStepForFeatureOptions extends JiraAlignListDevelopmentalStepOptions {

    @Override
    int getProcessFlowLevelId() {
        return 2;
    }
}
