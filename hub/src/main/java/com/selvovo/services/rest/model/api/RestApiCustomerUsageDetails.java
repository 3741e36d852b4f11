/*
 * Immutable value holding one row of customer usage: an integration, a collection project,
 * repository and model field names, a count, and the month it applies to. Every value comes
 * through the constructor unchecked, so any of the strings may be null, and the getters return
 * them unchanged.
 */
package com.selvovo.services.rest.model.api;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "CustomerUsageDetails", description = "Provides information about where/when the user was used in and the monthly count usage.")
public class RestApiCustomerUsageDetails {
    @Schema(description = "The integration name.")
    private final String integration;

    @Schema(description = "The collection project name.")
    private final String collectionProject;

    @Schema(description = "The repository fields name.")
    private final String repositoryFields;

    @Schema(description = "The model fields name.")
    private final String modelFields;

    /**
     * This is a plain int with no check, so zero or negative counts pass through as given.
     */
    @Schema(description = "The monthly count usage.")
    private final int count;

    /**
     * The month is kept as a string, and the constructor does not check its format.
     */
    @Schema(description = "The usage month.")
    private final String month;

    public String getIntegration() {
        return integration;
    }

    public String getCollectionProject() {
        return collectionProject;
    }

    public String getRepositoryFields() {
        return repositoryFields;
    }

    public String getModelFields() {
        return modelFields;
    }

    public int getCount() {
        return count;
    }

    public String getMonth() {
        return month;
    }

    public RestApiCustomerUsageDetails(String integration, String collectionProject, String repositoryFields,
            String modelFields, int count, String month) {
        super();
        this.integration = integration;
        this.collectionProject = collectionProject;
        this.repositoryFields = repositoryFields;
        this.modelFields = modelFields;
        this.count = count;
        this.month = month;
    }
}
