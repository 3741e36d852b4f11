/*
 * Adapts a row producer to a zip entry. When the entry is written, the producer gets a callback
 * that prints each row it passes as one CSV record to the entry's stream. The producer alone
 * decides how many rows are printed and in which order, and rows reach the stream only while write
 * runs.
 */
package com.selvovo.internal.hub.person.report;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.executor.CheckedExecutor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;

/**
 * Provides an outputstream that can be used to write CSV formatted data to the
 * archive.
 */
class CsvWriterZipEntryStreamSource extends ZipEntryStreamSource {
    private final Consumer<Consumer<List<String>>> rowWriterConsumer;

    public CsvWriterZipEntryStreamSource(final String category, final String name,
            final Consumer<Consumer<List<String>>> rowWriterConsumer) {
        this(category, name, rowWriterConsumer, ImmutableList.of());
    }

    public CsvWriterZipEntryStreamSource(String category, String name,
            Consumer<Consumer<List<String>>> rowWriterConsumer, List<String> parentCategories) {
        super(category, name, parentCategories);
        this.rowWriterConsumer = Preconditions.checkNotNull(rowWriterConsumer);
    }

    @Override
    public void write(final OutputStream os) throws IOException {
        final CSVPrinter printer = createCsvPrinter(os);
        // printRecord declares IOException, which a Consumer lambda cannot throw, so each call is
        // run through CheckedExecutor.
        rowWriterConsumer.accept((row) -> CheckedExecutor.run(() -> printer.printRecord(row)));
        // Flushing pushes the rows buffered in the writer into os. The printer is not closed, so
        // os stays open for whoever owns it.
        printer.flush();
    }

    private CSVPrinter createCsvPrinter(OutputStream os) throws IOException {
        // Every value is quoted, records end with a bare newline instead of CRLF, and text is
        // encoded as UTF-8.
        return CSVFormat.DEFAULT.withRecordSeparator('\n').withQuoteMode(QuoteMode.ALL)
                .print(new OutputStreamWriter(os, StandardCharsets.UTF_8));
    }
}
