package com.selvovo.connector.servicenow.servicedesk.crud;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList;
import com.selvovo.connector.servicenow.servicedesk.model.SingleTableStandardQueryRecord;
import com.selvovo.connector.servicenow.servicedesk.model.StandardQueryRecord;
import com.selvovo.connector.servicenow.servicedesk.rest.ServiceDeskPaginationStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helps you construct and execute a query against the table api while correctly handling encoding.
 */
public class ServiceDeskQueryOperation<R, T extends ResultList<R>> {

	private final ServiceDeskTableApiUrlBuilder urlBuilder;
	private final RestClient client;
	private final Class<T> clazz;
	private static final String EXPECTED_EXCEPTION_MESSAGE = "The requested query is too long to build the response pagination header URLs. Please do one of the following:";
	/**
	 * Matches the first run of four or more digits in the error text, which is read as the page
	 * size to use. For "max 10000 records", the match is "10000".
	 */
	private static final Pattern SYS_PARM_PATTERN = Pattern.compile("[0-9]{4,}");

	public ServiceDeskQueryOperation(RestClient client, String query,
			SingleTableStandardQueryRecord<T> recordTemplate) {
		this(client, query, recordTemplate, recordTemplate.getTableName());
	}

	public ServiceDeskQueryOperation(RestClient client, String query, StandardQueryRecord<T> standardQueryRecord,
			String tableName) {
		this(standardQueryRecord.getListClass(), client, tableName, query, standardQueryRecord.getNecessaryFields(),
				standardQueryRecord.expandDisplayValues());
	}

	public ServiceDeskQueryOperation(Class<T> clazz, RestClient client, String tableName,
			String query, List<String> necessaryFields) {
		this(clazz, client, tableName, query, necessaryFields, false);
	}

	private ServiceDeskQueryOperation(Class<T> clazz, RestClient client, String tableName,
			String query, List<String> necessaryFields, boolean expandDisplayValues) {
		this.urlBuilder = new ServiceDeskTableApiUrlBuilder()
				.table(tableName)
				.query(query)
				.limitToFields(necessaryFields)
				.expandDisplayValues(expandDisplayValues);
		this.clazz = clazz;
		this.client = client;
	}

	public List<R> doGet() {
		final List<R> results = new ArrayList<>();
		PageVisitor<T> visitor = new PageVisitor<T>() {
			@Override
			public void acceptResponse(T response) {
				results.addAll(response.getRecords());
			}
		};
		doGet(visitor);
		return results;
	}

	public void doGet(final List<R> results) {
		PageVisitor<T> visitor = new PageVisitor<T>() {
			@Override
			public void acceptResponse(T response) {
				results.addAll(response.getRecords());
			}
		};
		doGet(visitor);
	}

	public List<R> doGetResolved() {
		// Turns off encoding on the shared builder for good, so later calls on this instance also
		// go unencoded.
		urlBuilder.withoutEncoding();
		return doGet();
	}

	public void setPageSize(long pageSize) {
		// Sizes of 10000 or more are ignored, which keeps the builder's previous limit.
		if (pageSize < 10000L) {
			urlBuilder.limitResults(pageSize);
		}
	}

	/**
	 * Performs a paged get. If the query is too long to build the pagination links, falls back to a single get with
	 * the maximum page size named in the error.
	 * 
	 * @param visitor - receives the responses
	 */
	public void doGet(final PageVisitor<T> visitor) {
		String queryString = urlBuilder.toQueryUrl();
		try {
			client.doGetPaged(queryString, clazz, new ServiceDeskPaginationStrategy<T>(), visitor);
		} catch (ConnectorException e) {
			// Fallback is chosen by matching the error message text, so any change in the server's
			// wording disables it.
			if (e.getMessage().contains(EXPECTED_EXCEPTION_MESSAGE)) {
				doGetWithoutPagination(queryString, e, visitor);
			} else {
				throw e;
			}
		}
	}

	/**
	 * If the query is too long for pagination, the exception message contains EXPECTED_EXCEPTION_MESSAGE and should
	 * also indicate the maximum page size. In that case a second query with that page size is performed.
	 * 
	 * @param queryString - the original query
	 * @param e - the exception we received from servicenow
	 * @param visitor - expectedly, the exception occurred during a paged rest response, so provide the visitor to gather the
	 *            data.
	 */
	protected void doGetWithoutPagination(String queryString, ConnectorException e, PageVisitor<T> visitor) {
		Optional<String> queryStringWithoutPagination = toQueryUrlWithoutPagination(queryString, e.getMessage());

		if (queryStringWithoutPagination.isPresent()) {
			// since we have constructed a query with maximum limit on records we perform a simple get request instead
			// of the paged requests
			T response = client.doGet(queryStringWithoutPagination.get(), clazz);
			visitor.acceptResponse(response);
		} else {
			throw e;
		}
	}

	// Create a new query url with sys_parm_limit instead of pagination links.
	protected Optional<String> toQueryUrlWithoutPagination(String queryString, String errorMessage) {
		// split query string at sysparm_query; without sysparm_query there is only one element
		String[] querySplit = queryString.split("(\\?sysparm_query=)");
		Optional<String> sysParmLimit = getSysParmLimit(errorMessage);

		if (sysParmLimit.isPresent() && querySplit.length >= 2) {
			return Optional.ofNullable(
					querySplit[0] + "?" + "sysparm_limit=" + sysParmLimit.get() +
							"&" + "sysparm_query=" + querySplit[1]);
		} else {
			return Optional.empty();
		}
	}

	private Optional<String> getSysParmLimit(String errorMessage) {
		Matcher matcher = SYS_PARM_PATTERN.matcher(errorMessage);
		if (matcher.find()) {
			return Optional.ofNullable(matcher.group());
		}
		return Optional.empty();
	}
}
