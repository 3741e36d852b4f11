/*
 * Lists company choices by paging through the COM:Company form with a qualification supplied by a
 * subclass. Each page of 500 entries carries only the Company and Company Entry ID attributes.
 * Each entry becomes an option whose id is the entry id, and whose label and rest-option-value are
 * the company name. distinct drops equal options, and the options are ordered by label.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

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

public abstract class RemedyRestCompanyOptionsOperation extends ListFieldOptionsOperation {

	private static final int PAGE_SIZE = 500;

	@Inject
	private RestClient restClient;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		return getCompanies().stream().map(this::toValueWithLabel).distinct().collect(Collectors.toList());
	}

	private List<RemedyRestEntry> getCompanies() {
		// The placeholders are filled in order: form, qualification, field list and page size.
		String path = UriUtil.replacePathSegments("/{form}?q={qualification}&fields=values({fieldFilter})&limit={size}",
				"COM:Company", getQualification(), "Company,Company Entry ID", PAGE_SIZE);

		// The pagination strategy and the getEntries extractor are handed to doGetPaged, which
		// returns the entries of the pages as one list.
		return restClient.doGetPaged(path, RemedyRestPaginatedResponse.class, new RemedyRestPaginationStrategy(),
				RemedyRestResponse::getEntries);
	}

	/**
	 * Subclasses supply the text used as the q qualification, which decides which companies are
	 * listed.
	 */
	protected abstract String getQualification();

	private ValueWithLabel toValueWithLabel(RemedyRestEntry entry) {
		final String companyName = entry.getAttributeAsStringChecked("Company");
		// The name appears twice: once as the visible label and once as the rest-option-value
		// property.
		return ValueWithLabel.builder().id(entry.getAttributeAsStringChecked("Company Entry ID")).label(companyName)
				.property("rest-option-value", companyName).create();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(final Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
