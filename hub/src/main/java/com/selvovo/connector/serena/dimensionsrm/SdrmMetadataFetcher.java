/*
 * Queries the repository's system info over SOAP without letting an exception reach the caller:
 * any exception is logged as a warning and a fresh SystemInfo is returned instead. An instance is
 * created per use with the injected SoapClient, and the repository is passed as both repository
 * arguments of the SOAP operation.
 */
package com.selvovo.connector.serena.dimensionsrm;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QuerySystemInfoRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QuerySystemInfoResponse;
import com.selvovo.connector.serena.dimensionsrm.model.soap.SystemInfo;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdrmMetadataFetcher {

    private static final Logger LOGGER = LoggerFactory.getLogger(SdrmMetadataFetcher.class);

    private final SoapClient client;
    private final ArtifactRepository repository;

    SdrmMetadataFetcher(SoapClient client, ArtifactRepository repository) {
        this.client = client;
        this.repository = repository;
    }

    SystemInfo tryFetchSystemInfo() {
        // Starts with a fresh SystemInfo so the result is non-null when the request throws or the
        // response holds no system info.
        SystemInfo systemInfo = new SystemInfo();
        try {
            QuerySystemInfoResponse response = new SdrmSoapOperation().execute(client, repository, repository,
                    new QuerySystemInfoRequest(), QuerySystemInfoResponse.class);
            SystemInfo responseInfo = response.getSystemInfo();
            // A null system info in the response keeps the fresh default.
            if (responseInfo != null) {
                systemInfo = responseInfo;
            }
        } catch (Exception e) {
            LOGGER.warn("Metadata retrieval failed.", e);
        }

        return systemInfo;
    }
}
