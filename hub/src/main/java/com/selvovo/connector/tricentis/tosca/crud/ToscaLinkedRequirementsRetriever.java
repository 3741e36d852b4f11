/*
 * Finds the requirements linked to test case logs by walking Tosca query paths. A log leads to the
 * execution list that owns its execution entry, that list leads to the requirement sets whose
 * execution list link points at it, and each set leads to the requirements tested by the log's
 * test case. Every search goes through the supplied ToscaObjectListRetriever, and each log is
 * resolved on its own before the results are merged.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

class ToscaLinkedRequirementsRetriever {

	// Collects the distinct requirements linked to the given test case logs
	ToscaObject[] findLinkedRequirements(List<ToscaObject> linkedExecutionTestCaseLogs, ToscaObjectListRetriever listRetriever) {
		// Logs are resolved in a parallel stream, so queries for different logs may run at the
		// same time. The distinct step relies on ToscaObject equality to drop a requirement
		// reached from several logs.
		List<ToscaObject> requirements = linkedExecutionTestCaseLogs
				.parallelStream()
				.flatMap(tc -> findLinkedRequirementsById(tc.getUniqueId(), listRetriever).stream()).distinct()
				.collect(Collectors.toList());
		return requirements.toArray(new ToscaObject[requirements.size()]);
	}

	List<ToscaObject> findLinkedRequirementsById(String id, ToscaObjectListRetriever listRetriever) {
		List<ToscaObject> result = new ArrayList<ToscaObject>();

		ToscaObject executionList = getExecutionList(id, 
				MessageFormat.format("->{0}->{1}", ToscaTypeEnum.EXECUTION_ENTRY, ToscaTypeEnum.OWNING_OBJECT), listRetriever);
		// A log with no owning execution list yields no requirements.
		if (executionList == null) {
			return result;
		}

		// Requirement sets are searched across the whole project and matched by the execution
		// list's unique id.
		List<ToscaObject> reqSets = listRetriever.searchAndReturnIdsSortedByDescendingRevision("project", 
				MessageFormat.format("=>return SUBPARTS:RequirementSet->ExecutionListLink->ExecutedBy[UniqueId==\"{0}\"]", 
						executionList.getUniqueId()));

		List<ToscaObject> searchResult = listRetriever.searchAndReturnIdsSortedByDescendingRevision(String.valueOf(id), 
				MessageFormat.format("->{0}->{1}", ToscaTypeEnum.EXECUTION_ENTRY, ToscaTypeEnum.TEST_CASE));
		// Only the first test case hit is used. If there is none, the result stays empty even when
		// requirement sets were found.
		if (!searchResult.isEmpty()) {
			ToscaObject testCase = searchResult.get(0);

			// Hits from every set are appended, so duplicates remain here; only
			// findLinkedRequirements removes them.
			for (ToscaObject reqSet : reqSets) {
				result.addAll(
						listRetriever.searchAndReturnIdsSortedByDescendingRevision(
								String.valueOf(reqSet.getUniqueId()), 
								MessageFormat.format("=>return SUBPARTS:Requirement->TestCaseLink->TestedBy[UniqueId==\"{0}\"]",
										 testCase.getUniqueId())));
			}
		}
		return result;
	}

	/**
	 * Returns the first hit of the query run under the given id, or null when the search finds
	 * nothing.
	 */
	@Nullable
	private ToscaObject getExecutionList(String id, String query, ToscaObjectListRetriever listRetriever) {
		List<ToscaObject> objects = listRetriever.searchAndReturnIdsSortedByDescendingRevision(id, query);
		if (!objects.isEmpty()) {
			return objects.get(0);
		}

		return null;
	}
}
