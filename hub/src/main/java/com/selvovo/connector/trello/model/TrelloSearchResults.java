/*
 * Gson-mapped search response whose cards are handed out as an immutable copy.
 */
package com.selvovo.connector.trello.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class TrelloSearchResults {
	@Nullable
	private List<TrelloCard> cards;

	@NonNull
	public List<TrelloCard> getCards() {
		// A missing cards array gives an empty list instead of null.
		return cards == null ? ImmutableList.of() : ImmutableList.copyOf(cards);		
	}
}
