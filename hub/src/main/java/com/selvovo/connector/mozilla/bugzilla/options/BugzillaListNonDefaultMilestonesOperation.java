/*
 * Milestone options that leave out the product's default milestone, for example milestones "a",
 * "b" with default "a" give only "b".
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.google.common.collect.Lists;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProduct;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProductNamedProperty;

import java.util.List;
import java.util.stream.Stream;

public class BugzillaListNonDefaultMilestonesOperation extends BugzillaListMilestonesOperation {

	@Override
	List<String> fieldsToInclude() {
		// One comma-joined entry requests both fields; default_milestone is needed so the filter
		// below can compare names.
		return Lists.newArrayList("default_milestone,milestones.name");
	}

	@Override
	Stream<BugzillaProductNamedProperty> toPropertyStream(BugzillaProduct product) {
		return product.getMilestones().stream()
				.filter(milestone -> !milestone.getName().equals(product.getDefaultMilestone()));
	}
}
