/*
 * Fetches the comments of one Targetprocess assignable for the shared attachments-and-comments
 * base class to convert. retrieveComments builds a one-use instance. Its retrieveAndConvert takes
 * the path from getRetrieveUrl and the raw items from retrieveResults.
 */
package com.selvovo.connector.taucraft.targetprocess.crud.comments;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.taucraft.targetprocess.crud.TargetprocessAttachmentsAndCommentsRetriever;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessCommentItems;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessPaginationStrategy;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessArtifactCommentsRetriever extends TargetprocessAttachmentsAndCommentsRetriever<Comment> {
    /**
     * Private, so instances are made only through retrieveComments, with COMMENTS as the field
     * handed to the base class.
     */
    private TargetprocessArtifactCommentsRetriever(ArtifactHandle handle, RestClient client,
            ToEntityValueConversion conversion) {
        super(handle, client, conversion, ArtifactFields.COMMENTS);
    }

    public static List<Comment> retrieveComments(ArtifactHandle handle, RestClient client,
            ToEntityValueConversion conversion) {
        return new TargetprocessArtifactCommentsRetriever(handle, client, conversion).retrieveAndConvert();
    }

    @Override
    protected String getRetrieveUrl(Long id) {
        // Unlike the attachments query there is no include list, so comments come back with the
        // server's default properties. For id 42 the path starts /Assignables/42/ followed by the
        // template label, and orderby=Id keeps page order stable.
        return UriUtil.replaceUriVariables("/Assignables/{number}/{attributeType}?orderby=Id", id,
                template.getLabel());
    }

    @Override
    protected @Nullable List<?> retrieveResults(String url) {
        return client.doGetPaged(url, TargetprocessCommentItems.class, new TargetprocessPaginationStrategy(),
                TargetprocessCommentItems::getItems);
    }
    
 
}
