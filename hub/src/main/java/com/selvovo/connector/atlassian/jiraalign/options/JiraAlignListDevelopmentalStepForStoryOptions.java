/*
 * Supplies level 3 to the process-flow query of JiraAlignListDevelopmentalStepOptions, under the
 * @ConditionalOperation check JiraAlignIsStoryType.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsStoryType;

@ConditionalOperation(JiraAlignIsStoryType.class)
public class JiraAlignListDevelopmentalStepForStoryOptions extends JiraAlignListDevelopmentalStepOptions {

    @Override
    int getProcessFlowLevelId() {
        return 3;
    }
}
