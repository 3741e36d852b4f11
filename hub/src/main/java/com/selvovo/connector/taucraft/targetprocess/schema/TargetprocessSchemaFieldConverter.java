/*
 * Turns one Targetprocess metadata item into a schema field registered on a shared ManagedFields.
 * The static entry point builds a single-use converter holding the item and its context. convert
 * first drops deprecated items, items that cannot be set on creation, and the LinkedTestPlan of a
 * PortfolioEpic. It then asks TargetprocessFieldBuilderCreator for a builder and, if it gets one,
 * applies read-only state, label and identity, dependency, semantics, requiredness, volatility and
 * properties in that order. Nothing is returned; the result lives only in managedFields.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.FieldSemantics;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessResourceItem;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessType;

import java.util.List;

public final class TargetprocessSchemaFieldConverter {
	private final TargetprocessResourceItem fieldItem;
	private final String fieldItemName;
	private final boolean isCreation;
	private final boolean isCollectionField;
	private final ManagedFields managedFields;
	private final List<String> practicesInProcess;
	private final TargetprocessType artifactType;

	/**
	 * Each call handles a single item. The caller passes the same managedFields for every item so
	 * that all fields of one schema gather in one place.
	 */
	public static void convertField(TargetprocessResourceItem fieldItem, boolean isCreation, boolean isCollectionField,
			TargetprocessType artifactType, ManagedFields managedFields, List<String> practicesInProcess) {
		new TargetprocessSchemaFieldConverter(fieldItem, isCreation, isCollectionField, artifactType, managedFields,
				practicesInProcess).convert();
	}

	private TargetprocessSchemaFieldConverter(final TargetprocessResourceItem fieldItem, final boolean isCreation,
			final boolean isCollectionField, final TargetprocessType artifactType, final ManagedFields managedFields,
			final List<String> practicesInProcess) {
		this.fieldItem = fieldItem;
		this.fieldItemName = fieldItem.getName();
		this.isCreation = isCreation;
		this.isCollectionField = isCollectionField;
		this.managedFields = managedFields;
		this.practicesInProcess = practicesInProcess;
		this.artifactType = artifactType;
	}

	private void convert() {
		if (fieldItem.isDeprecated() // do not include deprecated fields
				|| (isCreation && !isFieldInCreationSchema()) // do not add fields that cannot be set in a creation form
				|| isPortfolioEpicLinkedTestPlan() // do not include the LinkedTestPlan of a PortfolioEpic
		) {
			return;
		}
		// A null builder means no field was produced for this item, so no attributes are applied
		// and the item simply drops out.
		final FieldBuilder<?, ?> builder = TargetprocessFieldBuilderCreator.createAndSetBuilder(managedFields,
				fieldItem, artifactType, isCollectionField, practicesInProcess);
		if (builder != null) {
			setAttributesOnBuilder(builder);
		}
	}

	private boolean isPortfolioEpicLinkedTestPlan() {
		return TargetprocessType.PORTFOLIO_EPIC.equals(artifactType) && "LinkedTestPlan".equals(fieldItemName);
	}

	private void setAttributesOnBuilder(FieldBuilder<?, ?> builder) {
		if (isReadOnly()) {
			builder.readOnly();
		}
		setLabelAndIdentity(builder);
		applyDependency(builder);
		applyFieldSemantics(builder);
		setRequiredness(builder);
		setVolatility(builder);
		setFieldProperties(builder);
	}

	private void setLabelAndIdentity(FieldBuilder<?, ?> builder) {
		// When no label is mapped, the raw item name serves as the label. The identity is always
		// the raw name, whatever the label is.
		final String label = TargetprocessFieldAttributes.getLabel(fieldItemName);
		if (label == null) {
			builder.label(fieldItemName);
		} else {
			builder.label(label);
		}
		builder.identity(fieldItemName);
	}

	private void setFieldProperties(FieldBuilder<?, ?> builder) {
		// The isCollection property marks items from the collection list. The nested attribute is
		// looked up by the item's field type, not by its name.
		if (isCollectionField) {
			builder.property(FieldPropertyKey.booleanProperty("isCollection"), true);
		}
		final String nestedAttribute = TargetprocessFieldAttributes.getNestedTargetAttribute(fieldItem.getFieldType());
		if (nestedAttribute != null) {
			builder.property(TargetprocessConstants.NESTED_ATTRIBUTE, nestedAttribute);
		}
	}

	private boolean isFieldInCreationSchema() {
		// Type and Project are always kept in the creation schema, even when read only, because
		// they return before isReadOnly is consulted. Any other item must be writable and not
		// flagged as created-only.
		if (TargetprocessArtifactSchemaScope.TYPE.getIdentity().equals(fieldItemName)
				|| ArtifactFields.PROJECT.getLabel().equals(fieldItemName)) {
			return true;
		}
		return !isReadOnly() && !TargetprocessFieldAttributes.isCreatedOnly(fieldItemName);
	}

	private <T> void applyDependency(FieldBuilder<T, ?> builder) {
		// The dependency is looked up by item name and, when one is found, registered on
		// managedFields between this builder and the target template.
		final FieldTemplate<?> dependencyTarget = TargetprocessFieldDependencies.getDependency(fieldItemName);
		if (dependencyTarget != null) {
			managedFields.addDependency(builder, dependencyTarget);
		}

	}

	private void applyFieldSemantics(FieldBuilder<?, ?> builder) {
		// CHILD_ARTIFACTS is attached only if the builder's type or component type is one the
		// semantics accepts. Otherwise the field stays without semantics even when the attribute
		// table lists it as a child artifact.
		if (TargetprocessFieldAttributes.isChildArtifact(artifactType.getName(), fieldItemName)) {
			final FieldSemantics semantics = StandardFieldSemantics.CHILD_ARTIFACTS;
			if (semantics.validFieldTypes().contains(builder.getType())
					|| semantics.validFieldComponentTypes().contains(builder.getComponentType())) {
				builder.semantics(semantics);
			}
		}
	}

	private void setRequiredness(FieldBuilder<?, ?> builder) {
		// Requiredness is left untouched if the builder is already required, or for the Project
		// field of a Task. For example, a Task's Project is not made required here even when its
		// metadata says required. A requiredIfNonEmpty entry wins over the metadata flag, and the
		// Id item is always required.
		if (builder.isRequired() || (TargetprocessType.TASK.equals(artifactType)
				&& ArtifactFields.PROJECT.equals(builder.getFieldTemplate()))) {
			return;
		}
		if (TargetprocessFieldAttributes.isRequiredIfNonEmpty(fieldItemName)) {
			builder.requiredIfNonEmpty();
		} else if (fieldItem.isRequired() || "Id".equals(fieldItemName)) {
			builder.required();
		}
	}

	private boolean isReadOnly() {
		// Forced-writable items skip all three checks below. Otherwise, a collection item is read
		// only when nothing can be added to it, and a plain item when it cannot be set. Either
		// kind is also read only if the attribute table treats it so for this type and mode. For
		// example, CreateDate during creation is writable even when canSet is false.
		if (isForcedWriteableField()) {
			return false;
		}
		final boolean isReadOnlyCollectionField = isCollectionField && !fieldItem.canAdd();
		final boolean isReadOnlyStandardField = !isCollectionField && !fieldItem.canSet();
		final boolean isTreatedAsReadOnly = TargetprocessFieldAttributes.isReadOnly(fieldItemName, artifactType,
				isCreation);
		return isReadOnlyCollectionField || isReadOnlyStandardField || isTreatedAsReadOnly;
	}

	private boolean isForcedWriteableField() {
		// CreateDate is forced writable only in the creation schema. A PortfolioEpic's Features
		// field is forced writable in both modes.
		return (isCreation && "CreateDate".equals(fieldItemName)) || isPortfolioEpicFeaturesField();
	}

	private boolean isPortfolioEpicFeaturesField() {
		return TargetprocessType.PORTFOLIO_EPIC.equals(artifactType) && "Features".equals(fieldItemName);
	}

	private void setVolatility(FieldBuilder<?, ?> builder) {
		// VOLATILE takes precedence over VOLATILE_WHEN_EMPTY. When neither applies, volatility is
		// not set here.
		if (isVolatile()) {
			builder.volatility(Volatility.VOLATILE);
		} else if (TargetprocessFieldAttributes.isVolatileWhenEmpty(fieldItemName)) {
			builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
		}
	}

	private boolean isVolatile() {
		// A Request's Owner is volatile in addition to the item names the attribute table lists.
		return TargetprocessFieldAttributes.isVolatile(fieldItemName) || isRequestOwnerField();
	}

	private boolean isRequestOwnerField() {
		return artifactType.equals(TargetprocessType.REQUEST) && "Owner".equals(fieldItemName);
	}
}
