/*
 * Replaces the contents of an existing key-value store with pairs parsed from uploaded text.
 * importPairs parses the text, checks the pair count, builds a new store and saves it through
 * KeyValueStoreService. The text is read as a JSON object first and, if that fails, as CSV with
 * two columns. Each key becomes a new String field whose identity is a sequential number and whose
 * label is the key. The field is made secret when the store is confidential. The new schema holds
 * only the keys from the file, so entries already in the store are dropped. User-facing failures
 * are thrown as validation exceptions.
 */
package com.selvovo.hub.scripting.keyvaluestore;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Implements the import of key-value pairs into a given key-value store.
 */
@Component
public class KeyValueStoreImportService {

	private final KeyValueStoreService keyValueStoreService;

	private final Logger logger = LoggerFactory.getLogger(KeyValueStoreImportService.class);

	@Inject
	public KeyValueStoreImportService(KeyValueStoreService keyValueStoreService) {
		this.keyValueStoreService = keyValueStoreService;
	}

	/**
	 * From the target, only the id, name and type are used; its existing fields and values are not
	 * merged in.
	 */
	public void importPairs(String fileContent, KeyValueStore target) {
		Map<String, String> pairs = parseKeyValuePairs(fileContent);
		validatePairs(pairs);
		KeyValueStore updatedStore = buildKeyValueStore(pairs, target);
		keyValueStoreService.update(updatedStore);
	}

	private void validatePairs(Map<String, String> pairs) {
		// 3000 pairs are accepted and 3001 are rejected.
		if (pairs.size() > 3000) {
			throw ValidationStatus.builder()
					.add("The file import exceeds the maximum of 3000 key-value pairs.", new Object[0])
					.toException();
		}

		// Both "{}" and CSV made only of blank lines reach this check as an empty map.
		if (pairs.size() == 0) {
			throw ValidationStatus.builder()
					.add("The file contains no key-value pairs to import.", new Object[0])
					.toException();
		}
	}

	private KeyValueStore buildKeyValueStore(Map<String, String> pairs, KeyValueStore target) {
		Map<String, Field<String>> fieldToKeyAssociation = new HashMap<>();
		List<Field<?>> fields = new ArrayList<>();

		// An AtomicInteger is used because the lambda cannot change a local int. Keys get the
		// identities "0", "1", "2" and so on, in the map's iteration order.
		AtomicInteger fieldId = new AtomicInteger(0);
		pairs.keySet().forEach(key -> {
			String identifier = Objects.toString(fieldId.getAndIncrement());
			Field<String> field = newField(key, identifier, target.getType());
			fieldToKeyAssociation.put(key, field);
			fields.add(field);
		});

		// The target's id is reused, so update() replaces the same store rather than adding a new
		// one.
		KeyValueStoreBuilder builder = KeyValueStore.builder(Schemas.schemaWithFields(fields))
				.id(target.getId()).name(target.getName())
				.type(target.getType());

		// Each lookup finds a field, because the association map was filled from this same key
		// set.
		pairs.entrySet().forEach(entry -> {
			Field<String> field = fieldToKeyAssociation.get(entry.getKey());
			builder.setAttribute(field, entry.getValue());
		});

		return builder.create();
	}

	private Field<String> newField(String key, String id, KeyValueStoreType type) {
		StringFieldBuilder builder = Fields.newStringField()
				.identity(id)
				.label(key);

		// Marking the field secret lets a confidential store pass the secret-field rule in
		// KeyValueStore.validate().
		if (KeyValueStoreType.CONFIDENTIAL.equals(type)) {
			builder.secret();
		}

		return builder.create();
	}

	/**
	 * CSV is tried only when JSON gives no result. A CSV validation error, such as a repeated key,
	 * is thrown instead of the generic "could not be parsed" error.
	 */
	private Map<String, String> parseKeyValuePairs(String fileContent) {
		Optional<Map<String, String>> pairs = parseJSON(fileContent);

		if (!pairs.isPresent()) {
			pairs = parseCSV(fileContent);
		}

		return pairs.orElseThrow(
				() -> ValidationStatus.builder()
						.add("The provided file could not be parsed as JSON nor CSV.", new Object[0])
						.toException());
	}

	private Optional<Map<String, String>> parseJSON(String data) {
		try {
			ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();

			@SuppressWarnings("unchecked")
			Map<?, ?> mapFromJson = new Gson().fromJson(data, Map.class);
			// Gson returns null for empty input, which counts as "not JSON" here.
			if (mapFromJson == null) {
				logger.trace("Parsing as JSON failed. Parser returned null.");
				return Optional.empty();
			}

			mapFromJson.keySet().forEach(key -> {
				// Null values become "". Other values use toString(), so a JSON number such as 5,
				// which Gson reads into a Map as a Double, becomes "5.0".
				builder.put(Objects.toString(key), Objects.toString(mapFromJson.get(key), ""));
			});

			return Optional.of(builder.build());
		} catch (JsonParseException ex) {
			logger.trace("Parsing as JSON failed.", ex);
			return Optional.empty();
		}

	}

	private Optional<Map<String, String>> parseCSV(String data) {
		try {
			ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
			Set<String> keys = new HashSet<>();
			Reader in = new StringReader(data);
			// Empty lines are skipped, so record numbers count records rather than lines.
			Iterable<CSVRecord> entries = CSVFormat.RFC4180.withIgnoreEmptyLines().parse(in);
			for (CSVRecord entry : entries) {
				// Only the first record decides whether the text is treated as CSV at all. A later
				// record with the wrong width throws a validation error instead of falling back.
				// Example: "a,1" then "b" fails with record number '2'.
				if (isFirst(entry) && !validCSVFormat(entry)) {
					logger.trace("Parsing as CSV failed. All records require exactly two values.");
					return Optional.empty();
				}

				validateCSVEntry(entry);
				// The set catches a repeated key with a record-numbered message;
				// ImmutableMap.Builder would otherwise fail only in build().
				if (!keys.add(entry.get(0))) {
					throw ValidationStatus.builder()
							.add("The CSV record number ''{0}'' repeats an earlier key.",
									new Object[] { entry.getRecordNumber() })
							.toException();
				}
				builder.put(entry.get(0), entry.get(1));
			}

			return Optional.of(builder.build());
		} catch (IOException | IllegalStateException ex) {
			logger.trace("Parsing as CSV failed.", ex);
			return Optional.empty();
		}
	}

	private boolean isFirst(CSVRecord entry) {
		return entry.getRecordNumber() == 1;
	}

	private boolean validCSVFormat(CSVRecord entry) {
		return entry.size() == 2;
	}

	/**
	 * An empty value is allowed, but an empty key is rejected.
	 */
	private void validateCSVEntry(CSVRecord entry) {
		if (entry.size() != 2) {
			throw ValidationStatus.builder()
					.add("The CSV record number ''{0}'' must have exactly two values.",
							new Object[] { entry.getRecordNumber() })
					.toException();
		}

		if (Strings.isNullOrEmpty(entry.get(0))) {
			throw ValidationStatus.builder()
					.add("The CSV record number ''{0}'' has an empty value as key.",
							new Object[] { entry.getRecordNumber() })
					.toException();
		}
	}
}
