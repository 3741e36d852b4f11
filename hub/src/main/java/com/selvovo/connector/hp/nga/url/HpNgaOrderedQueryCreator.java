package com.selvovo.connector.hp.nga.url;

import com.google.common.base.Joiner;
import com.selvovo.artifacts.spi.UriUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Constructs the full URL String which will be used to query back specific fields and sort by the same or different
 * fields.
 * 
 */
class HpNgaOrderedQueryCreator {

	private final String baseUrl;
	/**
	 * The whole comma-joined order list fills one placeholder, so all sort keys travel in a single
	 * order_by parameter.
	 */
	private static final String ORDER_BY_ID_PARAM = "order_by={fieldIds}";
	private static final String QUERY_PARAM = "query={fieldIds}";

	/**
	 * Filled by applyQueryFields and applyOrderFields; an instance is meant to build one URL,
	 * because a second call appends the parts again.
	 */
	private final List<String> requiredQueryStringParts = new ArrayList<>();

	public HpNgaOrderedQueryCreator(final String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Creates a properly formatted URL which will be used to query HP NGA REST API for entities with certain field IDs
	 * and sort the results by a different set of fields. The URL takes care of appending '?' to the base URL where
	 * needed as well as the use of '&' to separate query parameters.
	 * 
	 * @param queryFields
	 * @param orderByFields
	 * @return the legal URL
	 */
	public String createOrderedQueryUrl(final Set<String> queryFields, final List<HpNgaOrderByField> orderByFields) {
		// The query part is added before order_by, which fixes the parameter order in the result.
		applyQueryFields(queryFields);
		applyOrderFields(orderByFields);
		return buildBaseQueryStringUrl();
	}

	/**
	 * Applies the query field IDs to the new URL that will be created and checks for additional formatting additions.
	 * 
	 * @param queryFields
	 */
	private void applyQueryFields(final Set<String> queryFields) {
		if (!queryFields.isEmpty()) {
			// All conditions are joined with ';' and wrapped in double quotes, e.g. {"a EQ ^1^",
			// "b GE ^x^"} becomes query="a EQ ^1^;b GE ^x^".
			final String fields = Joiner.on(";").join(queryFields);
			requiredQueryStringParts.add(UriUtil.replaceFormParameters(QUERY_PARAM, new Object[] { "\"" + fields + "\"" }));
		}
	}

	/**
	 * Adds the order by entity IDs to the new URL that will be created and checks for additional formatting additions.
	 * 
	 * @param orderByFields
	 */
	private void applyOrderFields(final List<HpNgaOrderByField> orderByFields) {
		if (!orderByFields.isEmpty()) {
			final String fields = combineOrderByFields(orderByFields);
			requiredQueryStringParts.add(UriUtil.replaceFormParameters(ORDER_BY_ID_PARAM, new Object[] { fields }));
		}
	}

	/**
	 * Combines the entity Ids and the order by direction in a string that is joined with a comma. If the field is
	 * ordered by descending, a '-' will precede the entity ID.
	 * 
	 * @param orderByFields
	 * @return the joined order by entity IDs
	 */
	private String combineOrderByFields(final List<HpNgaOrderByField> orderByFields) {
		final List<String> orderByParts = new ArrayList<>();
		for (final HpNgaOrderByField orderByField : orderByFields) {
			// Any direction other than DESCENDING, which is only ASCENDING, takes the default
			// branch and gets no prefix.
			switch (orderByField.getDirection()) {
			case DESCENDING:
				orderByParts.add("-" + orderByField.getFieldId());
				break;

			default:
				orderByParts.add(orderByField.getFieldId());
				break;
			}
		}
		// Example: (name, ASCENDING), (id, DESCENDING) gives "name,-id".
		return Joiner.on(",").join(orderByParts);
	}

	/**
	 * Builds the query string URL from the base URL and the collected query and order by parts.
	 * 
	 * @return the base query URL.
	 */
	private String buildBaseQueryStringUrl() {
		String baseQueryStringUrl = "";
		// Only the presence of '?' is checked, so a base URL that already has a query string gets
		// '&' instead of a second '?'.
		if (!baseUrl.contains("?") && !requiredQueryStringParts.isEmpty()) {
			baseQueryStringUrl = baseUrl + "?" + Joiner.on("&").join(requiredQueryStringParts);
		} else if (!requiredQueryStringParts.isEmpty()) {
			baseQueryStringUrl = baseUrl + "&" + Joiner.on("&").join(requiredQueryStringParts);
		} else {
			// With no parts the base URL is returned unchanged, without a trailing '?'.
			baseQueryStringUrl = baseUrl;
		}
		return baseQueryStringUrl;
	}

}
