/*
 * Returns roughly the last 2000 bytes of one fixed-name log file as text, trimmed to start at a
 * line boundary. It returns a message string instead when that file is absent or cannot be read.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Charsets;
import com.selvovo.hub.logging.LogFilesService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class LogTailProvider {
    private final static int DEFAULT_TAIL_SIZE = 2000;
    private final LogFilesService fileService;

    @Inject
    LogTailProvider(LogFilesService fileService) {
        this.fileService = fileService;
    }

    public String tailLines() {
        return findLogFile().map(this::tailLog).orElse("No log file found");
    }

    private Optional<File> findLogFile() {
        return fileService.getLogFiles().stream().filter(f -> f.getName().equals("tasktop.log")).findFirst();
    }

    private String tailLog(File logFile) {
        try (RandomAccessFile tail = new RandomAccessFile(logFile, "r");) {
            byte[] buffer = readToBuffer(logFile, tail);
            return stripToFullLines(buffer);
        } catch (IOException e) {
            return "Unable to read log file: " + e.getMessage();
        }
    }

    private String stripToFullLines(byte[] buffer) {
        // Decoding starts at an arbitrary byte offset, so a split multibyte character at the start
        // is turned into a replacement character.
        String fullTail = new String(buffer, Charsets.UTF_8);
        int firstNewline = fullTail.indexOf('\n');
        // Drops the partial first line left by seeking mid-line, keeping the leading newline; this
        // also drops the first line of a file shorter than the buffer. With no newline at all, the
        // whole tail is returned.
        return firstNewline < 0 ? fullTail : fullTail.substring(firstNewline);
    }


    private byte[] readToBuffer(File logFile, RandomAccessFile tail) throws IOException {
        // Caps the read at the file size: a 500-byte file is read whole from offset 0, a
        // 10000-byte file from offset 8000.
        long tailSize = Math.min(logFile.length(), DEFAULT_TAIL_SIZE);
        tail.seek(logFile.length() - tailSize);
        // The cast cannot overflow because tailSize is at most 2000.
        byte[] buffer = new byte[(int) tailSize];
        tail.readFully(buffer);
        return buffer;
    }
}
