package com.selvovo.services.association;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.state.transfer.export.ArtifactAssociationExportModel;

import java.io.IOException;
import java.util.List;

/**
 * Provides capabilities for writing the artifact associations data to an external destination.
 */
public interface ArtifactAssociationWriter {

    /**
     * Write the data using the source writer.
     */
    void writeTo(ArtifactAssociationExportModel exportModel) throws IOException;

    /**
     * Write the artifact repositories using the source writer.
     */
    void writeTo(List<ArtifactRepository> repositories) throws IOException;

    /**
     * Signals that no more data will be written, so what is being written should be wrapped up.
     */
    void finish() throws IOException;

}
