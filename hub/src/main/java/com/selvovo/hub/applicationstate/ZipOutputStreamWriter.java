/*
 * Collects entry sources and then writes them as one zip archive. Sources are grouped by
 * normalized category path, and each group gets a folder entry followed by its files. Names
 * repeated within a folder get numeric suffixes. A source that fails while writing is logged, its
 * partial entry is still closed, and its stack trace goes into a final text entry, so one failure
 * does not stop the archive. All append calls must finish before write, since the source list is
 * an unsynchronized ArrayList.
 */
package com.selvovo.hub.applicationstate;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.selvovo.hub.executor.CheckedExecutor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipOutputStreamWriter {

    private static final Logger log = LoggerFactory.getLogger(ZipOutputStreamWriter.class);

    private static final String FAILED_TO_EXPORT_FILES = "failed-to-export-files.txt";

	private final List<ZipEntryStreamSource> sources = new ArrayList<ZipEntryStreamSource> ();

	public static ZipOutputStreamWriter create() {
		return new ZipOutputStreamWriter();
	}

	public void append(ZipEntryStreamSource source) {
		sources.add(Preconditions.checkNotNull(source));
	}

	public void write(OutputStream os) {
		CheckedExecutor.run(() -> {
            ListMultimap<List<String>, ZipEntryStreamSource> categorizedSources = categorizeSources();
            // Try-with-resources closes the ZipOutputStream, which also closes the caller's
            // stream.
            try (ZipOutputStream zos = new ZipOutputStream(os)) {
                Map<String, Exception> encounteredExceptionsByFile = new HashMap<>();
                // Folder order follows the hash-based multimap keys, not the order of append
                // calls. Within a folder, entries keep their append order.
                for (List<String> categories : categorizedSources.keySet()) {
                    writeFolder(zos, categories);
                    writeEntries(zos, categories, categorizedSources.get(categories), encounteredExceptionsByFile);
                }
                writeFailedToExportFiles(zos, encounteredExceptionsByFile);
            }
        });
	}

	private ListMultimap<List<String>, ZipEntryStreamSource> categorizeSources() {
		ListMultimap<List<String>, ZipEntryStreamSource> categorizedSources = ArrayListMultimap.create();
		// Keys are normalized, so categories that differ only in case or punctuation share one
		// folder. For example, ["Logs"] and ["logs"] both map to ["logs"].
		sources.stream().forEach(s -> categorizedSources.put(normalize(s.getCategories()), s));
		return categorizedSources;
	}

	private void writeFolder(ZipOutputStream zos, List<String> categories) throws IOException {
		// A name ending in "/" marks a directory entry. For example, ["system", "logs"] becomes
		// "system/logs/".
		zos.putNextEntry(new ZipEntry(categories.stream()
						 				.map(this::normalize)
						 				.collect(Collectors.joining("/")) + "/"));
		zos.closeEntry();
	}

    private void writeEntries(ZipOutputStream zos, List<String> categories, List<ZipEntryStreamSource> sources,
            Map<String, Exception> encounteredExceptionsByFile) throws IOException {
        // Name clashes are tracked per folder, which is enough because every file name starts with
        // its folder path.
        Set<String> names = new HashSet<String>();
        for (ZipEntryStreamSource source : sources) {
            // Only the categories are normalized, not the source name. For example, ["logs"] with
            // "App.log" gives "logs/App.log".
            String filename = uniqueName(names, qualifiedName(normalize(categories), source));
            zos.putNextEntry(new ZipEntry(filename));
            // Any exception is caught so that the remaining sources are still written. Bytes
            // already written stay in the entry, and the unique file name keys the failure.
            try {
                source.write(zos);
            } catch (Exception e) {
                logFailedToWriteFile(filename, e);
                encounteredExceptionsByFile.put(filename, e);
            }
            // The entry is closed whether or not the write succeeded, so the next putNextEntry
            // starts cleanly.
            zos.closeEntry();
        }
    }

    private void writeFailedToExportFiles(ZipOutputStream zos, Map<String, Exception> encounteredExceptionsByFile) {
        // The report entry is added at the archive root, and only when at least one source failed.
        if (!encounteredExceptionsByFile.isEmpty()) {
            try {
                zos.putNextEntry(new ZipEntry(FAILED_TO_EXPORT_FILES));
                // The PrintWriter is flushed after each record instead of being closed, because
                // closing it would also close the zip stream.
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(zos, StandardCharsets.UTF_8));
                // Sorting by file name gives the report a stable order.
                encounteredExceptionsByFile.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getKey))
                        .forEach(e -> {
                            writer.append(e.getKey()).append(": ");
                            e.getValue().printStackTrace(writer);
                            writer.append(System.lineSeparator());
                            writer.flush();
                        });
            } catch (Exception e) {
                // A failure here is only logged. The archive is still closed and the entries
                // already written are kept.
                logFailedToWriteFile(FAILED_TO_EXPORT_FILES, e);
            }
        }
    }

	/**
	 * The counter is pre-incremented, so the first suffix is 2. For example, "logs/a.txt" seen
	 * three times becomes "logs/a.txt", "logs/a.txt.2" and "logs/a.txt.3".
	 */
	private String uniqueName(Set<String> names, String originalName) {
		int nameIndex = 1;
		String entryName = originalName;
		while(names.contains(entryName)) {
			entryName = MessageFormat.format("{0}.{1}", originalName, ++nameIndex);
		}
		names.add(entryName);
		return entryName;
	}

	private String qualifiedName(List<String> categories, ZipEntryStreamSource source) {
		return MessageFormat.format("{0}/{1}", categories.stream().collect(Collectors.joining("/")), source.getName());
	}

    private String normalize(String category) {
        // Lowercases, then turns each character outside ASCII letters, digits and hyphen into a
        // hyphen. For example, "Audit_Log 2" becomes "audit-log-2".
        return category.toLowerCase(Locale.ENGLISH).replaceAll("[^a-zA-Z0-9\\-]", "-");
    }

    private List<String> normalize(List<String> categories) {
        return categories.stream().map(this::normalize).collect(Collectors.toList());
    }

    private void logFailedToWriteFile(String originalName, Exception e) {
        log.error(MessageFormat.format("Failed to write file: {0}", originalName), e);
    }

}
