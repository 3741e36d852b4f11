package com.selvovo.hub.scripting.keyvaluestore;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/**
 * Key-value stores of the scripting part: the import of pairs from JSON or CSV and the rules a store must meet to be
 * stored, through the store service over the configuration persistence.
 */
class KeyValueStoreImportTest {

	/**
	 * The single persistence mock behind the store service. Verifying it shows whether anything
	 * was stored.
	 */
	@SuppressWarnings("unchecked")
	private final ConfigurationPersistenceService<KeyValueStore> persistence = mock(
			ConfigurationPersistenceService.class);
	private final KeyValueStoreService stores = new KeyValueStoreService(management());
	private final KeyValueStoreImportService imports = new KeyValueStoreImportService(stores);

	@Test
	void jsonPairsReplaceTheContentOfAConfidentialStoreAsSecretStringFields() {
		// The target starts with one field labelled "old". The import replaces it, so only the
		// imported labels remain.
		KeyValueStore target = store(KeyValueStoreType.CONFIDENTIAL).name("tokens").id("kvs-1").create();

		// A JSON null value is stored as an empty string.
		imports.importPairs("{\"alpha\": \"a-value\", \"beta\": null}", target);

		KeyValueStore stored = updated();
		assertThat(stored.getId()).isEqualTo("kvs-1");
		assertThat(stored.getName()).isEqualTo("tokens");
		assertThat(stored.getType()).isEqualTo(KeyValueStoreType.CONFIDENTIAL);
		assertThat(valuesByLabel(stored)).containsExactlyInAnyOrderEntriesOf(Map.of("alpha", "a-value", "beta", ""));
		// In a confidential store, every imported field is secret.
		assertThat(stored.getSchema().getFields()).allMatch(Field::isSecret);
	}

	@Test
	void csvPairsAreReadWhenTheContentIsNotJsonSkippingBlankLines() {
		KeyValueStore target = store(KeyValueStoreType.PLAIN).name("plain").create();

		// Not JSON, so it is read as CSV. The blank line is skipped and an empty second value
		// gives "".
		imports.importPairs("host,example.org\n\nport,\n", target);

		KeyValueStore stored = updated();
		assertThat(valuesByLabel(stored)).containsExactlyInAnyOrderEntriesOf(Map.of("host", "example.org", "port", ""));
		// In a plain store no field is secret, even though the replaced "old" field was.
		assertThat(stored.getSchema().getFields()).noneMatch(Field::isSecret);
	}

	@Test
	void unusableContentIsRefusedAndNothingIsStored() {
		KeyValueStore target = store(KeyValueStoreType.PLAIN).name("plain").create();

		// "{}" is valid JSON but holds no pairs.
		assertThatThrownBy(() -> imports.importPairs("{}", target)).isInstanceOf(ValidationException.class)
				.hasMessageContaining("The file contains no key-value pairs to import.");
		// A first record of three values means the content is not read as CSV at all. A later
		// record of the wrong width is instead reported by its 1-based number.
		assertThatThrownBy(() -> imports.importPairs("a,b,c\nd,e", target)).isInstanceOf(ValidationException.class)
				.hasMessageContaining("could not be parsed as JSON nor CSV");
		assertThatThrownBy(() -> imports.importPairs("a,b\nc,d,e", target)).isInstanceOf(ValidationException.class)
				.hasMessageContaining("The CSV record number '2' must have exactly two values.");
		assertThatThrownBy(() -> imports.importPairs("a,b\n,d", target)).isInstanceOf(ValidationException.class)
				.hasMessageContaining("The CSV record number '2' has an empty value as key.");
		assertThatThrownBy(() -> imports.importPairs("a,b\na,c", target)).isInstanceOf(ValidationException.class)
				.hasMessageContaining("The CSV record number '2' repeats an earlier key.");
		StringBuilder tooMany = new StringBuilder();
		// i runs from 0 to 3000 inclusive, giving 3001 pairs, one over the limit of 3000.
		for (int i = 0; i <= 3000; i++) {
			tooMany.append("key").append(i).append(",v\n");
		}
		assertThatThrownBy(() -> imports.importPairs(tooMany.toString(), target))
				.isInstanceOf(ValidationException.class).hasMessageContaining("maximum of 3000");
		// None of the refused imports reached persistence.
		verify(persistence, never()).update(any(), any());
	}

	@Test
	void aStoreWithANonStringFieldOrAConfidentialStoreWithAPlainFieldIsNotCreated() {
		Field<String> plain = Fields.newStringField().identity("0").label("user").create();
		Field<Long> number = Fields.newLongField().identity("1").label("count").create();

		// A confidential store whose field is not secret is refused, as is any field that is not a
		// String.
		KeyValueStore confidential = KeyValueStore.builder(Schemas.schemaWithFields(plain))
				.type(KeyValueStoreType.CONFIDENTIAL).name("c").create();
		assertThatThrownBy(() -> stores.create(confidential)).isInstanceOf(ValidationException.class)
				.hasMessageContaining("must be secret");
		KeyValueStore withNumber = KeyValueStore.builder(Schemas.schemaWithFields(plain, number))
				.type(KeyValueStoreType.PLAIN).name("n").create();
		assertThatThrownBy(() -> stores.create(withNumber)).isInstanceOf(ValidationException.class)
				.hasMessageContaining("must be of type String");

		verify(persistence, never()).create(any(), any());
	}

	private ConfigurationManagementService management() {
		ConfigurationManagementService management = mock(ConfigurationManagementService.class);
		// The store service gets its persistence from the management service, so stubbing this one
		// call wires in the mock.
		when(management.getConfigurationPersistenceService(KeyValueStore.class)).thenReturn(persistence);
		return management;
	}

	private static KeyValueStoreBuilder store(KeyValueStoreType type) {
		return KeyValueStore.builder(Schemas.schemaWithFields(Fields.newStringField().identity("old")
				.label("old").secret().create())).type(type);
	}

	private KeyValueStore updated() {
		ArgumentCaptor<KeyValueStore> stored = ArgumentCaptor.forClass(KeyValueStore.class);
		// Fails unless update was called exactly once.
		verify(persistence).update(any(), stored.capture());
		return stored.getValue();
	}

	private static Map<String, Object> valuesByLabel(KeyValueStore store) {
		Map<String, Object> values = new LinkedHashMap<>();
		// One value per field, keyed by label; LinkedHashMap keeps the schema's field order.
		store.getSchema().getFields().forEach(field -> values.put(field.getLabel(), store.getAttribute(field)));
		return values;
	}
}
