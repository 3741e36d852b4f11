/*
 * Supplies the options of the product component field: it asks the parent's product request for
 * component names only and turns each of the product's components into an option.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.google.common.collect.Lists;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProduct;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProductNamedProperty;

import java.util.List;
import java.util.stream.Stream;

public class BugzillaListComponentOperation extends BugzillaListProductDependentObjectsOperation {

	@Override
	List<String> fieldsToInclude() {
		// Passed to the parent as the include_fields value of the product request, so only
		// component names come back.
		return Lists.newArrayList("components.name");
	}

	@Override
	Stream<BugzillaProductNamedProperty> toPropertyStream(BugzillaProduct product) {
		return product.getComponents().stream();
	}
	
}
