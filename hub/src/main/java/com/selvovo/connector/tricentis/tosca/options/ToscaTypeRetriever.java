/*
 * Maps Tosca object types to the type options shown to users, and back again. listTypes builds one
 * labelled option per supported type, tags the folder-like types as containers and tags three
 * types with their test-management equivalents. getVwlFromType looks a type up in that freshly
 * built list. getFolderTypeBasedOnPossibleContent classifies a folder object from its
 * PossibleContent text.
 */
package com.selvovo.connector.tricentis.tosca.options;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.artifacts.types.testmanagement.TestManagementArtifactTypes;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ToscaTypeRetriever {
	/**
	 * Guava immutable enum sets iterate in enum declaration order, so listTypes returns options in
	 * that order, not the order written here.
	 */
	public static final ImmutableSet<ToscaTypeEnum> SUPPORTED_TYPES = Sets.immutableEnumSet(ToscaTypeEnum.REQUIREMENT,
			ToscaTypeEnum.EXECUTION_TEST_CASE_LOG, ToscaTypeEnum.TEST_CASE, ToscaTypeEnum.EXECUTION_ENTRY,
			ToscaTypeEnum.EXECUTION_LIST, ToscaTypeEnum.DEFECT, ToscaTypeEnum.TEST_CASE_FOLDER,
			ToscaTypeEnum.EXECUTION_LIST_FOLDER, ToscaTypeEnum.REQUIREMENT_SET, ToscaTypeEnum.TC_FOLDER);

	/**
	 * Every container type also appears in SUPPORTED_TYPES; membership here only adds the
	 * container tag.
	 */
	private static final ImmutableSet<ToscaTypeEnum> SUPPORTED_CONTAINER_TYPE = Sets.immutableEnumSet(
			ToscaTypeEnum.EXECUTION_LIST, ToscaTypeEnum.TEST_CASE_FOLDER, ToscaTypeEnum.EXECUTION_LIST_FOLDER,
			ToscaTypeEnum.REQUIREMENT_SET, ToscaTypeEnum.TC_FOLDER);

	/**
	 * A new list is built on each call, so a caller can change it without affecting later calls.
	 */
	public List<ValueWithLabel> listTypes() {
		ArrayList<ValueWithLabel> list = new ArrayList<>();

		for (ToscaTypeEnum type : SUPPORTED_TYPES) {
			ValueWithLabelBuilder builder = ValueWithLabel.builder().id(type.getTypeId()).label(type.getTypeLabel());

			if (SUPPORTED_CONTAINER_TYPE.contains(type)) {
				builder.tag(StandardOptionTags.CONTAINER_TYPE);
			}

			addTestManagementTag(builder, type);

			list.add(builder.create());
		}
		return list;
	}

	public ToscaTypeEnum getFolderTypeBasedOnPossibleContent(ToscaObject toscaObject) {
		Optional<String> content = toscaObject.getPossibleContent();
		if (content.isPresent()) {
			String possibleContent = content.get();
			// Checks run in order: text containing TestCase but not TestCaseDesign gives a test
			// case folder, then ExecutionList gives an execution list folder, and anything else,
			// such as Folder;Issue, falls back to TC_FOLDER; only an absent value throws.
			if (possibleContent.contains("TestCase") && !possibleContent.contains("TestCaseDesign")) {
				return ToscaTypeEnum.TEST_CASE_FOLDER;
			} else if (possibleContent.contains("ExecutionList")) {
				return ToscaTypeEnum.EXECUTION_LIST_FOLDER;
			} else {
				return ToscaTypeEnum.TC_FOLDER;
			}
		}

		throw new ConnectorException(MessageFormat
				.format("Folder type error. Unexpected possible content value found on Tosca object {0}",
						toscaObject.getAttributesAsMap()));
	}

	public ValueWithLabel getVwlFromType(ToscaTypeEnum type) {
		/*
		 * The Values for the Tosca API type of defect being "Issue" is a
		 * special case
		 */
		if (type == ToscaTypeEnum.ISSUE) {
			return ValueWithLabel.create("Defect");
		}

		// Matching is by type id against the rebuilt option list, so any type outside
		// SUPPORTED_TYPES reaches the exception below; ISSUE is answered before this lookup.
		Optional<ValueWithLabel> result = listTypes().stream()
				.filter(supportedType -> Objects.equal(supportedType.getId(), type.getTypeId())).findFirst();

		if (result.isPresent()) {
			return result.get();
		} else {
			throw new ConnectorException(MessageFormat.format("No supported type found for the value {0}", type),
					new ToscaUnsupportedTypeException());
		}

	}

	/*
	 * We want to add tags that map types that have equivalency to
	 * TestManagementArtifactTypes
	 */
	private ValueWithLabelBuilder addTestManagementTag(ValueWithLabelBuilder builder, ToscaTypeEnum type) {
		if (ToscaTypeEnum.EXECUTION_ENTRY.equals(type)) {
			return builder.tag(TestManagementArtifactTypes.TEST_EXECUTION);
		} else if (ToscaTypeEnum.EXECUTION_TEST_CASE_LOG.equals(type)) {
			return builder.tag(TestManagementArtifactTypes.TEST_RESULT);
		} else if (ToscaTypeEnum.TEST_CASE.equals(type)) {
			return builder.tag(TestManagementArtifactTypes.TEST_CASE);
		} else {
			return builder;
		}
	}

}
