/*
 * Person search limited to the resource code given at construction.
 */
package com.selvovo.connector.planview.search;

import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryCondition;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;

public class PlanviewPersonSearchByCode extends PlanviewAbstractPersonSearch {
	
	private final String code;
	
	public PlanviewPersonSearchByCode(SoapClient client, String code) {
		super(client);
		this.code = code;
	}

	@Override
	PlanviewSqlQueryCondition buildConditionsAppendix() {
		// The code is passed as a string value, not a column, and is compared for equality with
		// r.resource_code.
		return PlanviewSqlQueries.eq(RESOURCE_CODE, PlanviewSqlQueryFunctions.string(code));
	}

}
