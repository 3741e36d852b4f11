/*
 * Builds Tosca query strings by plain concatenation. "=>SUBPARTS:" selects descendants at any
 * depth and "->SUBPARTS:" selects only direct children. A bracketed suffix then filters the
 * matches on attributes such as PossibleContent, Name or NodePath.
 */
package com.selvovo.connector.tricentis.tosca.rest;

import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;

import java.util.List;
import java.util.stream.Collectors;

public class ToscaQueryBuilder {

	/*
	 * Combines the list elements and queries for the children of the type
	 */
	public String allChildrenOfType(List<ToscaTypeEnum> types) {
		// Example: a list of two types yields ->UNION(=>SUBPARTS:A,=>SUBPARTS:B), where each part
		// comes from the single-type overload; an empty list yields ->UNION().
		return "->UNION(" + types.stream().map(this::allChildrenOfType).collect(Collectors.joining(",")) + ")";
	}

	public String allChildrenOfType(ToscaTypeEnum type) {
		// The enum is concatenated through its toString, so the query text depends on how
		// ToscaTypeEnum renders.
		return "=>SUBPARTS:" + type;
	}

	private String directChildrenOfType(ToscaTypeEnum type) {
		return "->SUBPARTS:" + type;
	}

	public String allIssueFolders() {
		// Accepts folders at any depth whose PossibleContent is exactly Issue or exactly
		// Folder;Issue.
		return allChildrenOfType(ToscaTypeEnum.TC_FOLDER)
				+ "[PossibleContent==\"Issue\" OR PossibleContent==\"Folder;Issue\"]";
	}

	public String directIssueFolders() {
		return directChildrenOfType(ToscaTypeEnum.TC_FOLDER)
				+ "[PossibleContent==\"Issue\" OR PossibleContent==\"Folder;Issue\"]";
	}

	public String directTestCaseFolders() {
		return directChildrenOfType(ToscaTypeEnum.TC_FOLDER)
				+ "[PossibleContent==\"TestCase\" OR PossibleContent==\"Folder;TestCase\"]";
	}

	public String executionListFoldersUnderExecution() {
		// A two-step path: first the folders at any depth holding Folder;Execution, then their
		// direct TCFolder children holding Folder;ExecutionList.
		return allChildrenOfType(ToscaTypeEnum.TC_FOLDER)
				+ "[PossibleContent==\"Folder;Execution\"]->SUBPARTS:TCFolder[PossibleContent==\"Folder;ExecutionList\"]";
	}

	public String directAllFolders() {
		return directChildrenOfType(ToscaTypeEnum.TC_FOLDER);
	}

	public String directExecutionListFolders() {
		return directChildrenOfType(ToscaTypeEnum.TC_FOLDER) + "[PossibleContent==\"Folder;ExecutionList\"]";
	}

	public String directRequirementSetFolders() {
		return directChildrenOfType(ToscaTypeEnum.TC_FOLDER) + "[PossibleContent==\"Folder;Requirement\"]";
	}

	public String allDefects() {
		// Selects issues at any depth whose Type attribute equals the string form of the DEFECT
		// enum.
		return "=>SUBPARTS:" + ToscaTypeEnum.ISSUE + "[" + "Type" + "==\"" + ToscaTypeEnum.DEFECT + "\"]";
	}

	public String allTestCases() {
		return allChildrenOfType(ToscaTypeEnum.TEST_CASE);
	}

	public String allTestCaseFolders() {
		return allChildrenOfType(ToscaTypeEnum.TC_FOLDER) + "[PossibleContent=?\"TestCase\"]";
	}

	public String allExecutionListFolders() {
		return allChildrenOfType(ToscaTypeEnum.TC_FOLDER) + "[PossibleContent==\"Folder;ExecutionList\"]";
	}

	public String allComponentFolders() {
		return allChildrenOfType(ToscaTypeEnum.COMPONENT_FOLDER);
	}

	public String allRequirementSetFolders() {
		return allChildrenOfType(ToscaTypeEnum.TC_FOLDER) + "[PossibleContent==\"Folder;Requirement\"]";
	}

	public String allNamedFolders(String name) {
		// The Name must match exactly, and the given name is placed between double quotes as it
		// stands.
		return "=>SUBPARTS:TCFolder[Name==\"" + name + "\"]";
	}

	public String linkedExecutionTestCaseLog() {
		return "=>Links->ExecutionTestCaseLog";
	}

	/*
	 * Selects the direct folders by their possible content
	 */
	public String rootFolderByContentType(String contentTypeName) {
		return directChildrenOfType(ToscaTypeEnum.TC_FOLDER) + "[PossibleContent==\"Folder;" + contentTypeName + "\"]";
	}

	public String withNodePath(String nodePath) {
		return "=>SUBPARTS:TCFolder[NodePath==\"" + nodePath + "\"]";
	}

}
