/*
 * Accepts only non-null list entries that are not hidden, not catalogs and not document items; the
 * project options use it as their filter.
 */
package com.selvovo.connector.microsoft.sharepoint.options;

import com.selvovo.connector.microsoft.sharepoint.model.OData;

import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointSupportedTypePredicate implements Predicate<OData> {
	@Override
	public boolean test(@Nullable OData data) {
		return data != null && !data.isHidden() && !data.isCatalog() && !data.isDocumentsItem();
	}

}
