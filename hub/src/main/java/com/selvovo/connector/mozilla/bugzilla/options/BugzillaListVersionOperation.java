/*
 * Supplies product versions as field options for the parent product-dependent listing. It names
 * versions.name as the field to include and streams each product's versions as named properties.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.google.common.collect.Lists;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProduct;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProductNamedProperty;

import java.util.List;
import java.util.stream.Stream;

public class BugzillaListVersionOperation extends BugzillaListProductDependentObjectsOperation {

	@Override
	List<String> fieldsToInclude() {
		return Lists.newArrayList("versions.name");
	}

	@Override
	Stream<BugzillaProductNamedProperty> toPropertyStream(BugzillaProduct product) {
		return product.getVersions().stream();
	}

}
