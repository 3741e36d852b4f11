/*
 * Fetches every workflow state with one "states" command sent over SOAP, and wraps the result in
 * IntegrityStates for position-ordered lookups.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;

import java.util.List;

/**
 * Retrieves all states.
 */
public class IntegrityStatesRetriever {
    private final ArtifactRepository repository;
    private final SoapClient soapClient;

    public IntegrityStatesRetriever(ArtifactRepository repository, SoapClient soapClient) {
        this.repository = repository;
        this.soapClient = soapClient;
    }

    /**
     * Each call makes a fresh remote request with no caching; the returned work items go straight
     * to IntegrityStates, which drops nulls and sorts them.
     */
    public IntegrityStates retrieveStates() {
        IntegrityCommandRequest request = buildRequest();

        List<IntegrityWorkItem> states = soapClient
                .doCall("/2009/Generic/", IntegrityWorkItemsResponse.class, request)
                .getWorkItems();

        return new IntegrityStates(states);
    }

    private IntegrityCommandRequest buildRequest() {
        return IntegrityCommandBuilder.newIntegrityCommandBuilder(repository, "states")
                .withStateFields()
                .create();
    }
}
