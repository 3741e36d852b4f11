/*
 * Resolves a comment author's display name by converting the AUTHOR value to a string id and
 * looking that person up over REST.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.hp.ppm.crud.HpPpmPersonsRetriever;
import com.selvovo.connector.hp.ppm.schema.HpPpmCommentCreationSchema;

public class HpPpmCommentPersonRetriever {

    protected String getAuthor(RestClient restClient, ToModelValueConversion forEntity) {
        String id = forEntity.convertValueOf(HpPpmCommentCreationSchema.AUTHOR).to(String.class);
        if (id != null) {
            return new HpPpmPersonsRetriever(restClient).retrievePerson(id).getDisplayName();
        }
        // A comment without an author id skips the REST lookup and falls back to a fixed
        // placeholder name.
        return "Unknown User";
    }
}
