/*
 * Wraps standard work info entries read over REST, choosing a wrapper per entry. An entry counts
 * as coming from a service request when its AttachmentSourceFormName is SRM:WorkInfo and it has an
 * AttachmentSourceGUID. For such an entry, the SRM:WorkInfo record whose InstanceId equals that
 * GUID is fetched and paired with the entry. If that lookup finds nothing, the plain standard
 * wrapper is used, as it is for every other entry. Attachment ids come from "Work Log ID".
 */
package com.selvovo.connector.bmc.remedy.rest.workinfo;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestServiceRequestWorkInfo;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestStandardWorkInfo;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestWorkInfo;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestStandardWorkInfoFetcher extends RemedyRestWorkInfoFetcher {

	private static final String SERVICE_REQUEST_WORK_INFO_FORM = "SRM:WorkInfo";

	public RemedyRestStandardWorkInfoFetcher(RestClient client, ArtifactWorkingCopy workingCopy) {
		super(client, workingCopy);
	}

	@Override
	protected RemedyRestWorkInfo createWorkInfoWrapper(RemedyRestEntry entry) {
		if (isWorkInfoFromServiceRequest(entry)) {
			return createServiceRequestWorkInfoWrapper(entry);
		}
		return new RemedyRestStandardWorkInfo(entry);
	}

	private boolean isWorkInfoFromServiceRequest(RemedyRestEntry entry) {
		// Calling equals on the constant keeps a missing form name from throwing, and both
		// conditions must hold.
		return SERVICE_REQUEST_WORK_INFO_FORM.equals(entry.getAttributeAsString("AttachmentSourceFormName")) && entry.getAttributeAsString("AttachmentSourceGUID") != null;
	}

	private RemedyRestWorkInfo createServiceRequestWorkInfoWrapper(RemedyRestEntry entry) {
		final RemedyRestEntry originalEntry = fetchOriginalWorkInfo(entry);
		// A null result falls back to the plain wrapper instead of failing.
		if (originalEntry != null) {
			return new RemedyRestServiceRequestWorkInfo(entry, originalEntry);
		}
		return new RemedyRestStandardWorkInfo(entry);
	}

	// looks up the service request work info the entry was copied from
	@Nullable
	private RemedyRestEntry fetchOriginalWorkInfo(RemedyRestEntry entry) {
		// %22 is a URL-encoded double quote, so the query reads 'InstanceId'="<source GUID>".
		final String url = UriUtil.replaceUriVariables("/{form}?q='InstanceId'=%22{id}%22", SERVICE_REQUEST_WORK_INFO_FORM, entry.getAttributeAsString("AttachmentSourceGUID"));
		// Makes one GET per service-request entry; getSingleEntry may give null, which the caller
		// handles.
		return client().doGet(url, RemedyRestResponse.class).getSingleEntry();
	}

	@Override
	protected String getFieldNameForAttachmentId() {
		return "Work Log ID";
	}

}
