/*
 * Sends a SQL text to the query service's Read action and returns the result as rows of plain
 * values, matching the PlanviewSqlQueryProcessor contract.
 */
package com.selvovo.connector.planview.soap;

import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.connector.planview.model.PlanviewObjectList;
import com.selvovo.connector.planview.model.query.PVQueryStatus;
import com.selvovo.connector.planview.model.query.ReadQueryRequest;
import com.selvovo.connector.planview.model.query.ReadQueryResponse;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryProcessor;

import java.util.List;

public class PlanviewSoapQueryProcessor implements PlanviewSqlQueryProcessor {
	private final SoapClient client;

	public PlanviewSoapQueryProcessor(SoapClient client) {
		this.client = client;
	}

	@Override
	public List<List<Object>> process(String query) {
		ReadQueryRequest request = new ReadQueryRequest();
		request.setSqlQuery(query);

		SoapResponse<ReadQueryResponse> response = client.createCall(PlanviewServiceConstants.SERVICE_QUERY)
				.soapAction(PlanviewServiceConstants.ACTION_QUERY_SERVICE_READ)
				.execute(ReadQueryResponse.class, request);

		// Only the first success status is read. An empty successes list makes get(0) throw, and a
		// null anywhere along this chain throws NullPointerException.
		PVQueryStatus success = response.getBody().getReadResult().getSuccesses().getOpenSuiteStatus().get(0);

		List<PlanviewObjectList> rows = success.getQuery().getQueryResults().getLists();

		// toRows strips the object-list wrappers, producing the nested lists the interface
		// returns.
		return PlanviewQueries.toRows(rows);
	}
}
