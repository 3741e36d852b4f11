/*
 * Lists the choices for a field discovered from the remote schema. It reads the cached remote
 * field definitions for the current schema scope instead of sending a request. The cached field
 * whose id equals the field's identity supplies the allowed values. Those values are filtered,
 * converted to options and returned in source order, and test-log status options are also tagged
 * with a test status.
 */
package com.selvovo.connector.qasymphony.qtestmanager.options;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyOption;
import com.selvovo.connector.qasymphony.qtestmanager.repository.QaSymphonyFieldCacheAccessor;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyListPropertyOptionsOperation
		extends
			ListFieldOptionsOperation {

	@Inject
	private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		List<QaSymphonyField> fieldsFromCache = new QaSymphonyFieldCacheAccessor()
				.getFieldsFromCache(artifactSchemaScopeStateProvider.get());
		List<QaSymphonyOption> optionsFromCache = getApplicableOptionsForField(
				field, fieldsFromCache);
		return optionsFromCache.isEmpty() ? Collections.emptyList()
				: optionsFromCache.stream()
						.map(option -> toValueWithLabel(field, option))
						.collect(Collectors.toList());
	}

	@VisibleForTesting
	protected List<QaSymphonyOption> getApplicableOptionsForField(Field<?> field,
			List<QaSymphonyField> fieldsFromCache) {
		for (QaSymphonyField qaSymphonyField : fieldsFromCache) {
			// The first cached field with a matching id wins. When nothing matches, the result is
			// an empty list rather than null.
			if (Objects.equals(qaSymphonyField.getId(), field.getIdentity())) {
				return qaSymphonyField.getAllowedValues().stream()
						.filter(val -> isAllowedOptionForField(field, val))
						.collect(Collectors.toList());
			}
		}
		return Collections.emptyList();
	}

	private boolean isAllowedOptionForField(Field<?> field,
			QaSymphonyOption qaSymphonyOption) {
		// Inactive options are dropped only for multi-value fields; single-value fields keep them.
		if (field.isMultiValue() && !qaSymphonyOption.isActive()) {
			return false;
		}
		Integer order = qaSymphonyOption.getOrder();
		// Options with no order or a negative order are dropped. For example, order -1 or null is
		// excluded, while order 0 is kept.
		return order != null && order >= 0;
	}

	private ValueWithLabel toValueWithLabel(Field<?> field,
			QaSymphonyOption qaSymphonyOption) {
		ValueWithLabelBuilder builder = qaSymphonyOption.toValueWithLabelBuilder();
		// Tagging applies only to the status field of test-log artifacts, identified through the
		// type attribute of the operation context.
		if (isTestLogStatusField(field)) {
			TestLogStatusOptionTags.applyTag(qaSymphonyOption, builder);
		}
		return builder.create();
	}

	private boolean isTestLogStatusField(Field<?> field) {
		return ArtifactFields.STATUS.equals(field.getFieldTemplate()) && QaSymphonyTypeIds
				.isTestLog(getContext().getAttributeChecked(ArtifactFields.TYPE).getId());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No reordering is applied, so options keep the order the cache gave them after filtering.
		return OptionsOrdering.none();
	}
}
