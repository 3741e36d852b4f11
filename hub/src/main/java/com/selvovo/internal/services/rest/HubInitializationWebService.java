/*
 * Exposes three initialization endpoints: a zip download of the initialization logs, the tail of
 * the log as text, and a flag telling whether initialization finished. LogArchiveProvider and
 * LogTailProvider supply the log content. This class only prepares the HTTP response around it.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.HubInitializationState;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(HubInitializationWebService.BASE_PATH)
public class HubInitializationWebService {

    public static final String BASE_PATH = "/api/initialization";

    private final LogArchiveProvider logArchiveProvider;
    private final LogTailProvider logTailProvider;
    private final HubInitializationState hubInitializationState;

    @Inject
    HubInitializationWebService(LogArchiveProvider logArchiveProvider, LogTailProvider logTailProvider,
            HubInitializationState hubInitializationState) {
        this.logArchiveProvider = logArchiveProvider;
        this.logTailProvider = logTailProvider;
        this.hubInitializationState = hubInitializationState;
    }

    /**
     * Download the initialization logs as a zip attachment.
     */
    @GetMapping("download-logs")
    public void exportCustomerUsageReport(HttpServletResponse response) throws IOException {
        // Status and headers are set before the output stream is obtained, because once body bytes
        // are written the response is committed and later headers are lost.
        response.setStatus(200);
        response.setHeader("Content-Type", "application/octet-stream");
        response.setHeader("Content-Disposition", attachmentHeader(getFileName()));
        // try-with-resources closes the servlet stream after the archive is written, including
        // when serve throws.
        try (ServletOutputStream outputStream = response.getOutputStream()) {
            this.logArchiveProvider.serve(outputStream);
        }
    }

    /**
     * Serve the tail of the log in String format
     */
    @GetMapping("tail-logs")
    public String tailLogs() {
        return logTailProvider.tailLines();
    }

    /**
     * Returns whether or not the application has been initialized.
     * 
     * @see com.selvovo.hub.HubInitializationState
     */
    @GetMapping("is-initialized")
    public boolean isInitialized() {
        // Any state other than INITIALIZED, including intermediate ones, gives false.
        return hubInitializationState.getState() == HubInitializationState.State.INITIALIZED;
    }

    private String getFileName() {
        // The timestamp uses the server's default time zone and US locale, so the name takes the
        // form migration-logs-yyyyMMdd-HHmmss.zip with that pattern filled in.
        String dateSuffix = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        return MessageFormat.format("migration-logs-{0}.zip", dateSuffix);
    }

    private String attachmentHeader(String filename) {
        return MessageFormat.format("Attachment; filename=\"{0}\"", filename);
    }

}
