/*
 * Lists sites from the SIT:Site Alias Company LookUp form, restricted to enabled primary aliases,
 * as options whose id and label are the site name and whose SITE_ID property carries the site ID.
 * listOptions pages through all results, isValidEntry drops incomplete entries,
 * toValueWithLabelWithSiteId builds each option and distinct removes repeats.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.RemedyRestPaginationStrategy;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestListSiteOptionsOperation extends ListFieldOptionsOperation {

	/**
	 * Public key under which each option stores its site ID, and also the name of the REST
	 * attribute that ID is read from.
	 */
	public static final String SITE_ID = "Site ID";

	@Inject
	private RestClient restClient;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		String path = UriUtil.replacePathSegments("/SIT:Site%20Alias%20Company%20LookUp?q={qualification}&fields=values(Site,+Site+ID)&limit=500",
				getQualification());

		// isValidEntry runs before the mapping so the checked getters in
		// toValueWithLabelWithSiteId only see entries that have both a site and a site ID.
		return restClient.doGetPaged(path, RemedyRestPaginatedResponse.class,
				new RemedyRestPaginationStrategy(), RemedyRestResponse::getEntries).stream()
				.filter(this::isValidEntry)
				.map(this::toValueWithLabelWithSiteId)
				.distinct()
				.collect(Collectors.toList());
	}

	/**
	 * Only rows with 'Primary Alias' "Yes" and 'Status-STL' "Enabled" qualify; as in the
	 * site-group list, spaces are written as '+'.
	 */
	private  String getQualification() {
		return "'Company'+LIKE+\"%\"+AND+'Region'+LIKE+\"%\"+AND+'Site+Group'+LIKE+\"%\"+" +
				"AND+'Primary+Alias'=\"Yes\"+AND+'Status-STL'=\"Enabled\"";
	}

	private ValueWithLabel toValueWithLabelWithSiteId(RemedyRestEntry restEntry) {
		String siteName = restEntry.getAttributeAsStringChecked("Site");
		return ValueWithLabel.builder()
				.id(siteName)
				.label(siteName)
				.property(SITE_ID, restEntry.getAttributeAsStringChecked("Site ID"))
				.create();
	}

	private boolean isValidEntry(RemedyRestEntry restEntry) {
		return !Strings.isNullOrEmpty(restEntry.getAttributeAsString(SITE_ID))
		&& !Strings.isNullOrEmpty(restEntry.getAttributeAsString("Site"));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
