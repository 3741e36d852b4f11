package com.selvovo.connector.serena.dimensionsrm.soap;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryProjectsRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryProjectsResponse;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmRepositorySchema;

public class SdrmAuthenticator {
	/**
	 * Authenticates against Serena DimensionsRM by making a QueryProjects call 
	 * with the repository credentials.  The Login call is handled by the {@link SdrmSessionRetriever} 
	 * via the {@link SdrmSoapOperation} while the QueryProjects call is handled here.
	 */
	public void authenticate(SoapClient soapClient, ArtifactRepository repository) {
		// The credentials are sent inside the QueryProjects request itself, so this call needs no
		// server session and never touches the shared session cache.
		QueryProjectsRequest projectRequest = new QueryProjectsRequest(
				getValue(repository, SdrmRepositorySchema.USERNAME), 
				getValue(repository, SdrmRepositorySchema.PASSWORD),
				getValue(repository, SdrmRepositorySchema.DATABASE));
		
		// Any fault is turned into an exception by the response processor; a QueryProjects fault
		// becomes an authentication failure.
		new SdrmSoapOperation().executeUnauthenticatedRequest(soapClient, projectRequest, QueryProjectsResponse.class);
	}
	
	private String getValue(ArtifactRepository repository, Field<String> field) {
        // Checked lookup: a missing username, password or database fails here, before any request
        // is sent.
        return repository.getAttributeChecked(field);
    }
}
