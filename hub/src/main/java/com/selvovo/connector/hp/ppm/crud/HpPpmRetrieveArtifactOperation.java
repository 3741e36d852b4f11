/*
 * Retrieves a single PPM artifact and chooses the retriever from the handle's TYPE attribute. A
 * type equal to TASK_TYPE goes to HpPpmTaskRetriever, and every other type goes to
 * HpPpmRequestRetriever. Before that, a working copy is made whose schema scope carries the
 * handle's PROJECT and TYPE, so whichever retriever runs fills a copy scoped to that project and
 * type. The injected clients, repository, service, field profile and conversions are handed to a
 * new retriever on every call; the request retriever does not get the SOAP client or the service.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import javax.inject.Inject;

/**
 * Intermediate SPI class for retrieving a single artifact from the PPM server.
 * 
 * This operation is in charge of routing retrieval between task and demand
 * requests based on the 'type' attribute.
 */
public class HpPpmRetrieveArtifactOperation extends RetrieveArtifactOperation {
    @Inject
    private SoapClient soapClient;
    
    @Inject
    private RestClient restClient;

    @Inject
    private ArtifactRepository repository;
    
    @Inject
    private ArtifactService service;

    @Inject
    private ArtifactFieldProfile profile;

    @Inject
    private Conversions conversions;

    @Override
    @Blocking
    protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
        ValueWithLabel type = handle.getAttributeChecked(HpPpmFields.TYPE);
        ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(newArtifactSchemaScope(handle));
        // The check is plain equality with TASK_TYPE, so any type that is not equal, whatever its
        // value, takes the request path below.
        if (type.equals(HpPpmTypeOptionsOperation.TASK_TYPE)) {
            return new HpPpmTaskRetriever(soapClient, restClient, repository, service, profile, conversions).retrieve(handle, workingCopy);
        }
        return new HpPpmRequestRetriever(restClient, repository, profile, conversions).retrieve(handle, workingCopy);
    }

    /**
     * Both attributes are read with checked lookups, so the handle must carry PROJECT as well as
     * TYPE; TYPE is read here and also in retrieveArtifact.
     */
    private ArtifactSchemaScope newArtifactSchemaScope(ArtifactHandle handle) {

        // scope the schema to the project and type of the handle
        ArtifactSchemaScope emptyScope = newArtifactSchemaScope();

        ValueWithLabel lookupProject = handle.getAttributeChecked(HpPpmFields.PROJECT);
        emptyScope.setAttribute(HpPpmFields.PROJECT, lookupProject);

        ValueWithLabel lookupType = handle.getAttributeChecked(HpPpmFields.TYPE);
        emptyScope.setAttribute(HpPpmFields.TYPE, lookupType);

        return emptyScope;
    }

}
