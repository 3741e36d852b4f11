/*
 * Turns an input stream into a closeable iterable of ArtifactExportModel, decoded as UTF-8 with
 * the state-transfer Gson. The constructor consumes the opening of a top-level object, requires
 * its first property to be named "values", and leaves the JSON reader inside that array. Each
 * iteration step then deserialises one array element lazily from the same reader. Closing the
 * wrapper closes the JsonReader and the reader chain beneath it.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.internal.hub.state.transfer.StateTransferGsonProvider;
import com.selvovo.internal.hub.state.transfer.models.ArtifactExportModel;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class MigrationStateTransferImportFileReader {

    private final StateTransferGsonProvider stateTransferGsonProvider;

    /**
     * Every iterator returned shares the single jsonReader. A second iteration resumes wherever
     * the first stopped instead of replaying the array.
     */
    static class MigrationStateTransferReader implements Closeable, Iterable<ArtifactExportModel> {

        private class ModelIterator implements Iterator<ArtifactExportModel> {

            @Override
            public boolean hasNext() {
                // Turns false at the closing bracket of the values array. Properties that follow
                // the array are never read.
                return CheckedExecutor.call(() -> jsonReader.hasNext());
            }

            @Override
            public ArtifactExportModel next() {
                // Reads exactly one array element per call and does not check hasNext first.
                return gson.fromJson(jsonReader, ArtifactExportModel.class);
            }

        }

        private final Gson gson;
        private final JsonReader jsonReader;

        MigrationStateTransferReader(Gson gson, InputStream inputStream) throws IOException {
            this.gson = Preconditions.checkNotNull(gson);
            this.jsonReader = gson.newJsonReader(new InputStreamReader(Preconditions.checkNotNull(inputStream),
                    StandardCharsets.UTF_8));
            readUntilBeginningOfArray();
        }

        @Override
        public Iterator<ArtifactExportModel> iterator() {
            return new ModelIterator();
        }

        @Override
        public void close() throws IOException {
            jsonReader.close();
        }

        private void readUntilBeginningOfArray() throws IOException {
            // For example, {"values":[...]} passes. {"items":[...]} throws the IOException below,
            // and input that does not start with an object fails in beginObject.
            jsonReader.beginObject();
            String arrayName = jsonReader.nextName();
            if (!"values".equals(arrayName)) {
                throw new IOException("Expected next name to be values");
            }
            jsonReader.beginArray();
        }
    }

    @Inject
    MigrationStateTransferImportFileReader(StateTransferGsonProvider stateTransferGsonProvider) {
        this.stateTransferGsonProvider = stateTransferGsonProvider;
    }

    public MigrationStateTransferReader read(InputStream inputStream) throws IOException {
        return new MigrationStateTransferReader(stateTransferGsonProvider.get(), inputStream);
    }
}
