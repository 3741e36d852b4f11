/*
 * Supplies level 1 to the process-flow query of JiraAlignListDevelopmentalStepOptions, under the
 * @ConditionalOperation check JiraAlignIsEpicType.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsEpicType;

@ConditionalOperation(JiraAlignIsEpicType.class)
public class JiraAlignListDevelopmentalStepForEpicOptions extends JiraAlignListDevelopmentalStepOptions {

    @Override
    int getProcessFlowLevelId() {
        return 1;
    }
}
