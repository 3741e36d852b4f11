/*
 * Lists the views available for the project and type held in the operation context, as options
 * ordered by label. A package type gets the single NO_VIEW option without any server call; any
 * other type is passed by id to the REST client, and each returned view becomes an option keyed by
 * its numeric key as a string.
 */
package com.selvovo.connector.ibm.requisitepro.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProClient;
import com.selvovo.connector.ibm.requisitepro.RequisiteProConstants;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProView;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProListViewOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Blocking
	protected @Nullable
	List<ValueWithLabel> listOptions(Field<?> field) {
		ValueWithLabel project = getContext().getAttributeChecked(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT);
		ValueWithLabel type = getContext().getAttributeChecked(RequisiteProDefineArtifactSchemaScopeOperation.TYPE);

		if (RequisiteProTypes.isPackage(type)) {
			return ImmutableList.of(RequisiteProConstants.NO_VIEW);
		} else {
			return toValueWithLabels(RequisiteProClient.create(client, project).getViews(type.getId()));
		}
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	private static List<ValueWithLabel> toValueWithLabels(Collection<RequisiteProView> views) {
		Set<ValueWithLabel> result = new HashSet<>();
		for (RequisiteProView view : views) {
			// Collected in a HashSet, so equal options collapse to one and the copied list has no
			// set order; getOptionsOrdering supplies label order. For example key 42 becomes the
			// value "42".
			result.add(ValueWithLabel.create(Long.toString(view.getKey()), view.getName()));
		}
		return ImmutableList.copyOf(result);
	}
}
