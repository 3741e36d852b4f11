/*
 * Cancels a Project Server queue job by sending its id to the QueueSystem SOAP service's
 * CancelJobSimple action, as the JobCanceler implementation.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.microsoft.projectserver.model.soap.CancelJobSimpleRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.CancelJobSimpleResponse;
import com.selvovo.connector.microsoft.projectserver.soap.ProjectServerSoapService;

import java.util.UUID;

public class ProjectServerSoapJobCanceler implements JobCanceler {
    private final SoapClient soapClient;

    public ProjectServerSoapJobCanceler(SoapClient soapClient) {
        this.soapClient = soapClient;
    }

    @Override
    public void cancelJob(UUID jobUid) {
        // Only the job id is sent.
        CancelJobSimpleRequest request = new CancelJobSimpleRequest(jobUid);
        // The reply is parsed as CancelJobSimpleResponse but not read, so the method gives no sign
        // of whether the cancel took effect.
        soapClient.createCall(ProjectServerSoapService.QueueSystem.getPath())
                .soapAction("http://schemas.microsoft.com/office/project/server/webservices/QueueSystem/CancelJobSimple")
                .execute(CancelJobSimpleResponse.class, request);
    }
}
