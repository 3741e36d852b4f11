/*
 * Finds objects of a class modified since a chosen point in time: the class label, the shared
 * return attributes and a timestamp derived from the since option go into the request. Unlike the
 * other searches, a reply with no result list is read as no matches.
 */
package com.selvovo.connector.serena.dimensionsrm.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementList;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;
import com.selvovo.connector.serena.dimensionsrm.model.StringList;
import com.selvovo.connector.serena.dimensionsrm.model.soap.FindModifiedObjectsRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.FindModifiedObjectsResponse;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.Collections;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

public class SdrmRecentSearchArtifactOperation extends
        SdrmAbstractSearchArtifactOperation<FindModifiedObjectsRequest, FindModifiedObjectsResponse> {

    public SdrmRecentSearchArtifactOperation() {
        super(FindModifiedObjectsResponse.class);
    }

    @Override
    @SuppressWarnings("null")
    protected FindModifiedObjectsRequest createRequest(SearchDefinition searchDefinition) {
        StringList attrList = createReturnAttributes();
        String className = searchDefinition.getAttributeChecked(SdrmFields.CLASS).getLabel();
        ValueWithLabel sinceOption = searchDefinition.getAttributeChecked(SdrmRecentSearchDefinition.SINCE);
        // The timestamp is computed from the current time when the request is built, so the same
        // option gives a later cut-off on each run.
        XMLGregorianCalendar timestamp = SdrmRecentSearchSinceListOptionsOperation.getSinceDate(sinceOption);
        return new FindModifiedObjectsRequest(attrList, className, timestamp);
    }

    @SuppressWarnings("null")
    @Override
    protected List<RequirementOut> getRequirements(FindModifiedObjectsResponse response) {
        RequirementList results = response.getResults();
        // A reply without results, as when nothing was modified in the span, yields an empty list
        // so processResults simply accepts nothing.
        return results == null ? Collections.<RequirementOut> emptyList() : results.getItems();
    }
}
