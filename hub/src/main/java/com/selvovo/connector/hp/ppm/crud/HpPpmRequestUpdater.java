/*
 * Sends a changed request to PPM in two steps. First the whole request is rebuilt from the delta
 * by HpPpmRequestBuilder and sent with a REST PUT to dm/requests/{id}. Then the delta's new
 * comments go out as notes in one SOAP call to DemandService, and only after the PUT call has
 * returned. Attachments are not sent.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRequest;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmRequestAddRequestNotes;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmRequestNamespacedNote;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.util.List;

/**
 * Used to perform the update of a request in PPM. This doesn't extend any of the
 * support classes.
 */
public class HpPpmRequestUpdater {

    private final SoapClient soapClient;
    private final RestClient restClient;
    private final Conversions conversions;

    public HpPpmRequestUpdater(SoapClient soapClient, RestClient restClient, Conversions conversions) {
        this.soapClient = soapClient;
        this.restClient = restClient;
        this.conversions = conversions;
    }

    /**
     * Performs the update
     * 
     * @param delta
     */
    public void update(ArtifactDelta delta) {
        HpPpmRequest request = new HpPpmRequestBuilder().build(delta, conversions);
        // The request ID is taken from the artifact view of the delta, and it fills the {id}
        // placeholder of the PUT.
        Long requestId = delta.toArtifact().getAttributeChecked(HpPpmFields.ID);

        restClient.createPut("dm/requests/{id}", requestId).execute(HpPpmRequest.class, request);

        updateComments(requestId, delta);

        // No support for attachments yet

    }

    private void updateComments(Long requestId, ArtifactDelta artifactDelta) {
        // When there are no new comments, the SOAP call is skipped entirely; comments that were
        // already present are never sent again.
        if (!artifactDelta.getCommentsDelta().getNewComments().isEmpty()) {
            // The COMMENTS field conversion turns the new comments into the namespaced note type
            // that the add-notes SOAP request carries.
            List<HpPpmRequestNamespacedNote> newNotes = conversions.forEntity(artifactDelta)
                    .convert(ArtifactFields.COMMENTS, artifactDelta.getCommentsDelta().getNewComments())
                    .toListOf(HpPpmRequestNamespacedNote.class);

            HpPpmRequestAddRequestNotes request = new HpPpmRequestAddRequestNotes(requestId, newNotes);
            // All new notes travel in a single call, and the response is read only as a plain
            // SoapBody.
            soapClient.doCall("DemandService", SoapBody.class, request);
        }

    }

}
