/*
 * Supplies milestone options from the product request, asking only for milestone names. Unlike its
 * parent it keeps the server's milestone order instead of sorting by id.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProduct;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProductNamedProperty;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class BugzillaListMilestonesOperation extends BugzillaListProductDependentObjectsOperation {
	@Override
	List<String> fieldsToInclude() {
		// Passed to the parent as the include_fields value, limiting the product response to
		// milestone names.
		return Lists.newArrayList("milestones.name");
	}

	@Override
	Stream<BugzillaProductNamedProperty> toPropertyStream(BugzillaProduct product) {
		return product.getMilestones().stream();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// Overrides the parent's sort by id, so milestones stay in the order the product lists
		// them.
		return OptionsOrdering.none();
	}
}
