/*
 * Deletes a record through the table API. Unless the type id is problem, it first removes the
 * journal entries whose element_id equals the record's sys id. Those entries are found with one
 * query and deleted one request each, then the record itself is deleted from the table named by
 * its type id.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.JournalEntry;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

/**
 * Deletes a ServiceDesk artifact, along with its comments unless the artifact is a problem.
 *
 */
public class ServiceDeskDeleteArtifactOperation extends DeleteArtifactOperation {

    @Inject
    private RestClient client;

    @Blocking
    @Override
    protected void deleteArtifact(final ArtifactHandle handle) {
        ValueWithLabel type = handle.getAttribute(ArtifactFields.TYPE);
        // Problems skip comment deletion, and every other type has its comments deleted first. An
        // untyped handle fails before any request, since the delete needs the type. The artifact
        // itself is deleted last in both branches.
        if (type == null || !Objects.equals(type.getId(), "problem")) {
            // Its return value is discarded, so the call serves only as the type check before any
            // comment is queried.
            handle.getAttributeChecked(ServiceDeskFields.TYPE);
            deleteCommentsForArtifact(handle);
            deleteArtifactInternal(handle);
        } else {
            deleteArtifactInternal(handle);
        }
    }

    private void deleteCommentsForArtifact(final ArtifactHandle handle) {
         // COMMENT_QUERY fills its {0} with the sys id, e.g. "abc" gives "element_id=abc".
         String query = MessageFormat.format(COMMENT_QUERY, handle.getAttributeChecked(ServiceDeskFields.SYS_ID));
        List<JournalEntry> comments = new ServiceDeskQueryOperation<>(client, query , new JournalEntry()).doGet();
        deleteComments(comments);
    }

    @VisibleForTesting
    void deleteComments(List<JournalEntry> comments) {
        for (JournalEntry comment : comments) {
            final String sysId = comment.getSysId();
            // Entries with a null or empty sys id are skipped and send no request.
            if (!Strings.isNullOrEmpty(sysId)) {
                // Each entry is deleted from its own table name, not the artifact's table.
                final String url = new ServiceDeskTableApiUrlBuilder().table(comment.getTableName()).item(Preconditions.checkNotNull(sysId)).toItemUrl();
                // Deletes are sent one at a time, so if one throws, the remaining entries and the
                // artifact delete are not attempted.
                client.createDelete(url).execute(Void.class);
            }
        }
    }

    private void deleteArtifactInternal(final ArtifactHandle handle) {
        String id = handle.getAttributeChecked(ServiceDeskFields.SYS_ID);
        // The type id doubles as the table name in the delete URL.
        String type = handle.getAttributeChecked(ServiceDeskFields.TYPE).getId();
        String url = new ServiceDeskTableApiUrlBuilder().table(type).item(id).toItemUrl();
        client.createDelete(url).execute(Void.class);
    }

    /**
     * MessageFormat pattern whose {0} is replaced by the artifact's sys id.
     */
    protected static final String COMMENT_QUERY = "element_id={0}";
}
