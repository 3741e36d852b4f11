/*
 * Lists the product model/version values for the product name chosen in the field this field
 * depends on. If no product is chosen, it returns an empty list without making a request.
 * Otherwise it pages through the PCT:Product Model-Version form, 2000 entries at a time, for
 * enabled entries whose Product Name is LIKE the chosen value. Blank values are dropped, each
 * remaining value becomes one option, duplicates are removed, and the options are ordered by
 * label.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.RemedyQualificationEncoder;
import com.selvovo.connector.bmc.remedy.rest.RemedyRestPaginationStrategy;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestListProductModelVersionOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		ValueWithLabel productName = getProductName(field);

		// With no product chosen, no REST call is made at all.
		if (productName == null) {
			return Collections.emptyList();
		}

		// In the requested field names, spaces are written as + rather than %20.
		String path = UriUtil
				.replacePathSegments(
						"/PCT:Product%20Model-Version?q={qualification:unencoded}&fields=values(Product+Model/Version,Product+Model/Version+ID)&limit=2000",
						getQualification(productName));

		return restClient //
				.doGetPaged(path, RemedyRestPaginatedResponse.class, new RemedyRestPaginationStrategy(),
						RemedyRestResponse::getEntries) //
				.stream() //
				.filter(this::isValid) //
				.map(this::toValueWithLabel) //
				.distinct() //
				.collect(Collectors.toList());
	}

	/**
	 * checkNotNull throws if the field has no parent field; the attribute itself may be null.
	 */
	@Nullable
	private ValueWithLabel getProductName(Field<?> field) {
		Field<ValueWithLabel> productNameField = Preconditions.checkNotNull(field.dependsOn());
		return getContext().getAttribute(productNameField);
	}

	/**
	 * The product value is encoded before it is substituted. The plus replacement is then applied
	 * to the whole qualification, so it also covers any text the product value added.
	 */
	private Object getQualification(ValueWithLabel product) {
		String productName = RemedyQualificationEncoder.getEncodedRestOptionValue(product);

		String qualification = UriUtil.replaceFormParameters(
				"'Product%20Name'LIKE%22{product}%22%20AND%20'Status'=%22Enabled%22", productName);
		return RemedyQualificationEncoder.replacePlusWithEncoding(qualification);
	}

	/**
	 * Entries with a null or empty model/version are dropped before toValueWithLabel reads the
	 * attribute with the checked getter.
	 */
	private boolean isValid(RemedyRestEntry entry) {
		return !Strings.isNullOrEmpty(entry.getAttributeAsString("Product Model/Version"));
	}

	private ValueWithLabel toValueWithLabel(RemedyRestEntry entry) {
		return ValueWithLabel.create(entry.getAttributeAsStringChecked("Product Model/Version"));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
