/*
 * Collects the IDs of the users who have access to the resource pools named in the repository's
 * RESOURCE_POOL_IDS attribute. getUsersFromResourcePools splits that comma-separated attribute and
 * fetches all of those pools in one ResourceService SOAP call. It then walks each pool's access
 * list and adds every user's ID to a set, so a user who appears in several pools is counted once.
 * A null or blank attribute returns an empty set without any SOAP call.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.hp.ppm.model.HpPpmAccess;
import com.selvovo.connector.hp.ppm.model.HpPpmResourcePool;
import com.selvovo.connector.hp.ppm.model.soap.GetResourcePoolsRequest;
import com.selvovo.connector.hp.ppm.model.soap.GetResourcePoolsResponse;
import com.selvovo.connector.hp.ppm.schema.HpPpmRepositorySchema;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HpPpmResourcePoolRetriever {

	private final SoapClient soapClient;
	private final ArtifactRepository repository;
	
	public HpPpmResourcePoolRetriever(SoapClient soapClient, ArtifactRepository repository) {
		this.soapClient = soapClient;
		this.repository = repository;
	}
	
	/**
     * Retrieve all users associated with resource pools (specified in the {@link HpPpmRepositorySchema#RESOURCE_POOL_IDS}) 
     * attribute of the repository using Soap calls.
     * 
     */
    public Set<Long> getUsersFromResourcePools() {
    	
    	String resourcePoolString = repository.getAttribute(HpPpmRepositorySchema.RESOURCE_POOL_IDS);
		Set<Long> resourceIds = new HashSet<Long>();
						
		// Null, empty and whitespace-only values all skip the call; for example, "  " trims to an
		// empty string.
		if ((resourcePoolString != null) && !resourcePoolString.trim().isEmpty()) {						
			// The list of resource pool ids in the repository is comma-separated.
			List<String> resourcePoolIds = Arrays.asList(resourcePoolString.trim().split("\\s*,\\s*"));
			
			// Ids are passed with surrounding whitespace removed, so "1, 2" sends "2".
			GetResourcePoolsRequest payload = new GetResourcePoolsRequest(resourcePoolIds);
			
			GetResourcePoolsResponse response = soapClient.doCall("ResourceService", GetResourcePoolsResponse.class, payload); 
			 
									
			List<HpPpmResourcePool> resourcePools = response.getResourcePools();
			// A response without a pool list is treated as having no users rather than as an
			// error.
			if (resourcePools != null) {
				for (HpPpmResourcePool resourcePool : resourcePools) {
					addResourcePoolIdsToList(resourcePool, resourceIds);	
				}
			}
		}

    	// The result is never null; when nothing matched, the caller gets an empty set.
    	return resourceIds;
    }	
    	
    /**
     * Adds one ID per access entry; a pool whose access list is null adds nothing, and the HashSet
     * drops repeated IDs.
     */
    private void addResourcePoolIdsToList(HpPpmResourcePool resourcePool, Set<Long> resourceIds) {		
		List<HpPpmAccess> accessList = resourcePool.getAccessList();
		
		if (accessList != null) {
			for (HpPpmAccess userAccess : accessList) {
				resourceIds.add(userAccess.getUser().getUserId());
			}
		}		
	}	
}
