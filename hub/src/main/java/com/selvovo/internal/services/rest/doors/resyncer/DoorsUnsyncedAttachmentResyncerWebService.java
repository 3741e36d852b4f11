/*
 * Exposes one POST endpoint that passes a resync request straight to the Doors attachment
 * resyncer. The JSON body is bound to a RestDoorsResyncModel. Its integration id, the log-missing
 * and sync-missing flags, the exclusion list and the match-by-size flag are handed over in a
 * single call. A successful request returns 204 with no body.
 */
package com.selvovo.internal.services.rest.doors.resyncer;

import com.selvovo.services.doors.resyncer.DoorsUnsyncedAttachmentResyncer;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(DoorsUnsyncedAttachmentResyncerWebService.BASE_PATH)
public class DoorsUnsyncedAttachmentResyncerWebService {

    public static final String BASE_PATH = "/api/resync-doors-attachments";

    private final DoorsUnsyncedAttachmentResyncer resyncer;

    /**
     * Full path is /api/resync-doors-attachments/resync; the resyncer runs within the request.
     */
    @PostMapping("/resync")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void resyncDoors(@RequestBody RestDoorsResyncModel restDoorsResyncModel) {
        resyncer.resync(restDoorsResyncModel.getIntegrationId(), restDoorsResyncModel.getShouldLogMissing(),
                restDoorsResyncModel.getShouldSyncMissing(), restDoorsResyncModel.getAttachmentsToExclude(),
                restDoorsResyncModel.getShouldMatchBySize());

    }

    /**
     * The resyncer arrives through this single constructor.
     */
    public DoorsUnsyncedAttachmentResyncerWebService(DoorsUnsyncedAttachmentResyncer resyncer) {
        this.resyncer = resyncer;
    }
}
