/*
 * Converts each page of SOAP query results into partial artifacts and forwards them to the search
 * result visitor. Each entry gets a fresh builder from the supplier, is filled by
 * RemedyArtifactConverter and is stamped with the searched type.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.convert.RemedyArtifactConverter;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.QueryListResponseEntry;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

import java.util.function.Supplier;

public class RemedyPageVisitor extends SoapPageVisitor<AbstractQueryListResponse<?>> {

	private final ArtifactService service;

	private final ValueWithLabel type;

	private final SearchArtifactOperation.SearchResultVisitor visitor;

	private final Supplier<PartialArtifactBuilder> supplier;

	public RemedyPageVisitor(ArtifactService service, ValueWithLabel type,
			SearchArtifactOperation.SearchResultVisitor visitor, Supplier<PartialArtifactBuilder> supplier) {
		this.service = service;
		this.type = type;
		this.visitor = visitor;
		this.supplier = supplier;
	}

	@Override
	public void acceptResponse(AbstractQueryListResponse<?> response) {
		// Entries are visited in response order, and a page with no entries forwards nothing.
		response.getResponseEntries().forEach(entry -> collectResult(entry));

	}

	private void collectResult(QueryListResponseEntry entry) {
		// A new converter and a fresh builder are used for each entry, so no two results share a
		// builder.
		PartialArtifactBuilder builder = new RemedyArtifactConverter(service).convertToArtifact(entry.getFields(),
				supplier.get());

		// The type is set after conversion, so every result carries the type that was searched
		// for.
		builder.setAttribute(RemedyArtifactFields.TYPE, type);
		visitor.accept(builder);
	}
}
