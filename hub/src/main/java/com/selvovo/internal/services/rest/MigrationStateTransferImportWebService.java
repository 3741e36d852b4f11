/*
 * Drives a multi-step import of migration state over REST. A client uploads a raw byte stream and
 * receives an upload id, starts an import of that upload by id, then polls progress by import id;
 * an unwanted upload can be discarded instead. Each endpoint delegates straight to the importer,
 * so the importer must keep uploaded data between calls, keyed by these ids.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.state.transfer.imports.MigrationStateTransferImporter;
import com.selvovo.hub.state.transfer.imports.StateImportProgress;
import com.selvovo.hub.state.transfer.imports.StateImportUploadResult;
import com.selvovo.services.rest.model.RestMigrationStateUploadResult;

import java.io.InputStream;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/import-artifact-state")
public class MigrationStateTransferImportWebService {
    /**
     * Repeats the literal in the mapping annotation rather than being referenced by it, so
     * changing one does not change the other.
     */
    public static final String BASE_PATH = "/api/import-artifact-state";
    private final MigrationStateTransferImporter importer;

    @Inject
    public MigrationStateTransferImportWebService(MigrationStateTransferImporter importer) {
        this.importer = importer;
    }

    @PostMapping(value = "/upload", consumes = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public RestMigrationStateUploadResult uploadStateFile(InputStream inputStream) {
        StateImportUploadResult<Integer> result = importer.uploadMigrationStateFile(inputStream);
        // Copies the upload id and the importer's integer result into the REST model.
        return new RestMigrationStateUploadResult(result.getUploadId(), result.getUploadResult());
    }

    @PostMapping("/import/{uploadId}")
    public StateImportProgress importUploadedState(@PathVariable String uploadId) {
        return importer.importMigrationStateFile(uploadId);
    }

    @GetMapping("/imports/{importId}/progress")
    public StateImportProgress getProgress(@PathVariable String importId) {
        return importer.getProgress(importId);
    }

    @DeleteMapping("/uploads/{uploadId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteUpload(@PathVariable String uploadId) {
        // Although it calls discardImport, the key is the upload id; on success it responds 204 No
        // Content.
        importer.discardImport(uploadId);
    }
}
