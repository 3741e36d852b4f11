/*
 * Converts LicenseEnabledFeature values to and from a JSON object with id, label, an optional type
 * field and an optional data field. The id is looked up in the injected set of licensed features
 * to find the class that the data is read or written as. An id with no matching feature maps to
 * Void, so on read its data is consumed as a raw JSON element and dropped. Reading and writing
 * each go through a map reader or writer bound to the same Gson instance.
 */
package com.selvovo.internal.hub.license;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.license.LicensedFeature;

import java.io.IOException;
import java.util.Optional;
import java.util.Set;

class LicenseEnabledFeatureTypeAdapter extends AbstractTypeAdapter<LicenseEnabledFeature> {
    private static final String ID = "id";
    private static final String LABEL = "label";
    private static final String DATA = "data";
    private final Gson gson;
    private final Set<LicensedFeature<?>> licensedFeatures;

    public LicenseEnabledFeatureTypeAdapter(Gson gson, Set<LicensedFeature<?>> licensedFeatures) {
        this.gson = Preconditions.checkNotNull(gson);
        // The set is copied into an immutable one, so later changes to the caller's set do not
        // alter lookups, and a null set or null element fails here.
        this.licensedFeatures = ImmutableSet.copyOf(licensedFeatures);
    }

    @Override
    protected LicenseEnabledFeature readValue(JsonReader reader) throws IOException {
        reader.beginObject();
        JsonMapReader mapReader = JsonMapReader.create(gson, reader);
        String id = mapReader.readString(ID);
        String label = mapReader.readString(LABEL);
        // the optional type field is read and ignored
        mapReader.readOptionalString("type");

        // The id read above decides the class that data is bound to; for example, an id with no
        // matching feature yields Void and takes the else branch, leaving data null.
        Class<?> type = getDataType(id);
        Object data = null;
        if (!Void.class.equals(type)) {
            data = mapReader.readOptional(DATA, type);
        }
        else {
            // unknown feature: consume and discard its data
            mapReader.readOptional(DATA, JsonElement.class);
        }
        reader.endObject();
        return new LicenseEnabledFeature(id, label, data);
    }

    @Override
    protected void writeValue(JsonWriter writer, LicenseEnabledFeature licenseEnabledFeature) throws IOException {
        writer.beginObject();
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
        mapWriter.write(ID, licenseEnabledFeature.getLicensedFeatureId());
        mapWriter.write(LABEL, licenseEnabledFeature.getLabel());
        Object data = licenseEnabledFeature.getLicensedFeatureData();
        // No data field is written when the feature carries no data, which matches the optional
        // read.
        if (data != null) {
            writeData(mapWriter, getDataType(licenseEnabledFeature.getLicensedFeatureId()), data);
        }
        writer.endObject();
    }

    /**
     * The type parameter ties the class to the cast value, so the map writer gets a class and a
     * value of that same class.
     */
    private <T> void writeData(JsonMapWriter mapWriter, Class<T> type, Object data) throws IOException {
        mapWriter.write(DATA, type, type.cast(data));
    }

    private Class<?> getDataType(String licensedFeatureId) {
        Optional<LicensedFeature<?>> licensedFeature = getLicensedFeature(licensedFeatureId);
        if (licensedFeature.isPresent()) {
            return licensedFeature.get().getDataType();
        }
        return Void.class;
    }

    private Optional<LicensedFeature<?>> getLicensedFeature(String licensedFeatureId) {
        // A null id fails fast instead of silently matching nothing.
        Preconditions.checkNotNull(licensedFeatureId);
        // This is a linear scan, and if several features share an id, the first in the set's
        // iteration order wins.
        return licensedFeatures.stream().filter(x -> x.getId().equals(licensedFeatureId)).findFirst();
    }
}
