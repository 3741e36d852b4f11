/*
 * Lists enabled resolution-method menu items from the CFG:MenuItems form as field options with a
 * by-label ordering. listOptions fetches every page through the injected RestClient, hasAttributes
 * drops entries lacking a menu value or a menu item ID, toValueWithLabel turns the rest into
 * options, and distinct removes repeats.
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

public class RemedyRestListResolutionMethodOptionsOperation extends
		ListFieldOptionsOperation {

	/**
	 * Selects menu items whose 'Menu Type' is "Resolution Method" and whose 'Status' is "Enabled";
	 * it goes raw into the {qualification} placeholder, not the :unencoded form the person
	 * operations use.
	 */
	private static final String QUALIFICATION = "('Menu Type' = \"Resolution Method\") AND ('Status' = \"Enabled\")";

	@Inject
	private RestClient restClient;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		String path = UriUtil.replacePathSegments("/CFG:MenuItems?q={qualification}&fields=values(Menu+Value+1,Menu+Item+ID)&limit=500",
				QUALIFICATION);

		// The filter must come before the mapping: toValueWithLabel reads both attributes through
		// the checked getter, so an entry lacking either is dropped first instead of reaching it.
		return restClient.doGetPaged(path, RemedyRestPaginatedResponse.class,
				new RemedyRestPaginationStrategy(), RemedyRestResponse::getEntries).stream()
				.filter(this::hasAttributes)
				.map(this::toValueWithLabel)
				.distinct()
				.collect(Collectors.toList());
	}

	private ValueWithLabel toValueWithLabel(RemedyRestEntry entry) {
		String id = entry.getAttributeAsStringChecked("Menu Item ID");
		String value = entry.getAttributeAsStringChecked("Menu Value 1");
		// The menu item ID becomes the option id, while the first menu value serves as both the
		// label and the "rest-option-value" property.
		return ValueWithLabel.builder()
				.id(id)
				.label(value)
				.property("rest-option-value", value)
				.create();
	}

	private boolean hasAttributes(RemedyRestEntry entry) {
		return hasAttribute(entry, "Menu Value 1") && hasAttribute(entry, "Menu Item ID");
	}

	private boolean hasAttribute(RemedyRestEntry entry, String attribute) {
		return !Strings.isNullOrEmpty(entry.getAttributeAsString(attribute));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
