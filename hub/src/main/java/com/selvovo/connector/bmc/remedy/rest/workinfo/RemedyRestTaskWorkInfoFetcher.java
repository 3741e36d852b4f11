/*
 * The task counterpart of the standard fetcher. Every entry is wrapped as a task work info with no
 * service-request lookup, and attachment ids are read from "Work Info ID" instead of "Work Log
 * ID".
 */
package com.selvovo.connector.bmc.remedy.rest.workinfo;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestTaskWorkInfo;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestWorkInfo;

public class RemedyRestTaskWorkInfoFetcher extends RemedyRestWorkInfoFetcher {

	public RemedyRestTaskWorkInfoFetcher(RestClient client, ArtifactWorkingCopy workingCopy) {
		super(client, workingCopy);
	}

	@Override
	protected RemedyRestWorkInfo createWorkInfoWrapper(RemedyRestEntry entry) {
		return new RemedyRestTaskWorkInfo(entry);
	}

	@Override
	protected String getFieldNameForAttachmentId() {
		return "Work Info ID";
	}

}
