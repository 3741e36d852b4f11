/*
 * Supplies level 4 to the process-flow query of JiraAlignListDevelopmentalStepOptions, under the
 * @ConditionalOperation check JiraAlignIsThemeType.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignIsThemeType;

@ConditionalOperation(JiraAlignIsThemeType.class)
public class JiraAlignListDevelopmentalStepForThemeOptions extends JiraAlignListDevelopmentalStepOptions {

    @Override
    int getProcessFlowLevelId() {
        return 4;
    }
}
