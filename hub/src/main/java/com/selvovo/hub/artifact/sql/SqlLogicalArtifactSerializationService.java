/*
 * Specializes the generic SerializationService for LogicalArtifact by handing the base class the
 * string compression service and the LogicalArtifactSerializer delegate, and it adds no methods of
 * its own.
 */
package com.selvovo.hub.artifact.sql;

import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.serialization.LogicalArtifactSerializer;
import com.selvovo.hub.sql.serialization.SerializationService;
import com.selvovo.hub.sql.serialization.StringCompressionService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlLogicalArtifactSerializationService extends SerializationService<LogicalArtifact> {

    /**
     * Both dependencies are injected and passed unchanged to the base constructor.
     */
    @Inject
    public SqlLogicalArtifactSerializationService(StringCompressionService compressionService,
            LogicalArtifactSerializer delegate) {
        super(compressionService, delegate);
    }

}
