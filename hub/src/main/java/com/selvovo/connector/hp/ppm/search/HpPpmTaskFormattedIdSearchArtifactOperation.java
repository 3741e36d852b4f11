/*
 * Looks up one task by its numeric formatted id over SOAP and hands it, together with the searched
 * project, to the base class's acceptTask. The operation applies only when HpPpmIsTaskType accepts
 * the type. It produces at most one result, and produces none for non-numeric ids or for tasks
 * that are not found.
 */
package com.selvovo.connector.hp.ppm.search;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.condition.HpPpmIsTaskType;
import com.selvovo.connector.hp.ppm.crud.HpPpmReadTasksOperation;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapTask;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.util.Collections;

import javax.inject.Inject;

@ConditionalOperation(HpPpmIsTaskType.class)
public class HpPpmTaskFormattedIdSearchArtifactOperation extends HpPpmAbstractSearchArtifactOperation {
    @Inject
    SoapClient client;

    @Blocking
    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
        ValueWithLabel project = searchDefinition.getAttributeChecked(HpPpmFields.SEARCH_PROJECT);
        String idStr = searchDefinition.getAttributeChecked(HpPpmFields.SEARCH_FORMATTED_ID);
        // tryParse gives null for text that is not a plain long, and in that case the search
        // returns nothing without a SOAP call.
        Long id = Longs.tryParse(idStr);
        if (id != null) {
            try {
                // A one-element id list is read and its first entry is taken. An
                // ArtifactNotFoundException thrown here yields no result rather than an error.
                HpPpmSoapTask task = new HpPpmReadTasksOperation(client).readTasks(Collections.singletonList(id))
                        .get(0);
                acceptTask(visitor, task, project);
            } catch (ArtifactNotFoundException e) {
                // ignore
            }
        }
    }
}
