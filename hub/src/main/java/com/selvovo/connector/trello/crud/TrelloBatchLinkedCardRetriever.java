package com.selvovo.connector.trello.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.trello.model.TrelloAttachment;
import com.selvovo.connector.trello.model.TrelloBatchCardResponseCollection;
import com.selvovo.connector.trello.model.TrelloBatchCardResponseEntry;
import com.selvovo.connector.trello.model.TrelloCard;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Retrieve cards from Trello using the batch API
 */
public class TrelloBatchLinkedCardRetriever {

	private static final int BATCH_API_MAX_ROUTES = 10;
	/**
	 * Group 1 captures the path segment after /c/ up to the next slash, so a link to
	 * /c/abc123/some-title yields abc123.
	 */
	private static final Pattern SHORT_ID_FROM_URL_PATTERN = Pattern
			.compile("https://trello.com/c/([^/]+).*"); //$NON-NLS-1$

	private final RestClient client;

	public TrelloBatchLinkedCardRetriever(RestClient restClient) {
		this.client = restClient;
	}

	/**
	 * Given a collection of card IDs, return a list of Trello cards matching the the given IDs. These ids
	 * are found in the URL of the card. eg. the 'cardId' in https://trello.com/c/{cardId}
	 * 
	 * @param cardIds a collection of card IDs
	 * @return a List of Trello cards
	 */
	public List<TrelloCard> retrieveCardsById(List<String> cardIds) {
		// One batch request is sent per ten IDs. Cards whose entry carries an error or no card are
		// dropped, so the result can be shorter than the input.
		return divideIntoBatches(cardIds).stream()
				.flatMap(batch -> fetchBatchOfTargetCards(convertIdsToBatchApiRouteParameters(batch)).stream())
				.collect(Collectors.toList());
	}

	public List<TrelloCard> retrieveCardsByLinkUrls(List<TrelloAttachment> cardLinks) {
		// Links whose URL does not match the short-ID pattern add no route, so a batch of such
		// links sends fewer routes or an empty route string.
		return divideIntoBatches(cardLinks).stream()
				.flatMap(batch -> fetchBatchOfTargetCards(convertLinksToBatchApiRouteParameters(batch)).stream())
				.collect(Collectors.toList());
	}

	/**
	 * BatchApi limits to calling 10 routes per request.
	 * 
	 * @param list an arbitrary list of Ts
	 * @return a collection of lists of Ts
	 */
	private <T> Collection<List<T>> divideIntoBatches(List<T> list) {
		AtomicInteger counter = new AtomicInteger(0);
		return list.stream().collect(
				Collectors.groupingBy(it -> counter.getAndIncrement() / BATCH_API_MAX_ROUTES, Collectors.toList()))
				.values();
	}

	/**
	 * Build the query parameter string to be passed to the batch API
	 * 
	 * @param ids a list of IDs
	 * @return a formatted query parameter string
	 */
	private String convertIdsToBatchApiRouteParameters(List<String> ids) {
		// Produces a comma-separated route list; for ids a and b this gives "/cards/a,/cards/b".
		return Joiner.on(',').join(ids.stream()
				.map(id -> MessageFormat.format("/cards/{0}", id))
				.collect(Collectors.toList()));
	}

	private String convertLinksToBatchApiRouteParameters(List<TrelloAttachment> cardLinks) {
		return Joiner.on(',').join(cardLinks.stream()
				.map(this::getShortId)
				.filter(Optional::isPresent)
				.map(id -> "/cards/" + id.get())
				.collect(Collectors.toList()));
	}

	Optional<String> getShortId(TrelloAttachment link) {
		Matcher matcher = SHORT_ID_FROM_URL_PATTERN.matcher(link.getUrl());
		if (matcher.find()) {
			// Group 1 always takes part in a match of this pattern, so a successful find never
			// yields an empty Optional here.
			return Optional.ofNullable(matcher.group(1));
		}
		return Optional.empty();
	}

	/**
	 * Fetches a batch of trello cards given a batch API formatted query parameter string
	 * 
	 * @param batchApiFormattedQueryParameterString a trello batch api formatted query parameter string
	 * @return a list of TrelloCards
	 */
	@VisibleForTesting
	List<TrelloCard> fetchBatchOfTargetCards(String batchApiFormattedQueryParameterString) {
		try {

			// The whole comma-separated route list fills the single {routes} placeholder of one
			// batch call.
			TrelloBatchCardResponseCollection payload = client
					.createGet("/batch?urls={routes}", batchApiFormattedQueryParameterString)
					.execute(TrelloBatchCardResponseCollection.class)
					.getPayload();
			return payload.getEntries().stream()
					.filter(entry -> entry.getErrorMessage() == null) // cards that errored for some reason e.g. access
					.map(TrelloBatchCardResponseEntry::getCard)
					.filter(Objects::nonNull) // cards that were not found?
					.collect(Collectors.toList());

		} catch (LinkedArtifactNotFoundException e) {
			// The message is rethrown with the full route list, since the batch call cannot tell
			// which link failed.
			throw new LinkedArtifactNotFoundException("Failed to retrieve one of these links: "
					+ batchApiFormattedQueryParameterString, e);
		}
	}
}
