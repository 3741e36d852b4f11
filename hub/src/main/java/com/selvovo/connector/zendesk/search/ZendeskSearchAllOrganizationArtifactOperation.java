/*
 * Lists every Zendesk organization for the all search type when its ZendeskIsOrganizationArtifact
 * condition applies. It requests /organizations.json page by page through the REST client with the
 * Zendesk pagination strategy. A page visitor turns each organization on each page into a partial
 * artifact and passes it to the search visitor. The search definition itself is not read.
 */
package com.selvovo.connector.zendesk.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.zendesk.condition.ZendeskIsOrganizationArtifact;
import com.selvovo.connector.zendesk.model.ZendeskOrganization;
import com.selvovo.connector.zendesk.model.ZendeskOrganizationSearchResult;
import com.selvovo.connector.zendesk.options.ZendeskType;
import com.selvovo.connector.zendesk.rest.ZendeskPaginationStrategy;
import com.selvovo.connector.zendesk.schema.ZendeskFields;
import com.selvovo.connector.zendesk.schema.ZendeskOrganizationFields;

import javax.inject.Inject;

/**
 * This class performs search against all organizations.
 */
@ConditionalOperation(ZendeskIsOrganizationArtifact.class)
public class ZendeskSearchAllOrganizationArtifactOperation extends SearchArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {

        // Each page handled here sends its organizations to the search visitor before the next
        // page is processed, so results stream rather than arriving all at once.
        PageVisitor<ZendeskOrganizationSearchResult> pageVisitor = new PageVisitor<ZendeskOrganizationSearchResult>() {
            @Override
            public void acceptResponse(ZendeskOrganizationSearchResult response) {
                for (ZendeskOrganization organization : response.getOrganizations()) {
                    Field<Revision> revisionField = ZendeskFields.REVISION;
                    Field<String> subjectField = ZendeskOrganizationFields.NAME;
                    Field<String> formattedIdField = ZendeskFields.FORMATTED_ID;
                    // The builder declares revision, name and formatted ID as its fields, with the
                    // organization name serving as the subject.
                    PartialArtifactBuilder builder = partialArtifactBuilder(revisionField, subjectField,
                            formattedIdField);
                    ToEntityValueConversion conversion = conversions.forEntity(builder);
                    // The type is fixed to Organization regardless of the search definition.
                    conversion.convert(ZendeskType.Organization).applyTo(ArtifactFields.TYPE);
                    // The organization's update time becomes the revision.
                    conversion.convert(organization.getUpdated()).applyTo(revisionField);
                    // The numeric id is used both as the formatted ID and, below, as the Zendesk
                    // ID attribute.
                    conversion.convert(organization.getId()).applyTo(formattedIdField);
                    // as(String.class) asks for a string conversion before the value is applied to
                    // the name field.
                    conversion.convert(organization.getName()).as(String.class).applyTo(subjectField);
                    conversion.convert(organization.getId()).applyTo(ZendeskFields.ID);

                    visitor.accept(builder);
                }
            }
        };
        // The path is relative, and following pages are located by ZendeskPaginationStrategy.
        client.doGetPaged("/organizations.json", ZendeskOrganizationSearchResult.class,
                new ZendeskPaginationStrategy(), pageVisitor);
    }

}
