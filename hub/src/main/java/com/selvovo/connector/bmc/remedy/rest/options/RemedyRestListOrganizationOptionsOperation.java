/*
 * Lists the support organizations for the company chosen in the field this field depends on. It
 * queries the CTM:Support Group form for enabled groups whose Company is LIKE that value. Entries
 * without an organization are discarded. Each remaining entry becomes an option whose ID is the
 * company and the organization joined by a hyphen. Duplicates are removed and the options are
 * ordered by label.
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

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestListOrganizationOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The form holds one row per support group, so one organization comes back once per group.
		// distinct() then collapses the options built from those rows.
		String path = UriUtil
				.replacePathSegments(
						"/CTM:Support%20Group?q={qualification:unencoded}&fields=values(Support%20Organization,Company)&limit=500",
						getQualification(companyValue(field)));

		// Filtering on a non-null organization comes before createOption, which reads the
		// organization with the checked getter.
		return restClient //
				.doGetPaged(path, RemedyRestPaginatedResponse.class, new RemedyRestPaginationStrategy(),
						RemedyRestResponse::getEntries).stream() //
				.filter(this::canConvert)//
				.map(this::createOption) //
				.distinct() //
				.collect(Collectors.toList());
	}

	/**
	 * The company value arrives already passed through RemedyQualificationEncoder and is inserted
	 * into the template as it stands.
	 */
	private String getQualification(String company) {
		return UriUtil
				.replaceFormParameters(
						"'Company'%20LIKE%20%22{company}%22%20AND%20'Status'=%22Enabled%22",
						company);
	}

	/**
	 * If no company is set, or the encoded value is null, the result is "", and the request is
	 * still sent with that empty value.
	 */
	private String companyValue(Field<?> field) {
		Field<ValueWithLabel> company = getCompanyField(field);

		if (getContext().isAttributeEmpty(company)) {
			return "";
		}

		ValueWithLabel companyOption = getContext().getAttributeChecked(company);

		return Strings.nullToEmpty(RemedyQualificationEncoder.getEncodedRestOptionValue(companyOption));
	}

	private Field<ValueWithLabel> getCompanyField(Field<?> field) {
		return Preconditions.checkNotNull(field.dependsOn());
	}

	/**
	 * Only null is rejected here; unlike the group listing, an empty organization name passes.
	 */
	private boolean canConvert(RemedyRestEntry entry) {
		return entry.getAttributeAsString("Support Organization") != null;
	}

	private ValueWithLabel createOption(RemedyRestEntry organization) {
		return ValueWithLabel
				.builder()
				.id(getOrganizationUniqueIdentifier(organization))
				.label(getOrganizationName(organization))
				.property("rest-option-value",
						getOrganizationName(organization)).create();
	}

	/**
	 * For company Acme and organization IT, the ID becomes "Acme-IT", so organizations with the
	 * same name under different companies stay separate options.
	 */
	private String getOrganizationUniqueIdentifier(RemedyRestEntry organization) {
		return MessageFormat.format("{0}-{1}", organization.getAttributeAsStringChecked("Company"),
				getOrganizationName(organization));
	}

	private String getOrganizationName(RemedyRestEntry entry) {
		return entry.getAttributeAsStringChecked("Support Organization");
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
