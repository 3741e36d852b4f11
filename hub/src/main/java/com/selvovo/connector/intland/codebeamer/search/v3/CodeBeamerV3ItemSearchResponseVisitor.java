/*
 * Turns each page of v3 item search results into partial artifacts and forwards them one by one to
 * the search's result visitor. Both the project search, which pages with GET, and the
 * query-language search, which pages with POST, use it. The builder given to the constructor is
 * only a template holding the fields to fill.
 */
package com.selvovo.connector.intland.codebeamer.search.v3;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Item;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3ItemSearchResponse;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerPartialArtifactBuilder;

class CodeBeamerV3ItemSearchResponseVisitor extends PageVisitor<CodeBeamerV3ItemSearchResponse> {
	
	private final PartialArtifactBuilder builder;
	private final Conversions conversions;
	private final SearchArtifactOperation.SearchResultVisitor searchResultVisitor;
	
	CodeBeamerV3ItemSearchResponseVisitor(PartialArtifactBuilder partialArtifactBuilder,
			Conversions conversions, SearchArtifactOperation.SearchResultVisitor visitor) {
		this.builder = partialArtifactBuilder;
		this.conversions = conversions;
		this.searchResultVisitor = visitor;
	}

	@Override
	public void acceptResponse(CodeBeamerV3ItemSearchResponse response) {
		visitItemSearchResponse(response);
	}

	/*
	 * Visit each of the items in the response.
	 */
	private void visitItemSearchResponse(CodeBeamerV3ItemSearchResponse response) {
		response.getItems().stream().forEach(this::visitItem);
	}

	private void visitItem(CodeBeamerV3Item item) {
		// Each item gets its own builder, because the filled builder is handed to the result
		// visitor and must not be overwritten by the next item.
		PartialArtifactBuilder partialArtifactBuilder = builder.newEmptyBuilder();
		CodeBeamerPartialArtifactBuilder.updatePartialArtifactBuilder(item,
				conversions.forEntity(partialArtifactBuilder));
		searchResultVisitor.accept(partialArtifactBuilder);
	}

	
}
