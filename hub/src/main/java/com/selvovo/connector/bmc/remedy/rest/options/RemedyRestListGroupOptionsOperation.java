/*
 * Lists the support groups offered for a field, based on the company and support organization
 * already chosen. The group field depends on an organization field, which in turn depends on a
 * company field. Their current values are built into a Remedy qualification and sent as a paged
 * query to the CTM:Support Group form. Each returned entry is filtered, turned into an option, and
 * duplicates are dropped. The base class orders the result with the comparator from
 * getOptionsOrdering.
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
import com.selvovo.connector.bmc.remedy.rest.RemedyRestPaginationStrategy;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestValueWithLabelConverter;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Operation to list the Support Group options as a dependent on the support organization
 */
public class RemedyRestListGroupOptionsOperation extends ListFieldOptionsOperation {
	/**
	 * Attribute names of a CTM:Support Group entry; both are used by the filter and by the option
	 * mapping, so renaming one here changes both.
	 */
	private static final String SUPPORT_GROUP_ID = "Support Group ID";
	private static final String SUPPORT_GROUP_NAME = "Support Group Name";

	/**
	 * Field-injected, so it is only usable after injection has run on the instance.
	 */
	@Inject
	private RestClient restClient;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The qualification is substituted with the unencoded marker because getQualification
		// already writes spaces as %20 and quotes as %22. The limit of 500 sets the page size;
		// doGetPaged with the pagination strategy fetches the following pages.
		String path = UriUtil
				.replacePathSegments(
						"/CTM:Support%20Group?q={qualification:unencoded}&fields=values(Support%20Group%20ID,Support%20Group%20Name,Vendor%20Group)&limit=500",
						getQualification(field));

		// The filter runs before the mapping, so toValueWithLabel only sees entries with a
		// non-empty ID and name. distinct() drops options that are equal, such as a group returned
		// on more than one page.
		return restClient //
				.doGetPaged(path, RemedyRestPaginatedResponse.class, new RemedyRestPaginationStrategy(),
						RemedyRestResponse::getEntries)//
				.stream() //
				.filter(entry -> canConvert(field, entry))//
				.map(this::toValueWithLabel)//
				.distinct() //
				.collect(Collectors.toList());
	}

	/**
	 * Decoded, the template reads 'Company'="{company}" AND 'Support
	 * Organization'="{organization}" AND 'Status'="Enabled". For company Acme and organization IT,
	 * those two values fill the placeholders.
	 */
	private String getQualification(Field<?> groupField) {
		return UriUtil
				.replaceFormParameters(
						"'Company'=%22{company}%22%20AND%20'Support%20Organization'=%22{organization}%22%20AND%20'Status'=%22Enabled%22",
						companyValue(groupField), organizationValue(groupField));
	}

	/**
	 * If no company is set, or the option has no REST value, the result is "", so the query
	 * compares Company with an empty string instead of failing.
	 */
	private String companyValue(Field<?> groupField) {
		Field<ValueWithLabel> company = getCompanyField(groupField);

		if (getContext().isAttributeEmpty(company)) {
			return "";
		}
		return Strings.nullToEmpty(RemedyRestValueWithLabelConverter
				.getRestOptionValue(getContext().getAttributeChecked(company)));

	}

	/**
	 * Reaches the company field two hops up: group, then organization, then company. checkNotNull
	 * throws NullPointerException if either link is missing.
	 */
	private Field<ValueWithLabel> getCompanyField(Field<?> groupField) {
		Field<ValueWithLabel> orgField = getOrganizationField(groupField);
		return Preconditions.checkNotNull(orgField.dependsOn());
	}

	/**
	 * Follows the same empty-to-"" rule as companyValue, applied to the organization chosen one
	 * hop up.
	 */
	private String organizationValue(Field<?> groupField) {
		Field<ValueWithLabel> organization = getOrganizationField(groupField);

		if (getContext().isAttributeEmpty(organization)) {
			return "";
		}

		return Strings.nullToEmpty(RemedyRestValueWithLabelConverter
				.getRestOptionValue(getContext().getAttributeChecked(organization)));
	}

	private Field<ValueWithLabel> getOrganizationField(Field<?> groupField) {
		return Preconditions.checkNotNull(groupField.dependsOn());
	}

	/**
	 * An entry must pass both checks; the order means the vendor test only runs on entries that
	 * have an ID and a name.
	 */
	private boolean canConvert(Field<?> field, RemedyRestEntry group) {
		return hasRequiredAttributes(group) && isGroupEnabled(field, group);
	}

	/**
	 * Rejects a null ID or name as well as an empty one.
	 */
	private boolean hasRequiredAttributes(RemedyRestEntry group) {
		return !Strings.isNullOrEmpty(group.getAttributeAsString(SUPPORT_GROUP_ID))
				&& !Strings.isNullOrEmpty(group.getAttributeAsString(SUPPORT_GROUP_NAME));

	}

	private boolean isGroupEnabled(Field<?> field, RemedyRestEntry group) {
		// groups with vendor organizations are 'Enabled' only if they are 'Vendor Groups'
		if (isVendorField(field)) {
			return isGroupEnabledAsVendor(group);
		}

		return true;
	}

	/**
	 * Compares the field's REMEDY_FIELD_NAME property with two fixed names; if the property is
	 * missing, the field counts as not a vendor field.
	 */
	private boolean isVendorField(Field<?> field) {
		return "Vendor Organization".equals(field.getProperty(RemedyFieldProperties.REMEDY_FIELD_NAME))
				|| "Vendor Group".equals(field.getProperty(RemedyFieldProperties.REMEDY_FIELD_NAME));
	}

	/**
	 * Only the exact string "Yes" qualifies; any other text, such as "yes" or "No", excludes the
	 * group.
	 */
	private boolean isGroupEnabledAsVendor(RemedyRestEntry group) {
		return "Yes".equals(group.getAttributeAsStringChecked("Vendor Group"));
	}

	/**
	 * The ID holds the group ID, while both the label and the rest-option-value property hold the
	 * group name.
	 */
	private ValueWithLabel toValueWithLabel(RemedyRestEntry group) {
		return ValueWithLabel
				.builder()
				.id(group.getAttributeAsStringChecked(SUPPORT_GROUP_ID))
				.label(group.getAttributeAsStringChecked(SUPPORT_GROUP_NAME))
				.property("rest-option-value",
						group.getAttributeAsStringChecked(SUPPORT_GROUP_NAME)).create();
	}

	/**
	 * The label comparator fixes the final order, so the order in which the server returns entries
	 * does not matter.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
