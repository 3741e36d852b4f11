package com.selvovo.connector.hp.nga.url;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.connector.hp.nga.convert.values.HpNgaDateConverter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds up a URL for querying and segmenting HP NGA REST calls. Can append the format.
 * 
 */
public class HpNgaQueryUrlBuilder {

	private static final String FIELD_NOT_NULL = "The fieldId should be non-null.";
	/**
	 * Only these characters are percent-encoded in addQuery values; all others pass through as
	 * given.
	 */
	private static final List<Character> SPECIAL_CHARACTERS = ImmutableList.<Character>of('"', '{', '^', '(', ')', '[',
			'\\', '\'', '?');
	private final Set<String> selectFieldIds;
	private final Set<String> queryFields;
	private final List<HpNgaOrderByField> orderByFields;
	private final String baseUrl;

	/**
	 * Constructor for without a max url length
	 * 
	 * @param baseUrl
	 */
	public HpNgaQueryUrlBuilder(final String baseUrl) {
		// LinkedHashSet keeps insertion order and drops duplicate select fields and identical
		// query conditions.
		selectFieldIds = new LinkedHashSet<>();
		queryFields = new LinkedHashSet<>();
		orderByFields = new ArrayList<>();
		this.baseUrl = baseUrl;
	}

	/**
	 * Converts the base URL and the various HP NGA REST field IDs into one or multiple valid URLs of no more than
	 * maxUrlLengthInBytes bytes each. Multiple URLs are returned only if the total number of URL bytes exceeds the
	 * value of maxUrlLengthInBytes, which is a positive integer. This method will use the URLs that are built up with
	 * the query key-value pairs and the order by fields supplied.
	 * 
	 * @return a URL with the query field IDs, order by fields, and selected fields
	 */
	public List<String> toUrlsUnderThreshold(final int maxUrlLengthInBytes) {
		// The order-by creator is always run first, so the field selector sees a URL that may
		// already carry '?' and parameters.
		final String url = new HpNgaOrderedQueryCreator(baseUrl).createOrderedQueryUrl(queryFields, orderByFields);

		return new HpNgaUrlFieldSelector(url, maxUrlLengthInBytes).createUrlsWithSelectFields(selectFieldIds);
	}

	/**
	 * Converts the base URL and the various HP NGA REST field IDs into one valid URL. This URL will use the URLs that
	 * are built up with the query key-value pairs and the order by fields supplied.
	 * 
	 * @return a URL with the query field IDs, order by fields, and selected fields
	 */
	public String toUrl() {
		final String url = new HpNgaOrderedQueryCreator(baseUrl).createOrderedQueryUrl(queryFields, orderByFields);
		// The selector without a limit uses Integer.MAX_VALUE, so it yields exactly one URL and
		// get(0) is present.
		return new HpNgaUrlFieldSelector(url).createUrlsWithSelectFields(selectFieldIds).get(0);
	}

	/**
	 * Adds field IDs to select with in the URL. Will be added as the 'fields' URL query parameter.
	 * 
	 * @param fieldIds
	 * @return
	 */
	public HpNgaQueryUrlBuilder select(final String... fieldIds) {
		Preconditions.checkNotNull(fieldIds, "The fieldId should be non-null.");
		// Unlike the List overload, this one does not filter null or empty IDs.
		selectFieldIds.addAll(Arrays.asList(fieldIds));
		return this;
	}

	/**
	 * Adds field IDs to select with in the URL. Will be added as the 'fields' URL query parameter.
	 * 
	 * @param fieldIds
	 * @return
	 */
	public HpNgaQueryUrlBuilder select(final List<String> fieldIds) {
		Preconditions.checkNotNull(fieldIds, "The list of fieldIds should be non-null.");
		// Null or empty IDs are dropped here before being added.
		selectFieldIds.addAll(fieldIds.stream().filter(fieldId -> !Strings.isNullOrEmpty(fieldId)).collect(Collectors.toList()));
		return this;
	}

	/**
	 * Adds the field ID to order by along with the direction of the ordering. Will be added as the 'order_by' URL query
	 * parameter.
	 * 
	 * @param fieldId
	 * @return
	 */
	public HpNgaQueryUrlBuilder orderBy(final String fieldId, final HpNgaOrderByDirection direction) {
		Preconditions.checkNotNull(fieldId, "The fieldId should be non-null.");
		Preconditions.checkNotNull(direction, "The direction should be a non-null enum value.");

		orderByFields.add(new HpNgaOrderByField(fieldId, direction));
		return this;
	}

	/**
	 * Adds a query for the entity for which the field ID is <b>equal</b> to any of the given values, combined with
	 * '||'. It automatically puts each value in carets because it is a string value. This will be added as a part of
	 * the 'queryFields' URL query parameter.
	 * 
	 * @param fieldId
	 * @param values
	 * @return
	 */
	public HpNgaQueryUrlBuilder addQueryIn(final String fieldId, final @Nullable List<String> values) {
		// A null or empty list adds nothing, and fieldId is only checked when there are values.
		if (values != null && !values.isEmpty()) {
			Preconditions.checkNotNull(fieldId, "The fieldId should be non-null.");

			final List<String> queryIds = new ArrayList<>();
			// Values are placed in carets as given, without the escaping that addQuery applies.
			// Example: status, [a, b] gives "status EQ ^a^ || status EQ ^b^".
			values.stream().forEach(value -> queryIds.add(fieldId + " EQ ^" + value + "^"));

			final String query = Joiner.on(" || ").join(queryIds.iterator());

			queryFields.add(query);
		}

		return this;
	}

	/**
	 * Creates an In query for an entity's field ID. This method formats the values in the collection as a comma
	 * separated query value. This will be added as a part of the 'queryFields' URL query parameter.
	 * 
	 * @param fieldId
	 * @param values
	 * @return
	 */
	public HpNgaQueryUrlBuilder addQueryInForHistoryApi(final String fieldId, final @Nullable List<String> values) {
		if (values != null && !values.isEmpty()) {
			Preconditions.checkNotNull(fieldId, "The fieldId should be non-null.");

			final String joinedValues = Joiner.on(",").join(values.iterator());

			// Example: id, [1, 2] gives "id IN 1,2", with no carets or quoting.
			queryFields.add(fieldId + " IN " + joinedValues);
		}

		return this;
	}

	/**
	 * Adds a query for the entity for which the field ID is <b>equal</b> to the extensible entity value. It
	 * automatically puts the value in carets because it is a string value. This will be added as a part of the
	 * 'queryFields' URL query parameter.
	 * 
	 * @param fieldId
	 * @param value
	 * @return
	 */
	public HpNgaQueryUrlBuilder addQuery(final String fieldId, final @Nullable String value) {
		// A null or empty value is skipped silently and adds no condition.
		if (!Strings.isNullOrEmpty(value)) {
			Preconditions.checkNotNull(fieldId, "The fieldId should be non-null.");

			final String queryFilter = fieldId + " EQ ^" + encodeString(Preconditions.checkNotNull(value)) + "^";
			queryFields.add(queryFilter);
		}

		return this;
	}

	/**
	 * Goes through the string and adds the correct hex characters for special particular 'special' characters.
	 * 
	 * @param value
	 * @return
	 */
	private static String encodeString(final String value) {
		String result = "";
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			result = result + encodeChar(c);
		}

		return result;
	}

	/**
	 * Goes through the string and adds the escape that is required for certain special characters.
	 * 
	 * @param c
	 * @return
	 */
	private static String encodeChar(final char c) {
		if (isSpecial(c)) {
			try {
				// A UTF-8 percent-escape of the single character, e.g. '?' becomes "%3F".
				return URLEncoder.encode(Character.toString(c), StandardCharsets.UTF_8.name());
			} catch (final UnsupportedEncodingException e) {
				throw new ConnectorException("Could not parse String value due to character: " + c, e);
			}
		}

		else
			return Character.toString(c);
	}

	/**
	 * Checks to see if the character is special and requires an escape.
	 * 
	 * @param c
	 * @return
	 */
	private static boolean isSpecial(final char c) {
		return SPECIAL_CHARACTERS.contains(c);
	}

	/**
	 * Adds a query for the entity for which the field ID is <b>equal</b> to a nested entity's id. It automatically puts
	 * the value in curly brackets and the value in carets because it is a string value. This will be added as a part of
	 * the 'queryFields' URL query parameter.
	 * 
	 * @param fieldId
	 * @param value
	 * @return
	 */
	public HpNgaQueryUrlBuilder addNestedQuery(final String fieldId, final @Nullable String value) {
		if (!Strings.isNullOrEmpty(value)) {
			return addNestedQuery(fieldId, "id", Preconditions.checkNotNull(value));
		}

		return this;
	}

	/**
	 * Adds a query for the entity for which the field ID is <b>equal</b> to a nested entity's specified field ID. It
	 * automatically puts the value in curly brackets and the value in carets because it is a string value. This will
	 * be added as a part of the 'queryFields' URL query parameter.
	 * 
	 * @param fieldId
	 * @param nestedFieldId
	 * @param value
	 * @return
	 */
	public HpNgaQueryUrlBuilder addNestedQuery(final String fieldId, final String nestedFieldId, final String value) {
		// The literal value "Any" adds no condition. That check runs before the null checks, so a
		// null value reaches checkNotNull and throws.
		if (!"Any".equals(value)) {
			Preconditions.checkNotNull(fieldId, FIELD_NOT_NULL);
			Preconditions.checkNotNull(nestedFieldId, "The nestedFieldId should be non-null.");
			Preconditions.checkNotNull(value, "The value should be non-null.");

			// Example: release, id, 5 gives "release EQ {id EQ ^5^}".
			final String queryFilter = fieldId + " EQ {" + nestedFieldId + " EQ ^" + value + "^}";
			queryFields.add(queryFilter);
		}
		return this;
	}

	/**
	 * Adds a query for the entity for which the field ID refers to a nested entity whose specified field ID is
	 * <b>in</b> the given values. The nested condition is put in curly brackets. This will be added as a part of the
	 * 'queryFields' URL query parameter.
	 * 
	 * @param fieldId
	 * @param nestedFieldId
	 * @param values
	 * @return
	 */
	public HpNgaQueryUrlBuilder addNestedInQuery(final String fieldId,
			final String nestedFieldId,
			final String... values) {

		// An empty vararg throws IllegalStateException rather than adding an empty IN list.
		Preconditions.checkState(values.length > 0, "Must provide query values.");

		// In MessageFormat the quoted '{' and '}' print literal braces, e.g. "release EQ {id IN
		// 1,2}".
		final String queryFilter = MessageFormat.format("{0} EQ '{'{1} IN {2}'}'", fieldId, nestedFieldId,
				Joiner.on(",").join(values));
		queryFields.add(queryFilter);
		return this;
	}

	/**
	 * Returns the formatted date range that will be used in our query which is X number of days before today's date.
	 * It's used as our 'starting date' for our filtering criteria.
	 * 
	 * @param daysAgo
	 * @return
	 */
	@SuppressWarnings("null")
	private static String getDateSince(final String daysAgo) {
		// A non-numeric string throws NumberFormatException; zero or a negative number yields ""
		// and no filter.
		final int numDaysAgo = Integer.parseInt(daysAgo);
		if (numDaysAgo > 0) {
			return HpNgaDateConverter.DATE_FORMAT.format(getDaysAgoDate(numDaysAgo));
		}
		return "";
	}

	/**
	 * Returns the date before today's date which is X number of days before today's date.
	 * 
	 * @param numDaysAgo
	 * @return
	 */
	private static Date getDaysAgoDate(final int numDaysAgo) {
		// The date is computed from the current time in UTC, so the cut-off does not depend on the
		// host time zone.
		final Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
		calendar.add(Calendar.DAY_OF_MONTH, -numDaysAgo);
		return calendar.getTime();
	}

	/**
	 * Adds a query for the entity for which the field ID is <b>greater</b> or <b>equal</b> to the extensible entity
	 * value. It automatically puts the value in carets because it is a string value. This will be added as a part of
	 * the 'queryFields' URL query parameter.
	 * 
	 * @param fieldId
	 * @param daysAgo
	 * @return
	 */
	public HpNgaQueryUrlBuilder addDaysAgoQuery(final String fieldId, final @Nullable String daysAgo) {
		if (!Strings.isNullOrEmpty(daysAgo)) {
			Preconditions.checkNotNull(fieldId, FIELD_NOT_NULL);

			final String valueId = getDateSince(Preconditions.checkNotNull(daysAgo));
			// Skips the condition when getDateSince returned "" for a non-positive day count.
			if (!Strings.isNullOrEmpty(valueId)) {
				final String queryFilter = fieldId + " GE ^" + valueId + "^";
				queryFields.add(queryFilter);
			}
		}

		return this;
	}
}
