/*
 * Lists every Zendesk user for the all search type when its ZendeskIsUserArtifact condition
 * applies. Pages of /users.json are fetched through the REST client with the Zendesk pagination
 * strategy. Each user on each page becomes a partial artifact carrying type, revision, formatted
 * ID, name and ID, which is handed to the search visitor as its page is processed. The search
 * definition is not read.
 */
package com.selvovo.connector.zendesk.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.zendesk.condition.ZendeskIsUserArtifact;
import com.selvovo.connector.zendesk.model.ZendeskUser;
import com.selvovo.connector.zendesk.model.ZendeskUserSearchResult;
import com.selvovo.connector.zendesk.options.ZendeskType;
import com.selvovo.connector.zendesk.rest.ZendeskPaginationStrategy;
import com.selvovo.connector.zendesk.schema.ZendeskFieldTemplates;
import com.selvovo.connector.zendesk.schema.ZendeskFields;
import com.selvovo.connector.zendesk.schema.ZendeskUserFields;

import javax.inject.Inject;

/**
 * This class performs a search against all Zendesk users.
 */
@ConditionalOperation(ZendeskIsUserArtifact.class)
public class ZendeskSearchAllUserArtifactOperation extends SearchArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {

        PageVisitor<ZendeskUserSearchResult> pageVisitor = new PageVisitor<ZendeskUserSearchResult>() {
            @Override
            public void acceptResponse(ZendeskUserSearchResult response) {
                for (ZendeskUser user : response.getUsers()) {
                    // Declares the Zendesk revision, user name and formatted ID fields.
                    PartialArtifactBuilder builder = partialArtifactBuilder(ZendeskFields.REVISION,
                            ZendeskUserFields.NAME, ZendeskFields.FORMATTED_ID);
                    ToEntityValueConversion conversion = conversions.forEntity(builder);
                    // The type is fixed to User.
                    conversion.convert(ZendeskType.User).applyTo(ArtifactFields.TYPE);
                    // Unlike the organization search, values are applied through the standard
                    // ArtifactFields and ZendeskFieldTemplates fields rather than the fields
                    // passed to the builder.
                    conversion.convert(user.getUpdated()).applyTo(ArtifactFields.REVISION);
                    // The user id serves as the formatted ID and, two lines below, as the ID.
                    conversion.convert(user.getId()).applyTo(ArtifactFields.FORMATTED_ID);
                    // The user's name is written to the standard summary field.
                    conversion.convert(user.getName()).applyTo(ArtifactFields.SUMMARY);
                    conversion.convert(user.getId()).applyTo(ZendeskFieldTemplates.ID);

                    visitor.accept(builder);
                }
            }
        };
        // Uses the same pagination strategy as the organization and ticket searches.
        client.doGetPaged("/users.json", ZendeskUserSearchResult.class, new ZendeskPaginationStrategy(), pageVisitor);
    }

}
