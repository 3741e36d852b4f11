/*
 * Lists the requirement types of the project chosen in the operation context as options, valued by
 * prefix and labelled by name, plus a fixed package entry. listOptions builds a client for that
 * project, fetches the types over REST, and hands them to toValueWithLabels, which drops repeats
 * and appends the package type; options are ordered by label.
 */
package com.selvovo.connector.ibm.requisitepro.schema;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProClient;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirementType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequisiteProListTypeOptionsOperation extends ListFieldOptionsOperation {

	private static final Logger LOG = LoggerFactory.getLogger(RequisiteProListTypeOptionsOperation.class);

	@Inject
	private RestClient client;

	@Override
	@Blocking
	protected @Nullable
	List<ValueWithLabel> listOptions(Field<?> field) {
		return toValueWithLabels(RequisiteProClient.create(client, getProject()).getRequirementTypes(), getProject());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	private ValueWithLabel getProject() {
		return getContext().getAttributeChecked(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT);
	}

	@VisibleForTesting
	static List<ValueWithLabel> toValueWithLabels(List<RequisiteProRequirementType> reqTypes, ValueWithLabel project) {
		List<ValueWithLabel> result = new ArrayList<>(reqTypes.size());
		for (RequisiteProRequirementType reqType : reqTypes) {
			ValueWithLabel vwl = ValueWithLabel.create(reqType.getPrefix(), reqType.getName());
			// contains relies on ValueWithLabel equality and scans the list, so each repeat of a
			// prefix and name pair is logged and only the first is kept.
			if (result.contains(vwl)) {
				LOG.warn("Found duplicated requirement type in project {}: {}. Skipping.", project, vwl);
			} else {
				result.add(vwl);
			}
		}
		// Added after the loop without a duplicate check, so the package type is always the last
		// entry of the returned list.
		result.add(RequisiteProTypes.PACKAGE_TYPE);
		return new ArrayList<>(result);
	}
}
