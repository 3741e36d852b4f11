/*
 * ToscaObject holds a Tosca object as a flat list of name/value attributes, a list of named
 * associations to other ToscaObjects, and a list of attachments. Every attribute getter builds a
 * name-to-value map from the list on each call and reads one key from it. The link setters all
 * funnel into addAssociations, which appends an association only when the array is non-empty.
 * Identity rests on uniqueId: equals and hashCode compare only it. getType needs typeName to be
 * set, and it also reads the PossibleContent attribute.
 */
package com.selvovo.connector.tricentis.tosca.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaFieldBuilders;
import com.selvovo.connector.tricentis.tosca.options.ToscaTypeRetriever;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Model of a Tosca object as mapped by Gson; attributes, associations and attachments are never
 * null.
 */
public class ToscaObject implements ValueWithLabels.ToValueWithLabel {

	/**
	 * Attribute names may repeat, because setAttributeRevision appends; the map built by
	 * getAttributesAsMap keeps the last entry for each name.
	 */
	@SerializedName("Attributes")
	@NonNull
	private final List<ToscaObjectAttribute> attributes = new ArrayList<>();
	/**
	 * Only addAssociations appends here, and each call adds a new entry, so the same name can
	 * occur more than once.
	 */
	@NonNull
	private final List<ToscaObjectAssociation> associations = new ArrayList<>();
	@NonNull
	private final List<ToscaObject> attachments = new ArrayList<>();

	/**
	 * Null until it is set or deserialized; getType throws while it is null.
	 */
	@SerializedName("TypeName")
	@VisibleForTesting
	protected @Nullable String typeName;

	/**
	 * Sole basis of equals and hashCode, so changing it after the object is in a hash-based
	 * collection breaks lookups there.
	 */
	@SerializedName("UniqueId")
	@VisibleForTesting
	protected @Nullable String uniqueId;

	/**
	 * Kept apart from the Revision attribute: getAttributeRevision reads the attribute list and
	 * never this field.
	 */
	@SerializedName("Revision")
	private @Nullable Long systemRevision;

	@NonNull
	public List<ToscaObjectAttribute> getAttributes() {
		return attributes;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@NonNull
	public String getUniqueId() {
		if (uniqueId == null) {
			throw new ConnectorException("Could not retrieve " + ToscaObject.class.getSimpleName()
					+ // $NON-NLS-1$
					" uniqueId field because its value is null");
		}
		// The null check above guarantees this precondition passes.
		return Preconditions.checkNotNull(uniqueId);
	}

	@NonNull
	public ToscaTypeEnum getType() {
		if (typeName == null) {
			throw new ConnectorException("Could not retrieve " + ToscaObject.class.getSimpleName()
					+ // $NON-NLS-1$
					" typeName field because its value is null");
		}

		// these type names are mapped directly, before the possible content is consulted
		if (Preconditions.checkNotNull(typeName).equals("TestMandateEntry")) {
			return ToscaTypeEnum.EXECUTION_ENTRY;
		} else if (Preconditions.checkNotNull(typeName).equals("BusinessExecutionList")) {
			return ToscaTypeEnum.EXECUTION_LIST;
		} else if (getPossibleContent().isPresent()) {
			return new ToscaTypeRetriever().getFolderTypeBasedOnPossibleContent(this);
		}

		return ToscaTypeEnum.from(Preconditions.checkNotNull(typeName));
	}

	@NonNull
	public Map<String, String> getAttributesAsMap() {
		// A duplicate attribute name keeps the last value, so an added Revision overrides one
		// mapped earlier.
		Map<String, String> result = new HashMap<>(attributes.size());
		// A new HashMap is built on each call, so getters that call this twice, as
		// isChangesAllowed does, scan the list twice.
		for (ToscaObjectAttribute attribute : attributes) {
			result.put(attribute.getName(), attribute.getValue());
		}
		return result;
	}

	@NonNull
	public String getAttributeRevision() {
		// Example: the attributes Revision=5 and then Revision=7 produce a map with Revision=7, so
		// this returns "7".
		String revision = getAttributesAsMap().get("Revision");
		if (revision == null) {
			throw new ConnectorException("Could not retrieve " + ToscaObject.class.getSimpleName()
					+ // $NON-NLS-1$
					" revision field because either the key " //$NON-NLS-1$
					+ "ATTRIBUTE_REVISION does not exist in " + "attributes or its value is null"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return Preconditions.checkNotNull(revision);
	}

	/**
	 * Appends without replacing; lookups through the map see the last Revision added.
	 */
	public void setAttributeRevision(String revision) {
		ToscaObjectAttribute attribute = new ToscaObjectAttribute();
		attribute.setName("Revision");
		attribute.setValue(revision);
		// Example: on an object that already has Revision=5, calling this with "7" leaves two
		// Revision entries, and getAttributeRevision returns "7".
		attributes.add(attribute);
	}

	public @Nullable Long getSystemRevision() {
		return systemRevision;
	}

	public void setSystemRevision(Long systemRevision) {
		this.systemRevision = systemRevision;
	}

	@NonNull
	public String getName() {
		String name = getAttributesAsMap().get("Name");
		if (name == null) {
			throw new ConnectorException("Could not retrieve " + ToscaObject.class.getSimpleName()
					+ // $NON-NLS-1$
					" name field because either the key " //$NON-NLS-1$
					+ "ATTRIBUTE_NAME does not exist in " + "attributes or its value is null"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return Preconditions.checkNotNull(name);
	}

	@NonNull
	public Optional<String> getPossibleContent() {
		// The Optional is empty when the key is absent or when its value is null.
		return Optional.ofNullable(getAttributesAsMap().get("PossibleContent"));
	}

	public boolean isChangesAllowed() {
		// Example: "TRUE" gives true, while "yes" or "1" gives false.
		if (getAttributesAsMap().get("ChangesAllowed") == null) {
			throw new ConnectorException(
					"Could not determine if changes are allowed because either the key ChangesAllowed does not exist in attributes "
							+ "or its value is null");
		}
		// Any value other than a case-insensitive "true" parses as false.
		return Boolean.parseBoolean(Preconditions.checkNotNull(getAttributesAsMap().get("ChangesAllowed")));
	}

	public void setSuperRequirement(ToscaObject superRequirement) {
		// Wraps the single object in a one-element array, so it follows the same path as the array
		// setters; calling it twice adds two SUPER_REQUIREMENT associations.
		addAssociations(ToscaFields.SUPER_REQUIREMENT.getIdentity(), new ToscaObject[] { superRequirement });

	}

	public void setSubRequirements(ToscaObject[] subRequirements) {
		addAssociations(ToscaFields.SUB_REQUIREMENTS.getIdentity(), subRequirements);
	}

	public void setLinkedRequirements(ToscaObject[] linkedRequirements) {
		addAssociations(ToscaFields.LINKED_REQUIREMENTS.getIdentity(), linkedRequirements);
	}

	public void setLinkedTestCase(ToscaObject[] testCase) {
		addAssociations(ToscaFieldBuilders.createTestCaseLink(false).create().getIdentity(), testCase);
	}

	public void setLinkedExecutionTestCaseLogs(ToscaObject[] linkedExecutionTestCaseLogs) {
		addAssociations(ToscaFields.LINKED_EXECUTION_TEST_CASE_LOGS.getIdentity(), linkedExecutionTestCaseLogs);
	}

	public void setLinkedDefects(ToscaObject[] linkedDefects) {
		addAssociations(ToscaFields.LINKED_DEFECTS.getIdentity(), linkedDefects);
	}

	public void setLinkedExecutionEntries(ToscaObject[] linkedAssociations) {
		addAssociations(ToscaFields.LINKED_EXECUTION_ENTRIES.getIdentity(), linkedAssociations);
	}

	public void setLinkedExecutionEntry(ToscaObject[] linkedExecutionEntry) {
		addAssociations(ToscaFieldBuilders.createExecutionEntryLink(false).getIdentity(), linkedExecutionEntry);
	}

	public void setPreviousTestCaseLog(@Nullable ToscaObject previousTestCaseLog) {
		// A null argument adds nothing, so no PreviousTestCaseLog association is created.
		if (previousTestCaseLog != null) {
			addAssociations(ToscaFieldBuilders.createPreviousTestCaseLogLink().getIdentity(),
					new ToscaObject[] { previousTestCaseLog });
		}
	}

	public void setLinkedTestCases(ToscaObject[] linkedTestCases) {
		addAssociations(ToscaFields.LINKED_TEST_CASES.getIdentity(), linkedTestCases);
	}

	public void setItems(List<ToscaObject> testSteps) {
		// An empty list becomes an empty array, which addAssociations skips.
		addAssociations("Items", testSteps.toArray(new ToscaObject[0]));
	}

	public void setTestStepValues(List<ToscaObject> testStepValues) {
		addAssociations("TestStepValues", testStepValues.toArray(new ToscaObject[0]));
	}

	public ToscaObjectAssociation getTestStepValues() {
		// A missing association yields an empty one with a null name, so calling getName on it
		// throws.
		return associations.stream().filter(association -> "TestStepValues".equals(association.getName())).findFirst()
				.orElse(new ToscaObjectAssociation());
	}

	public void setTestStepLogs(List<ToscaObject> testStepLogs) {
		addAssociations("TestStepLogsInRightOrder", testStepLogs.toArray(new ToscaObject[0]));
	}

	public void setTestStepValueLogs(List<ToscaObject> testStepValueLogs) {
		addAssociations("TestStepValueLogsInRightOrder", testStepValueLogs.toArray(new ToscaObject[0]));
	}

	/**
	 * Empty arrays add no association, so callers never see a name with an empty value.
	 */
	private void addAssociations(String name, ToscaObject[] value) {
		// Example: setLinkedDefects(new ToscaObject[0]) leaves associations unchanged, while an
		// array of two adds one association holding both objects.
		if (value.length > 0) {
			ToscaObjectAssociation association = new ToscaObjectAssociation();
			association.setName(name);
			// Copies into a new mutable list, so later writes to the caller's array do not show up
			// in the association.
			association.setValue(new ArrayList<>(Arrays.asList(value)));
			associations.add(association);
		}
	}

	public void setAttachments(List<ToscaObject> attachments) {
		// Appends rather than replaces, so repeated calls add up.
		this.attachments.addAll(attachments);
	}

	@NonNull
	public List<ToscaObject> getAttachments() {
		// Returns a snapshot copy, so changes to it do not affect this object.
		return ImmutableList.copyOf(attachments);
	}

	@NonNull
	public List<ToscaObjectAssociation> getAssociations() {
		// Returns the live list, unlike getAttachments, so callers' changes alter this object.
		return associations;
	}

	/**
	 * Throws IllegalStateException if two associations share a name.
	 */
	public Map<String, ToscaObjectAssociation> getAssociationsMap() {
		// Calling the same link setter twice with non-empty arrays produces the duplicate names
		// that make this throw.
		return associations.stream()
				.collect(Collectors.toMap(association -> association.getName(), association -> association));
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the exact runtime class, so an instance of a subclass never equals a plain
		// ToscaObject.
		if (obj == null || !getClass().equals(obj.getClass())) {
			return false;
		}

		// An object without an id equals nothing, not even itself.
		if (uniqueId == null) {
			return false;
		}

		// If the other object's id is null, String.equals returns false.
		return getUniqueId().equals(((ToscaObject) obj).uniqueId);
	}

	/**
	 * Throws ConnectorException when uniqueId is null, unlike equals, which returns false.
	 */
	@Override
	public int hashCode() {
		String thisId = getUniqueId();
		int idHash = thisId.hashCode();
		// Equal ids give equal hashes, which keeps this consistent with equals.
		return ToscaObject.class.hashCode() + idHash;
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// The node path becomes the label and the unique id the value.
		String nodePath = getAttributesAsMap().get("NodePath");
		if (nodePath == null) {
			throw new ConnectorException("Value with label must have a non-null value for ATTRIBUTE_NODE_PATH");
		}
		// The unique id becomes the value, and getUniqueId throws when it is null, even though the
		// node path is present.
		return ValueWithLabel.create(getUniqueId(),
				nodePath);
	}
}
