/*
 * Lists the names of enabled physical site groups from the SIT:Site Group form as options with a
 * by-label ordering, fetching every page with the injected RestClient and removing repeats.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.RemedyRestPaginationStrategy;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestListSiteGroupOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		String path = UriUtil.replacePathSegments("/SIT:Site%20Group?q={qualification}&fields=values(Site+Group,Site+Group+ID)&limit=500",
				getQualification());

		// Only the 'Site Group' name is kept and each becomes an option through
		// ValueWithLabel.create; unlike the site and resolution-method lists, no entry is filtered
		// out before the checked getter reads it.
		return restClient.doGetPaged(path, RemedyRestPaginatedResponse.class,
				new RemedyRestPaginationStrategy(), RemedyRestResponse::getEntries).stream()
				.map(entry -> entry.getAttributeAsStringChecked("Site Group"))
				.map(ValueWithLabel::create)
				.distinct()
				.collect(Collectors.toList());
	}

	/**
	 * Spaces in the qualification are written as '+', matching the query-string form of the path
	 * template, and 'Company' and 'Region' are matched with LIKE "%".
	 */
	private String getQualification() {
		return "'Company'+LIKE+\"%\"+AND+'Region'+LIKE+\"%\"+AND+'Site+Group+Type'=\"Physical\"+AND+'Status'=\"Enabled\"";
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
