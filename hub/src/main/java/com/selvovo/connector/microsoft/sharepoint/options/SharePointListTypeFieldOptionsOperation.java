/*
 * Offers a list's content types as options for the type field, sorted by label. It reads the list
 * already chosen for the project field from the operation context and requests that list's content
 * types. Each entry's StringId and Name become a value-label pair.
 */
package com.selvovo.connector.microsoft.sharepoint.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.CollectionResponse;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointListTypeFieldOptionsOperation extends ListFieldOptionsOperation {
	private static final String NAME_PROPERTY = "Name";

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The type options depend on a list having been chosen first, because the content types
		// URL is built from that project value.
		ValueWithLabel spList = getContext().getAttributeChecked(ArtifactFields.PROJECT);
		String url = new SharePointUrlBuilder().forList(spList).toContentTypesUrl();
		// Only a single page is requested here, unlike the paged lists listing.
		List<OData> data = client.doGet(url, CollectionResponse.class).getData();
		return data.stream().map(d -> toValueWithLabel(d)).collect(Collectors.toList());
	}

	private ValueWithLabel toValueWithLabel(OData data) {
		// String.valueOf turns a missing property into the text "null" rather than failing, so an
		// entry without StringId or Name still yields an option.
		return ValueWithLabel.create(String.valueOf(data.get("StringId")), String.valueOf(data.get(NAME_PROPERTY)));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
