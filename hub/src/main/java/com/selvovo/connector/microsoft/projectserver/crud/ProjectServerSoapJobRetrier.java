/*
 * Retries a Project Server queue job by sending its id to the QueueSystem SOAP service's RetryJob
 * action, overriding retryJob of ProjectServerJobRetrier.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.microsoft.projectserver.model.rest.QueueJob;
import com.selvovo.connector.microsoft.projectserver.model.soap.RetryJobRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.RetryJobResponse;
import com.selvovo.connector.microsoft.projectserver.soap.ProjectServerSoapService;

class ProjectServerSoapJobRetrier extends ProjectServerJobRetrier {

    private final SoapClient soapClient;

    public ProjectServerSoapJobRetrier(SoapClient soapClient) {
        this.soapClient = soapClient;
    }

    @Override
    public void retryJob(QueueJob job) {
        // Only the job's id goes into the request; no other field of the QueueJob is used.
        RetryJobRequest request = new RetryJobRequest(job.getId());

        // The reply is parsed as RetryJobResponse and discarded; this method returns nothing about
        // the outcome.
        soapClient.createCall(ProjectServerSoapService.QueueSystem.getPath())
                .soapAction("http://schemas.microsoft.com/office/project/server/webservices/QueueSystem/RetryJob")
                .execute(RetryJobResponse.class, request);
    }

}
