/*
 * Lists the members of one collection: the collection option's id is sent as an integer with the
 * shared return attributes, and the requirements come from the reply's results list.
 */
package com.selvovo.connector.serena.dimensionsrm.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;
import com.selvovo.connector.serena.dimensionsrm.model.StringList;
import com.selvovo.connector.serena.dimensionsrm.model.soap.GetObjectsInCollectionRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.GetObjectsInCollectionResponse;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.List;

public class SdrmCollectionSearchArtifactOperation extends
        SdrmAbstractSearchArtifactOperation<GetObjectsInCollectionRequest, GetObjectsInCollectionResponse> {

    public SdrmCollectionSearchArtifactOperation() {
        super(GetObjectsInCollectionResponse.class);
    }

    @Override
    @SuppressWarnings("null")
    protected GetObjectsInCollectionRequest createRequest(SearchDefinition searchDefinition) {
        // The option id must be a decimal number; an id such as "42" becomes 42, while a
        // non-numeric id throws NumberFormatException before any request is sent.
        int collectionId = Integer.parseInt(searchDefinition
                .getAttributeChecked(SdrmFields.COLLECTION).getId());
        StringList attrList = createReturnAttributes();
        return new GetObjectsInCollectionRequest(collectionId, attrList);
    }

    @Override
    protected List<RequirementOut> getRequirements(GetObjectsInCollectionResponse response) {
        // As with the class search, a reply with no results element is not guarded and fails with
        // a NullPointerException.
        return response.getResults().getItems();
    }

}
