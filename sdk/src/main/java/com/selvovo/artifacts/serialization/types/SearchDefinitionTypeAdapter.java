package com.selvovo.artifacts.serialization.types;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;

import java.io.IOException;

/**
 * Writes a search definition as its search type, schema and attributes.
 */
public class SearchDefinitionTypeAdapter extends AbstractTypeAdapter<SearchDefinition> {
	/**
	 * These keys are the stored JSON field names; renaming one stops existing JSON from being
	 * read.
	 */
	private static final String SEARCH_TYPE_ID = "searchTypeId";
	private static final String SEARCH_TYPE_LABEL = "searchTypeLabel";
	private static final String SEARCH_TYPE_DESCRIPTION = "searchTypeDescription";
	private static final String STANDARD_SEARCH_TYPE = "standardSearchType";

	private final Gson gson;

	public SearchDefinitionTypeAdapter(Gson gson) {
		this.gson = checkNotNull(gson);
	}

	@Override
	protected void writeValue(JsonWriter writer, SearchDefinition value) throws IOException {
		// The search type is written as flat fields rather than as a nested object. readValue
		// rebuilds it with SearchType.create.
		SearchType searchType = value.getSearchType();
		StandardSearchType standardSearchType = searchType.getStandardSearchType();
		writer.beginObject();
		JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
		mapWriter.write(SEARCH_TYPE_ID, searchType.getId());
		mapWriter.write(SEARCH_TYPE_LABEL, searchType.getLabel());
		mapWriter.write(SEARCH_TYPE_DESCRIPTION, searchType.getDescription());
		// The standard search type is stored by enum constant name. readValue maps it back with
		// valueOf, so renaming a constant makes stored values unreadable.
		mapWriter.write(STANDARD_SEARCH_TYPE, standardSearchType == null ? null : standardSearchType.name());
		mapWriter.writeSchema(value.getSchema());
		mapWriter.writeAttributes(value);
		writer.endObject();
	}

	@Override
	protected SearchDefinition readValue(JsonReader reader) throws IOException {
		reader.beginObject();
		JsonMapReader mapReader = JsonMapReader.create(gson, reader);
		String id = mapReader.readString(SEARCH_TYPE_ID);
		String label = mapReader.readString(SEARCH_TYPE_LABEL);
		String description = mapReader.readOptionalString(SEARCH_TYPE_DESCRIPTION);
		String standardSearchType = mapReader.readOptionalString(STANDARD_SEARCH_TYPE);
		SearchType searchType = SearchType.create(id, label, description,
				standardSearchType == null ? null : StandardSearchType.valueOf(standardSearchType));
		SearchDefinition searchDefinition = new SearchDefinition(searchType, mapReader.readSchema());
		// Attributes are read into the definition, so the definition has to be built from type and
		// schema first.
		mapReader.readAttributes(searchDefinition);
		reader.endObject();
		return searchDefinition;
	}
}
