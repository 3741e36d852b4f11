package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkState;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.state.transfer.export.ArtifactAssociationExportModel;
import com.selvovo.internal.services.rest.converters.ArtifactAssociationExportConverter;
import com.selvovo.services.association.ArtifactAssociationWriter;
import com.selvovo.services.rest.model.RestArtifactAssociation;
import com.selvovo.services.rest.model.RestRepositoryHandle;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.NonNull;

/**
 * A class that implements {@link ArtifactAssociationWriter} and streams data as JSON into a zip entry.
 * Associations and repositories information are written separately: the repositories object is written first,
 * followed by the associations array, one element at a time.
 */
public class ArtifactAssociationJsonWriter implements ArtifactAssociationWriter, Closeable {

    private static final String FILE_NAME = "associations.json";

    private final AtomicBoolean repositoriesObjectStarted = new AtomicBoolean();
    private final AtomicInteger artifactsPairCounter = new AtomicInteger(1);
    private final AtomicInteger fileCount = new AtomicInteger(1);

    @NonNull
    private final ZipOutputStream zipStream;
    @NonNull
    private final Gson gson;
    @NonNull
    private final ArtifactAssociationExportConverter converter;
    @NonNull
    private final JsonWriter jsonWriter;

    private ArtifactAssociationJsonWriter(ZipOutputStream zipStream, Gson gson,
            ArtifactAssociationExportConverter converter, JsonWriter jsonWriter) {
        this.zipStream = zipStream;
        this.gson = gson;
        this.converter = converter;
        this.jsonWriter = jsonWriter;
    }

    static ArtifactAssociationJsonWriter create(OutputStream outputStream, Gson gson,
            ArtifactAssociationExportConverter converter) {
        ZipOutputStream zipStream = new ZipOutputStream(outputStream);
        OutputStreamWriter writer = new OutputStreamWriter(zipStream, StandardCharsets.UTF_8);
        return new ArtifactAssociationJsonWriter(zipStream, gson, converter, new JsonWriter(writer));
    }

    /**
     * Writes a new {@link ArtifactAssociationExportModel} to the json stream
     *
     * @param artifactAssociation association to write
     * @throws IOException if an IO Error happens while writing to the stream
     */
    @Override
    public void writeTo(ArtifactAssociationExportModel artifactAssociation) throws IOException {
        // Associations must follow a repositories object in the current entry, or the JSON would
        // be malformed.
        checkState(repositoriesObjectStarted.get(), "Document should start with repositories object");
        // the concept is the following - the first artifact association pair .. creates the artifactAssociations array
        // that's why this method should never be called without calling writeTo(List<ArtifactRepository> repositories)
        // at least once
        int count = artifactsPairCounter.getAndIncrement();
        if (count == 1) {
            jsonWriter.name("artifactAssociations");
            jsonWriter.beginArray();
        }

        // Associations with no associated artifacts are skipped but still counted, so the array is
        // opened even if every one is empty.
        if (!artifactAssociation.getAssociatedArtifacts().isEmpty()) {
            gson.toJson(converter.toRestArtifactAssociation(artifactAssociation), RestArtifactAssociation.class,
                    jsonWriter);
        }
    }

    /**
     * Writes the list of repositories to the json stream. This will also create the Json document top level with the
     * "repositories" object, this method should only be called once as it actually opens the json document.
     *
     * @param repositories repositories to write into the file
     * @throws IOException if an IO Error happens while writing to the stream
     */
    @Override
    public void writeTo(List<ArtifactRepository> repositories) throws IOException {
        // Once an association has been written, later repositories lists are ignored silently
        // rather than rejected.
        if (artifactsPairCounter.get() == 1) {
            // if a repositories list has already been written on this json -- it's an issue
            checkState(!repositoriesObjectStarted.getAndSet(true),
                    "Only one repositories object is allowed per document");
            createNewAssociationsEntryFile();
            jsonWriter.name("repositories");
            gson.toJson(converter.toRestRepositoryHandle(repositories), new TypeToken<ArrayList<RestRepositoryHandle>>() {

            }.getType(), jsonWriter);
        }
    }

    private void createNewAssociationsEntryFile() throws IOException {
        // FILE_NAME has no format specifier, so every entry gets the same name and the file count
        // has no effect on it.
        zipStream.putNextEntry(new ZipEntry(String.format(FILE_NAME, fileCount.getAndIncrement())));
        jsonWriter.beginObject();
    }

    /**
     * Resets the state so a new entry could begin with a repositories object.
     */
    private void flushAssociationsEntryFile() throws IOException {
        jsonWriter.endObject();
        jsonWriter.flush();
        zipStream.closeEntry();
        artifactsPairCounter.set(1);
        repositoriesObjectStarted.set(false);
    }

    /**
     * Finished writing all the artifacts, flushes the current entry and finishes the zip stream
     * 
     * @throws IOException if an IO Error happens while writing to the stream
     */
    @Override
    public void finish() throws IOException {
        // Requires at least one association call; with none, finish fails and the zip is left
        // unfinished.
        checkState(artifactsPairCounter.get() > 1, "Json document has not started yet");

        if (artifactsPairCounter.get() > 1) {
            jsonWriter.endArray();
            flushAssociationsEntryFile();
        }

        // Writes the zip central directory; without it the archive is unreadable.
        zipStream.finish();
    }

    /**
     * Closes all opened streams. {@link Closeable} implementation
     */
    @Override
    public void close() {
        // Closing the JSON writer first flushes its buffered characters into the zip stream before
        // that stream closes.
        closeQuietly(jsonWriter);
        closeQuietly(zipStream);
    }

    /**
     * Close errors are dropped so closing never masks an exception from the try body.
     */
    private void closeQuietly(Closeable resource) {
        try {
            resource.close();
        } catch (IOException e) {
            // no need to capture this exception
        }
    }
}
