/*
 * Lists projects as options. It fetches them with a client created for "*", drops those that
 * RequisiteProPredicates marks as excluded, and converts the rest to value-label pairs ordered by
 * label.
 */
package com.selvovo.connector.ibm.requisitepro.schema;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.ibm.requisitepro.RequisiteProClient;
import com.selvovo.connector.ibm.requisitepro.RequisiteProPredicates;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProProjects;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProListProjectOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Blocking
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// Unlike the package operation, this needs no project to be selected in the context.
		RequisiteProProjects projects = RequisiteProClient.create(client, "*").getProjects();
		return ValueWithLabels.fromObjects(Iterables.filter(projects.getProjects(), Predicates
				.not(RequisiteProPredicates.excluded())));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
