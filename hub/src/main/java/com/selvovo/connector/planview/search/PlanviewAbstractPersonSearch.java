/*
 * Looks up people in the remote system by running one SQL query through the SOAP client and
 * turning each result row into a person. The query selects users inner-joined to their resource
 * records, sorted by user name, and the WHERE condition comes from a subclass. execute is the only
 * entry point: it builds and runs the query, then maps the rows. Rows are read back by the same
 * alias-qualified strings that are selected, so the select list and the row lookups must stay in
 * step.
 */
package com.selvovo.connector.planview.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.planview.model.PlanviewPerson;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlJoinType;
import com.selvovo.connector.planview.sql.PlanviewSqlOrderDirection;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryCondition;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class PlanviewAbstractPersonSearch {
	
	/**
	 * Each column is qualified with u or r, and these must match the table aliases given in
	 * getPlanviewSqlQuery.
	 */
	protected static final String RESOURCE_CODE = "r.resource_code";
	protected static final String USER_NAME = "u.user_name";
	protected static final String FULL_NAME = "u.full_name";
	protected static final String EMAIL = "u.e_mail";
	protected static final String LOGON_ID = "r.logon_id";
	
	protected static final String USER_TABLE = "ip_user";
	protected static final String RESOURCES_TABLE = "resources";
	
	private final SoapClient client;

	public PlanviewAbstractPersonSearch(SoapClient client) {
		this.client = client;
	}

	public List<PlanviewPerson> execute() {
		PlanviewSqlQueryResult queryResult = processQuery();
		return getPersons(queryResult);
	}

	private PlanviewSqlQueryResult processQuery() {
		// A new processor wraps the client on every call and nothing is cached, so each execute
		// sends the query again.
		return getPlanviewSqlQuery().process(new PlanviewSoapQueryProcessor(client));
	}

	@VisibleForTesting
	protected PlanviewSqlQueryBuilder getPlanviewSqlQuery() {
		// The inner join keeps only users whose user_name equals some resource's logon_id; users
		// without a matching resource row are left out of the result.
		return PlanviewSqlQueries
				.select(RESOURCE_CODE, USER_NAME, FULL_NAME, EMAIL)
				.from(PlanviewSqlQueries.table(USER_TABLE, "u"))
				.join(PlanviewSqlQueries.join(PlanviewSqlJoinType.INNER, PlanviewSqlQueries.table("resources", "r"),
						PlanviewSqlQueries.eq(LOGON_ID, PlanviewSqlQueryFunctions.column(USER_NAME))))
				.where(buildConditionsAppendix())
				.orderBy(PlanviewSqlQueries.orderByColumn(USER_NAME, PlanviewSqlOrderDirection.ASC));
	}
	
	/**
	 * The returned condition becomes the whole WHERE clause, so it alone decides which people are
	 * returned.
	 */
	abstract PlanviewSqlQueryCondition buildConditionsAppendix();

	private static List<PlanviewPerson> getPersons(PlanviewSqlQueryResult queryResult) {
		List<PlanviewPerson> persons = new ArrayList<>();
		for (Map<String, Object> row : queryResult.getRows()) {
			// Missing name, full name or email values become empty strings, but the resource code
			// must be a String: toString throws, so one row with a null code fails the whole
			// search.
			PlanviewPerson person = new PlanviewPerson(toStringOrEmpty(row.get(USER_NAME)),
					PlanviewAbstractPersonSearch.toString(row.get(RESOURCE_CODE)));
			person.setDisplayName(toStringOrEmpty(row.get(FULL_NAME)));
			person.setEmail(toStringOrEmpty(row.get(EMAIL)));
			persons.add(person);
		}
		// Callers get an immutable list; an empty result gives an empty list.
		return ImmutableList.copyOf(persons);
	}

	private static String toString(Object input) {
		// Throws IllegalArgumentException for null or any non-String value, such as a number.
		Preconditions.checkArgument(input instanceof String);
		return (String) input;
	}

	private static String toStringOrEmpty(Object input) {
		// Null and non-String values, for example an Integer, both map to "".
		return (input instanceof String) ? (String) input : "";
	}

}
