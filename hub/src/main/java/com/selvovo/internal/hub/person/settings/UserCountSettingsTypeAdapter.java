/*
 * Converts UserCountSettings to and from a JSON object with Gson streaming: fields are read by
 * name into a builder and written back in a fixed order. Id lists and reconciliation overrides are
 * plain JSON arrays. The per-repository categorized fields travel as a JSON string that encodes a
 * map of lists, and the start date is an epoch-day number. The injected Gson drives both the map
 * helpers and the nested string conversion.
 */
package com.selvovo.internal.hub.person.settings;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.person.settings.UserCountSettings;
import com.selvovo.hub.person.settings.UserCountSettings.CategorizedField;
import com.selvovo.hub.person.settings.UserCountSettings.PersonReconciliationOverride;

import java.io.IOException;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
class UserCountSettingsTypeAdapter extends AbstractTypeAdapter<UserCountSettings> {

    private static final String EXCLUDED_INTEGRATION_IDS = "excludedIntegrationIds";
    private static final String ITSM_INTEGRATION_IDS = "itsmIntegrationIds";
    private static final String PERSON_RECONCILIATION_OVERRIDES = "personReconciliationOverrides";
    private static final String CATEGORIZED_FIELDS_PER_REPOSITORY = "categorizedPersonFieldsPerRepository";
    private static final String START_DATE = "startDate";

    /**
     * Lombok rejects a null Gson at construction, since every read and write depends on it.
     */
    @NonNull
    private final Gson gson;

    @Override
    @SuppressWarnings("null")
    protected UserCountSettings readValue(JsonReader reader) throws IOException {
        UserCountSettings.UserCountSettingsBuilder builder = UserCountSettings.builder();
        reader.beginObject();
        JsonMapReader mapReader = JsonMapReader.create(gson, reader);
        // The loop dispatches on each peeked name and stops when the helper returns null; fields
        // absent from the JSON are never passed to the builder.
        String nextName = mapReader.peekNextName();
        while (nextName != null) {
            if (EXCLUDED_INTEGRATION_IDS.equals(nextName)) {
                builder.excludedIntegrationIds(mapReader.readList(nextName, String.class));
            }
            if (ITSM_INTEGRATION_IDS.equals(nextName)) {
                builder.itsmIntegrationIds(mapReader.readList(nextName, String.class));
            }
            if (PERSON_RECONCILIATION_OVERRIDES.equals(nextName)) {
                builder.personReconciliationOverrides(
                        mapReader.readList(nextName, PersonReconciliationOverride.class));
            }
            if (CATEGORIZED_FIELDS_PER_REPOSITORY.equals(nextName)) {
                // the multimap is stored as a JSON string holding a map of lists
                String serializedMap = mapReader.readString(nextName);
                // The anonymous subclass keeps the full generic type so Gson builds lists of
                // CategorizedField rather than untyped maps.
                Type type = new TypeToken<Map<String, List<CategorizedField>>>() {
                }.getType();
                Map<String, List<CategorizedField>> map = gson.fromJson(serializedMap, type);
                // Each repository key gets all its fields in list order, e.g. {"repoA":[f1,f2]}
                // yields two entries under repoA.
                Multimap<String, CategorizedField> multimap = ArrayListMultimap.create();
                map.entrySet().forEach(e -> multimap.putAll(e.getKey(), e.getValue()));
                builder.categorizedPersonFieldsPerRepository(multimap);
            }
            if (START_DATE.equals(nextName)) {
                // The value is a day count from LocalDate's epoch day zero, so 1 reads back as the
                // day after day zero.
                builder.startDate(LocalDate.ofEpochDay(mapReader.readLong(nextName)));
            }
            nextName = mapReader.peekNextName();
        }
        reader.endObject();
        return builder.create();
    }

    @Override
    protected void writeValue(JsonWriter writer, UserCountSettings value) throws IOException {
        writer.beginObject();
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);

        mapWriter.writeList(EXCLUDED_INTEGRATION_IDS, value.getExcludedIntegrationIds());
        mapWriter.writeList(ITSM_INTEGRATION_IDS, value.getItsmIntegrationIds());
        mapWriter.writeList(PERSON_RECONCILIATION_OVERRIDES, value.getPersonReconciliationOverrides());
        Type type = new TypeToken<Map<String, List<CategorizedField>>>() {
        }.getType();
        // The multimap's map view is serialized to a standalone string and written as an ordinary
        // string field, so the output holds escaped nested JSON that readValue parses with the
        // same type token.
        String serializedMap = gson.toJson(value.getCategorizedPersonFieldsPerRepository().asMap(), type);
        mapWriter.write(CATEGORIZED_FIELDS_PER_REPOSITORY, serializedMap);
        // The start date is written only when present; the wrapper is needed because the ifPresent
        // lambda cannot throw the IOException that write declares.
        value.getStartDate().ifPresent(d -> CheckedExecutor.run(() -> mapWriter.write(START_DATE, d.toEpochDay())));

        writer.endObject();
    }
}
