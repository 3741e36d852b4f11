package com.selvovo.connector.sparxsystems.procloudserver.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue.ProCloudServerTaggedValue;
import com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue.ProCloudServerTaggedValueMember;
import com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue.ProCloudServerTaggedValueMembersWrapper;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Class that encapsulates access to a REST end point for getting the tags (TaggedValues) of a ProCloudServer resource.
 * Current implementation uses the "/am/taggedvalues/" endpoint.
 */
public class ProCloudServerTagRetriever {

	/**
	 * Each call makes one GET request to the server. Instances hold no cache.
	 */
	private final RestClient restClient;

	public ProCloudServerTagRetriever(RestClient restClient) {
		this.restClient = restClient;
	}

	public List<ProCloudServerTaggedValue> retrieveTags(String resourceGuid) {
		return retrieveUsingTaggedValuesEndpoint(resourceGuid);
	}

	/**
	 * The returned list keeps the server's order and may contain several tags with the same title.
	 * Members without a tagged value are left out.
	 */
	private List<ProCloudServerTaggedValue> retrieveUsingTaggedValuesEndpoint(String resourceGuid) {
		ProCloudServerTaggedValueMembersWrapper wrapper = restClient
				.createGet("/am/taggedvalues/{guid}/", resourceGuid)
				.execute(ProCloudServerTaggedValueMembersWrapper.class).getPayload();

		return extractTaggedValuesAsList(wrapper.getTaggedValueMembers());
	}

	private List<ProCloudServerTaggedValue> extractTaggedValuesAsList(
			List<ProCloudServerTaggedValueMember> taggedValueMembers) {
		// An empty member list gives an empty list, not null.
		return taggedValueMembers.stream().map(member -> member.getTaggedValue())
				.filter(taggedValue -> taggedValue != null).collect(Collectors.toList());
	}
}
