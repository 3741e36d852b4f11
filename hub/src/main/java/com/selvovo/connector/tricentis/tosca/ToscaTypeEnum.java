/*
 * Lists the Tosca object types the connector knows, each with the id Tosca uses, a display label
 * and, for some, the type that holds it. Lookup goes from an id string, or from an entity's TYPE
 * attribute, to the constant by exact match. Unknown ids raise a ConnectorException. The type id
 * is also what toString and toValueWithLabel expose, so it is the value carried through the rest
 * of the connector.
 */
package com.selvovo.connector.tricentis.tosca;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactSchemaScope;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public enum ToscaTypeEnum implements ValueWithLabels.ToValueWithLabel {

	TC_FOLDER("TCFolder", "Generic Folder"),
	TEST_CASE_FOLDER("TestCaseFolder", "TestCase Folder"),
	EXECUTION_LIST_FOLDER("ExecutionListFolder", "ExecutionList Folder"),
	DEFECT("Defect", "Defect", TC_FOLDER),
	EXECUTION_LIST("ExecutionList", "ExecutionList", EXECUTION_LIST_FOLDER),
	EXECUTION_ENTRY("ExecutionEntry", "Execution Entry", EXECUTION_LIST),
	EXECUTION_TEST_CASE_LOG("ExecutionTestCaseLog", "Execution TestCase Log", EXECUTION_LIST),
	EXECUTION_TEST_STEP_LOG("ExecutionTestStepLog", "ExecutionTestStepLog"),
	EXECUTION_X_TEST_STEP_LOG("ExecutionXTestStepLog", "ExecutionXTestStepLog"),
	EXECUTION_X_TEST_STEP_VALUE_LOG("ExecutionXTestStepValueLog", "ExecutionXTestStepValueLog"),
	ISSUE("Issue", "Issue", TC_FOLDER),
	OWNING_OBJECT("OwningObject", "Owning Object"),
	REQUIREMENT_SET("RequirementSet", "Requirement Set", TC_FOLDER),
	REQUIREMENT("Requirement", "Requirement", REQUIREMENT_SET),

	TC_VIRTUAL_FOLDER("TCVirtualFolder", "Virtual Folder"),
	COMPONENT_FOLDER("TCComponentFolder", "Component Folder"),
	TEST_CASE("TestCase", "TestCase", TEST_CASE_FOLDER),
	TEST_STEP_FOLDER("TestStepFolder", "Test Step Folder"),
	MANUAL_TEST_STEP("ManualTestStep", "ManualTestStep"),
	MANUAL_TEST_STEP_VALUE("ManualTestStepValue", "ManualTestStepValue"),
	MANUAL_X_TEST_STEP("ManualXTestStep", "ManualXTestStep"),
	MANUAL_X_TEST_STEP_VALUE("ManualXTestStepValue", "ManualXTestStepValue"),
	X_TEST_STEP("XTestStep", "XTestStep"),
	X_TEST_STEP_VALUE("XTestStepValue", "XTestStepValue"),
	TEST_CASE_CONTROL_FLOW_ITEM("TestCaseControlFlowItem", "TestCaseControlFlowItem");

	/**
	 * Groups the step types, so callers can test membership with contains instead of comparing
	 * against each constant.
	 */
	public static final List<ToscaTypeEnum> TEST_STEP_TYPES = List.of(MANUAL_TEST_STEP, MANUAL_X_TEST_STEP,
			X_TEST_STEP);

	public static final List<ToscaTypeEnum> TEST_STEP_LOG_TYPES = List.of(EXECUTION_TEST_STEP_LOG,
			EXECUTION_X_TEST_STEP_LOG);

	public static final List<ToscaTypeEnum> TEST_STEP_VALUE_TYPES = List.of(MANUAL_TEST_STEP_VALUE,
			MANUAL_X_TEST_STEP_VALUE, X_TEST_STEP_VALUE);

	private final String typeId;
	private final String typeLabel;
	/**
	 * Parent type in the containment chain, for example REQUIREMENT to REQUIREMENT_SET to
	 * TC_FOLDER; null for types built with the two-argument constructor.
	 */
	private final @Nullable ToscaTypeEnum containerType;

	private ToscaTypeEnum(String typeId, String typeLabel) {
		this.typeId = typeId;
		this.typeLabel = typeLabel;
		containerType = null;
	}

	private ToscaTypeEnum(String typeId, String typeLabel, ToscaTypeEnum containerType) {
		this.typeId = typeId;
		this.typeLabel = typeLabel;
		this.containerType = containerType;
	}

	/**
	 * The three folder types report themselves as their own container, ahead of the stored field,
	 * which is null for them. Every other type returns the stored parent, so for example
	 * EXECUTION_ENTRY gives EXECUTION_LIST, and X_TEST_STEP gives null.
	 */
	@Nullable
	public ToscaTypeEnum getContainerType() {
		if (this == TEST_CASE_FOLDER) {
			return TEST_CASE_FOLDER;
		} else if (this == EXECUTION_LIST_FOLDER) {
			return EXECUTION_LIST_FOLDER;
		} else if (this == TC_FOLDER) {
			return TC_FOLDER;
		}
		return containerType;
	}

	/**
	 * Returns the id, not the enum name, so string concatenation and MessageFormat show "TestCase"
	 * rather than "TEST_CASE".
	 */
	@Override
	public String toString() {
		return typeId;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getTypeLabel() {
		return typeLabel;
	}

	/**
	 * Linear scan with case-sensitive equals. A null or unknown id matches nothing and ends in the
	 * exception, so this never returns null.
	 */
	public static ToscaTypeEnum from(String typeId) {
		for (ToscaTypeEnum type : values()) {
			if (type.typeId.equals(typeId)) {
				return type;
			}
		}
		throw new ConnectorException(MessageFormat.format("Could not find Tosca type for {0}", typeId)); //$NON-NLS-1$
	}

	/**
	 * Reads the entity's TYPE attribute with getAttributeChecked and resolves its id through the
	 * string overload.
	 */
	public static ToscaTypeEnum from(Entity entity) {
		return from(entity.getAttributeChecked(ToscaArtifactSchemaScope.TYPE).getId());
	}

	/**
	 * Built from the type id alone; the display label is not passed on.
	 */
	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(typeId);
	}

}
