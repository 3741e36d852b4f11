/*
 * Pages through a v3 item query sent as POST, where the page number travels in the request body
 * rather than in the URI.
 */
package com.selvovo.connector.intland.codebeamer.search.v3;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3ItemQueryRequest;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3ItemSearchResponse;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerPageCalculator;

public class CodeBeamerV3ItemSearchPostPaginationHandler {
	
	private final RestClient client;
	private final CodeBeamerV3ItemQueryRequest request;
	private final CodeBeamerPageCalculator pageCalculator;
	
	public CodeBeamerV3ItemSearchPostPaginationHandler(RestClient client, CodeBeamerV3ItemQueryRequest request) {
		this.client = client;
		this.request = request;
		this.pageCalculator = new CodeBeamerPageCalculator();
	}
	
	/**
	 * Posts the first page, then repeats while CodeBeamerPageCalculator reports more pages,
	 * handing each response to the visitor in order.
	 */
	public void doPostPaged(String path, CodeBeamerV3ItemSearchResponseVisitor pageVisitor) {
		CodeBeamerV3ItemSearchResponse response = client.doPost(path,
				CodeBeamerV3ItemSearchResponse.class, request);
		pageVisitor.acceptResponse(response);
		while (hasMorePages(response)) {
			// Changes the shared request in place, so after a response for page 1 the next post
			// asks for page 2. The caller's request object ends up holding the last page
			// requested.
			request.setPaging(response.getPage() + 1);
			response = client.doPost(path, CodeBeamerV3ItemSearchResponse.class, request);
			pageVisitor.acceptResponse(response);
		}
		
	}

	private boolean hasMorePages(CodeBeamerV3ItemSearchResponse response) {
		return pageCalculator.hasMorePages(response);
	}
}
