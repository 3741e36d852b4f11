/*
 * Finds the test case log that ran just before a given one on the same execution entry. It lists
 * that entry's logs by ascending start time and takes the entry before the given log.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaPreviousTestCaseLogRetriever {
	
	private final ToscaObjectListRetriever listRetriever;

	public ToscaPreviousTestCaseLogRetriever(ToscaObjectListRetriever listRetriever) {
		this.listRetriever = listRetriever;
	}

	@Nullable
	public ToscaObject getPreviousTestCaseLog(ToscaObject testCaseLog) {
		List<ToscaObject> testCaseLogsForParentExecutionEntryAscOrder = getTestCaseLogsForParentExecutionEntryInAscOrder(testCaseLog);
		return findPreviousTestCaseLog(testCaseLogsForParentExecutionEntryAscOrder, testCaseLog);
	}

	private List<ToscaObject> getTestCaseLogsForParentExecutionEntryInAscOrder(ToscaObject testCaseLog) {
		String query = "->SORT(->ExecutionEntry->ExecutionLogs, \"+ StartTime\")";	
		// Uses the unsorted search so the query's own StartTime SORT is sent unchanged.
		return listRetriever.searchAndReturnIdsUnsorted(testCaseLog.getUniqueId(), query);
	}

	private @Nullable ToscaObject findPreviousTestCaseLog(List<ToscaObject> testCaseLogsForParentExecutionEntryAscOrder,
			ToscaObject testCaseLog) {
		int indexTestCaseLog = testCaseLogsForParentExecutionEntryAscOrder.indexOf(testCaseLog);
		// indexOf relies on ToscaObject equality. With logs [A, B, C], C gives B; A gives null
		// because its index is 0; a log not in the list gives null because its index is -1.
		return indexTestCaseLog > 0 ? testCaseLogsForParentExecutionEntryAscOrder.get(indexTestCaseLog - 1) : null;
	}
}
