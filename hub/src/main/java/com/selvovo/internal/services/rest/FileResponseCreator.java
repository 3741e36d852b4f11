/*
 * Static helpers that send a zip download either as a Spring streaming body or by writing it
 * straight to the servlet output stream. Both paths set the same status and attachment headers,
 * with the file name built from a caller prefix plus a timestamp.
 */
package com.selvovo.internal.services.rest;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

import lombok.SneakyThrows;

class FileResponseCreator {

    static StreamingResponseBody getStreamingResponseForZipFile(String fileName, HttpServletRequest request,
            HttpServletResponse response, StreamingResponseBody streamingResponseBody) {
        // Marks the request as allowing asynchronous processing in Tomcat, which the streaming
        // body needs because it is written after the handler returns.
        request.setAttribute("org.apache.catalina.ASYNC_SUPPORTED", true);
        setHeaders(fileName, response);
        return streamingResponseBody;
    }

    @SneakyThrows
    static void writeResponseForZipFile(String fileName, HttpServletResponse response,
            StreamingResponseBody streamingResponseBody) {
        // Headers are set before the output stream is opened, because once the body starts being
        // written they can no longer change.
        setHeaders(fileName, response);
        // The stream is closed when writing ends, so nothing else can be written to this response;
        // SneakyThrows lets the checked IOException escape undeclared.
        try (ServletOutputStream outputStream = response.getOutputStream()) {
            streamingResponseBody.writeTo(outputStream);
        }
    }

    static String computeFilename(String prefix, Date date) {
        // Produces prefix-yyyyMMdd-HHmmss.zip, with the time formatted in the JVM's default zone.
        return MessageFormat.format("{0}-{1}.zip", prefix,
                new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(date));
    }

    private static void setHeaders(String fileName, HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setHeader("Content-Type", "application/octet-stream");
        // The fileName argument is only a prefix; the time of this call is appended to build the
        // name the client sees.
        response.setHeader("Content-Disposition", attachmentHeader(computeFilename(fileName, new Date())));
    }

    private static String attachmentHeader(String filename) {
        return MessageFormat.format("Attachment; filename=\"{0}\"", filename);
    }

    private FileResponseCreator() {
        // hidden utility class constructor
    }

}
