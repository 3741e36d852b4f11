/*
 * Lists the product names for a chain of dependent fields: the product name depends on tier 3,
 * which depends on tier 2, then tier 1, then the company. An empty list is returned when tier 3
 * has no value. Otherwise the values of the whole chain go into one qualification, which is sent
 * as a paged query to PCT:ProductCompanyAssocLookup. Blank names are dropped, and the remaining
 * names are deduplicated and ordered by label.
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

public class RemedyRestListProductNameOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// Only tier 3 is checked before the request; tiers 1 and 2 and the company go into the
		// qualification as getValue returns them.
		String productCategory3Value = getValue(getDependentField(field));
		if (productCategory3Value == null) {
			return Collections.emptyList();
		}

		// The colon in the form name is written as %3A, and spaces in the field list as +.
		String path = UriUtil.replacePathSegments("/PCT%3AProductCompanyAssocLookup?q={qualification:unencoded}&fields=values(Product+Name,Product+ID)&limit=2000",
				getQualification(field));
		// The plus replacement runs on the complete path after substitution, so it reaches the
		// field list as well as the qualification.
		path = RemedyQualificationEncoder.replacePlusWithEncoding(path);
		return restClient //
				.doGetPaged(path,
						RemedyRestPaginatedResponse.class, new RemedyRestPaginationStrategy(),
						RemedyRestResponse::getEntries) //
				.stream() //
				.filter(this::isValid) //
				.map(this::toValueWithLabel) //
				.distinct() //
				.collect(Collectors.toList());
	}

	/**
	 * Walks the dependsOn chain four hops; checkNotNull throws if any link is missing. The Company
	 * clause also accepts the literal "- Global -", so products defined globally appear for every
	 * company.
	 */
	private Object getQualification(Field<?> productNameField) {
		Field<ValueWithLabel> category3Field = getDependentField(productNameField);
		Field<ValueWithLabel> category2Field = getDependentField(category3Field);
		Field<ValueWithLabel> category1Field = getDependentField(category2Field);
		Field<ValueWithLabel> companyField = getDependentField(category1Field);

		return UriUtil
				.replaceFormParameters(
						"'Product%20Categorization%20Tier%203'LIKE%22{category3}%22%20AND%20'Product%20Categorization%20Tier%202'LIKE%22{category2}%22%20AND%20'Product%20Categorization%20Tier%201'LIKE%22{category1}%22%20AND%20('Company'LIKE%22{company}%22%20OR%20'Company'=%22-%20Global%20-%22)%20AND%20'Status-PDA'=%22Enabled%22%20AND%20'Status-PDC'=%22Enabled%22",
						getValue(category3Field), getValue(category2Field), getValue(category1Field), getValue(companyField));
	}

	private Field<ValueWithLabel> getDependentField(Field<?> field) {
		return Preconditions.checkNotNull(field.dependsOn());
	}

	/**
	 * Returns the encoded REST value of the field's current option; the result may be null.
	 */
	@Nullable
	private String getValue(Field<ValueWithLabel> field) {
		ValueWithLabel attribute = getContext().getAttribute(field);
		return RemedyQualificationEncoder.getEncodedRestOptionValue(attribute);
	}

	/**
	 * Drops entries with a null or empty product name before the checked getter in
	 * toValueWithLabel reads it.
	 */
	private boolean isValid(RemedyRestEntry entry) {
		return !Strings.isNullOrEmpty(entry.getAttributeAsString("Product Name"));
	}

	private ValueWithLabel toValueWithLabel(RemedyRestEntry entry) {
		return ValueWithLabel.create(entry.getAttributeAsStringChecked("Product Name"));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
