/*
 * Supplies ProjectServerAbstractDates with the project's real start date, fetched from the Project
 * SOAP service, as the lower date bound. The time zone comes from the repository's TIMEZONE
 * attribute. The upper bound uses the inherited retrieveMaxValue, since it is not overridden here.
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.projectserver.ProjectServerRepositorySchema;
import com.selvovo.connector.microsoft.projectserver.model.soap.ProjectEntityType;
import com.selvovo.connector.microsoft.projectserver.model.soap.ProjectServerSoapProject;
import com.selvovo.connector.microsoft.projectserver.model.soap.ReadProjectEntitiesRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.ReadProjectEntitiesResponse;
import com.selvovo.connector.microsoft.projectserver.soap.ProjectServerSoapService;

import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Derives date bounds from the project start date using SOAP services.
 * 
 */
public class ProjectServerSoapDates extends ProjectServerAbstractDates {

    private final SoapClient client;
    private final ArtifactSchemaScope scope;

    public ProjectServerSoapDates(SoapClient soapClient, ArtifactSchemaScope scope, ArtifactRepository repository) {
        // The attribute's getId() is used as a Java zone ID, and TimeZone.getTimeZone falls back
        // to GMT for an ID it does not recognise.
        super(TimeZone.getTimeZone(repository
                .getAttributeChecked(ProjectServerRepositorySchema.TIMEZONE).getId()));
        this.client = soapClient;
        this.scope = scope;
    }

    @Override
    protected Date retrieveProjectStartDate(UUID projectUid) {
        return readProject(projectUid).getStartDate();
    }

    @Override
    protected ArtifactSchemaScope scope() {
        return scope;
    }

    private ProjectServerSoapProject readProject(UUID projectUid) {
        // Asks only for the Project entity of the given UID, sending the ReadProjectEntities SOAP
        // action, and unwraps the response body.
        ReadProjectEntitiesResponse response = client.createCall(ProjectServerSoapService.Project.getPath())
                .soapAction("http://schemas.microsoft.com/office/project/server/webservices/Project/ReadProjectEntities")
                .execute(ReadProjectEntitiesResponse.class,
                        new ReadProjectEntitiesRequest(projectUid, ProjectEntityType.Project))
                .getBody();
        return response.getProject();
    }

}
