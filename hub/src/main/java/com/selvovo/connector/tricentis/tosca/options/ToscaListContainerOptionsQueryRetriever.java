/*
 * Chooses the query for listing container options. Test cases, execution lists, issues or defects,
 * and requirement sets each get an all-folders query of their kind, and so do the matching folder
 * types. Any other type gets all children of its container type.
 */
package com.selvovo.connector.tricentis.tosca.options;

import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.rest.ToscaQueryBuilder;

public class ToscaListContainerOptionsQueryRetriever {

	public String getQuery(ToscaTypeEnum toscaType, ToscaTypeEnum containerType) {
		if (ToscaTypeEnum.TEST_CASE == toscaType || ToscaTypeEnum.TEST_CASE_FOLDER == toscaType) {
			return new ToscaQueryBuilder().allTestCaseFolders();
		}
		if (ToscaTypeEnum.EXECUTION_LIST == toscaType || ToscaTypeEnum.EXECUTION_LIST_FOLDER == toscaType) {
			return new ToscaQueryBuilder().allExecutionListFolders();
		}
		if (ToscaTypeEnum.ISSUE == toscaType || ToscaTypeEnum.DEFECT == toscaType) {
			return new ToscaQueryBuilder().allIssueFolders();
		}
		if (ToscaTypeEnum.REQUIREMENT_SET == toscaType) {
			return new ToscaQueryBuilder().allRequirementSetFolders();
		}
		// containerType is read only by this fallback; the checks above ignore it.
		return new ToscaQueryBuilder().allChildrenOfType(containerType);
	}
}
