/*
 * Builds repository metadata whose only content set here is an additional-metadata string
 * describing the remote system. SdrmMetadataFetcher supplies the system info, and each non-null
 * value among client charset, database charset, major version and minor version becomes a labelled
 * part. The parts are joined with a comma and a space.
 */
package com.selvovo.connector.serena.dimensionsrm;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.connector.serena.dimensionsrm.model.soap.SystemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.inject.Inject;

public class SdrmRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

    @Inject
    private SoapClient client;

    @Override
    protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
        return newBuilder().setAdditionalMetadata(buildAdditionalMetadataString(repository)).create();
    }

    private String buildAdditionalMetadataString(ArtifactRepository repository) {
        List<String> metadataParts = new ArrayList<>();
        SdrmMetadataFetcher fetcher = new SdrmMetadataFetcher(client, repository);
        SystemInfo info = fetcher.tryFetchSystemInfo();

        // Values left null are skipped, and with none set the result is an empty string; for
        // example major 12 and minor 3 with no charsets give "Major version: 12, Minor version:
        // 3".
        if (info.getClientCharset() != null) {
            metadataParts.add("Client charset: " + info.getClientCharset());
        }
        if (info.getDatabaseCharset() != null) {
            metadataParts.add("Database charset: " + info.getDatabaseCharset());
        }
        if (info.getMajorVersion() != null) {
            metadataParts.add("Major version: " + info.getMajorVersion());
        }
        if (info.getMinorVersion() != null) {
            metadataParts.add("Minor version: " + info.getMinorVersion());
        }

        return joinMetadataParts(metadataParts);
    }

    private String joinMetadataParts(List<String> metadataParts) {
        // No prefix or suffix is set, so an empty part list joins to "".
        StringJoiner metadataJoiner = new StringJoiner(", ");
        for (String metadataPart : metadataParts) {
            metadataJoiner.add(metadataPart);
        }
        return metadataJoiner.toString();
    }
}
