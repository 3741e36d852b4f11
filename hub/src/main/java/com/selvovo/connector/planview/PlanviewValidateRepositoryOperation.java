/*
 * Checks that the repository can be queried by reading the primary planning level option from
 * global_options through the SOAP client.
 */
package com.selvovo.connector.planview;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;

import javax.inject.Inject;

public class PlanviewValidateRepositoryOperation extends ValidateRepositoryOperation {

    @Inject
    private SoapClient client;

    @Override
    protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
        performPrimaryPlanningLevelQuery();
    }

    private void performPrimaryPlanningLevelQuery() {
        int primaryProjectLevelId = 1;
        // The result is discarded and validationStatus is not touched, so the check depends only
        // on the query call completing; an exception thrown by it ends the validation.
        PlanviewSqlQueries.select("option_value").from(PlanviewSqlQueries.table("global_options"))
                .where(PlanviewSqlQueries.eq("option_id", PlanviewSqlQueryFunctions.number(primaryProjectLevelId)))
               .process(new PlanviewSoapQueryProcessor(client));
    }

}
