/*
 * Looks up a SharePoint site user for a person handle and converts it into a Person. The site-user
 * URL is filtered on the PERSON_ID identity, with the handle's id as the value. An empty result
 * raises PersonNotFoundException; otherwise the first result is passed with a new person builder
 * to SharePointPersonConversion.
 */
package com.selvovo.connector.microsoft.sharepoint.crud;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.convert.values.SharePointPersonConversion;
import com.selvovo.connector.microsoft.sharepoint.model.CollectionResponse;
import com.selvovo.connector.microsoft.sharepoint.model.OData;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldTemplates;

import java.util.List;

import javax.inject.Inject;

public class SharePointRetrievePersonOperation extends RetrievePersonOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected Person retrievePerson(PersonHandle personHandle) {
        List<OData> results = getPersons(personHandle);
        if (results.isEmpty()) {
            throw new PersonNotFoundException(
                    personHandle.getAttributeChecked(SharePointFieldTemplates.PERSON_ID) + " is not a valid user ID.");
        }
        SharePointPersonConversion personConversion = new SharePointPersonConversion();
        // Only the first match is converted, and any further users the filter returns are ignored.
        return personConversion.convert(conversions, newPersonBuilder(), results.get(0));
    }

    private List<OData> getPersons(PersonHandle personHandle) {
        String url = new SharePointUrlBuilder()
                .filter(SharePointFieldTemplates.PERSON_ID.getIdentity(),
                        personHandle.getAttributeChecked(SharePointFieldTemplates.PERSON_ID).toString())
                .toSiteUserUrl();
        return client.doGet(url, CollectionResponse.class).getData();
    }

}
