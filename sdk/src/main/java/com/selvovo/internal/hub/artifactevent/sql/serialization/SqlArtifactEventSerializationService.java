package com.selvovo.internal.hub.artifactevent.sql.serialization;

import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.sql.serialization.SerializationService;
import com.selvovo.hub.sql.serialization.StringCompressionService;
import com.selvovo.services.artifact.serialization.ArtifactEventSerializer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Stored artifact event text is the {@link ArtifactEventSerializer} form, compressed.
 */
@Component
public class SqlArtifactEventSerializationService extends SerializationService<ArtifactEvent> {

	@Inject
	public SqlArtifactEventSerializationService(StringCompressionService compressionService,
			ArtifactEventSerializer delegate) {
		// Stored text was written in this form, so swapping the delegate changes how existing rows
		// read back.
		super(compressionService, delegate);
	}
}
