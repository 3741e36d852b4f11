/*
 * Builds an artifact from a Trello card. It fetches the card, creates a working copy scoped by the
 * handle's type and the card's board, and then fills stock fields, custom fields, attachments,
 * weblinks, card links and comments. The field profile decides whether the attachments and
 * comments requests are made at all. Linked cards are fetched through the batch retriever and then
 * mapped back to the attachment that pointed at them.
 */
package com.selvovo.connector.trello.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.trello.convert.TrelloToEntityValueConverter;
import com.selvovo.connector.trello.model.TrelloAttachment;
import com.selvovo.connector.trello.model.TrelloAttachmentWithTarget;
import com.selvovo.connector.trello.model.TrelloCard;
import com.selvovo.connector.trello.model.TrelloCommentCard;
import com.selvovo.connector.trello.model.TrelloCustomFieldValue;
import com.selvovo.connector.trello.schema.TrelloArtifactSchema;
import com.selvovo.connector.trello.schema.TrelloArtifactSchemaScope;
import com.selvovo.connector.trello.schema.TrelloFieldTemplates;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class TrelloRetrieveArtifactOperation extends RetrieveArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactFieldProfile profile;

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {

		// The customFieldItems flag asks for the custom field values that convertCustomField later
		// reads from the card. The card has to be fetched before the working copy exists, because
		// its board id is needed to build the scope.
		TrelloCard retrievedCard = client.doGet("/cards/{#id}?fields=all&customFieldItems=true", TrelloCard.class);

		ValueWithLabel type = handle
				.getAttributeChecked(ArtifactFields.TYPE);

		ArtifactWorkingCopy workingCopy = establishWorkingCopy(type, retrievedCard);

		// Stock fields, custom fields, links and comments all write onto the same working copy,
		// which is turned into an artifact only at the end.
		convertStockFields(retrievedCard, workingCopy);
		convertCustomFields(retrievedCard, workingCopy);

		convertStandardLinksAndAttachments(workingCopy);

		if (profile.shouldRetrieve(ArtifactFields.COMMENTS)) {
			retrieveAndSetComments(workingCopy);
		}

		return workingCopy.toArtifact();
	}

	private void convertStandardLinksAndAttachments(ArtifactWorkingCopy workingCopy) {
		// A single attachments request serves all four fields and is skipped when none of them is
		// wanted. Each converter below then re-checks its own field before writing.
		if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)
				|| profile.shouldRetrieve(TrelloFieldTemplates.WEBLINKS)
				|| profile.shouldRetrieve(TrelloFieldTemplates.RELATED_TO)
				|| profile.shouldRetrieve(TrelloFieldTemplates.CHILDREN)) {

			TrelloAttachment[] linksAndAttachments = getTrelloAttachmentsAndLinks();
			convertAttachments(workingCopy, linksAndAttachments);
			convertWeblinks(workingCopy, linksAndAttachments);
			convertArtifactLinks(workingCopy, linksAndAttachments);
		}
	}

	/**
	 * The scope carries the type from the handle and the board converted from the card's board id.
	 * The working copy is created from this scope, so both values must be set before
	 * newArtifactWorkingCopy is called.
	 */
	private ArtifactWorkingCopy establishWorkingCopy(ValueWithLabel type, TrelloCard card) {

		ArtifactSchemaScope scope = newArtifactSchemaScope();
		scope.setAttribute(TrelloArtifactSchemaScope.TYPE, type);

		conversions.forEntity(scope)
				.convert(card.getBoardIdChecked())
				.applyTo(TrelloArtifactSchemaScope.BOARD);

		return newArtifactWorkingCopy(scope);
	}

	private void convertStockFields(TrelloCard retrievedCard, ArtifactWorkingCopy workingCopy) {
		new TrelloToEntityValueConverter(conversions.forEntity(workingCopy), retrievedCard, workingCopy)
				.convertOntoEntity(ArtifactWorkingCopy.class);
	}

	/**
	 * Only schema fields flagged as custom fields and requested by the profile are converted. One
	 * conversion context is created once and shared by all of them.
	 */
	private void convertCustomFields(TrelloCard retrievedCard, ArtifactWorkingCopy workingCopy) {
		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);

		workingCopy.getSchema().getFields().stream()
				.filter(FieldPredicates.withPropertyValue(TrelloArtifactSchema.IS_CUSTOM_FIELD, true))
				.filter(profile::shouldRetrieve)
				.forEach(field -> convertCustomField(field, retrievedCard, conversion));
	}

	/**
	 * Takes the first card value whose custom field id equals the field's identity. A field with
	 * no value on the card is left untouched.
	 */
	private void convertCustomField(Field<?> field, TrelloCard retrievedCard, ToEntityValueConversion conversion) {
		List<TrelloCustomFieldValue> customFieldValues = retrievedCard.getCustomFieldItems();
		Optional<TrelloCustomFieldValue> fieldValue = customFieldValues.stream()
				.filter(v -> field.getIdentity().equals(v.getCustomFieldId()))
				.findFirst();

		if (fieldValue.isPresent()) {
			conversion
					.convert(fieldValue.get().getValue())
					.applyTo(field);
		}
	}

	/**
	 * Comments must be retrieved separately from the card.
	 */
	private void retrieveAndSetComments(ArtifactWorkingCopy workingCopy) {
		// The comment cards are converted onto the comments field first and then read back, so the
		// de-duplication and sort below work on the converted Comment objects.
		List<TrelloCommentCard> cards = retrieveCommentCards();

		// generate comments
		conversions.forEntity(workingCopy)
				.convert(cards)
				.applyTo(ArtifactFields.COMMENTS);

		// sorted, removing duplicates
		List<Comment> sortedComments = workingCopy.getAttributeChecked(ArtifactFields.COMMENTS).stream()
				.distinct()
				.sorted(comparingByDateThenById(CommentFields.ID))
				.collect(Collectors.toList());

		// The cleaned list replaces the converted one. distinct relies on Comment equality, and
		// comments with the same created date fall back to ordering by comment id.
		workingCopy.setAttribute(ArtifactFields.COMMENTS, sortedComments);
	}

	private List<TrelloCommentCard> retrieveCommentCards() {
		// Each page asks for up to 1000 comment actions. The path template goes to the strategy,
		// which supplies the path for the first page.
		String apiPath = "/cards/{#id}/actions?filter=commentCard&limit=1000&page={pageIndex}";
		TrelloCommentsPaginationStrategy paginationStrategy = new TrelloCommentsPaginationStrategy(apiPath);
		List<TrelloCommentCard[]> commentPages = client.doGetPaged(
				paginationStrategy.getFirstPagePath(),
				TrelloCommentCard[].class,
				paginationStrategy);
		return commentPages.stream()
				.flatMap(Arrays::stream)
				.collect(Collectors.toList());
	}

	/**
	 * Sorts by created date first and then by the id read through the given template. For example,
	 * two comments created at the same instant with ids "b" and "a" sort as "a", then "b".
	 */
	private <E extends Entity> Comparator<E> comparingByDateThenById(FieldTemplate<String> idFieldTemplate) {
		Comparator<E> byDate = Comparator.comparing(e -> e.getAttributeChecked(ArtifactFields.CREATED));
		Comparator<E> byId = Comparator.comparing(e -> e.getAttributeChecked(idFieldTemplate));
		return byDate.thenComparing(byId);
	}

	/**
	 * As a result of Trello supporting both attachments and weblinks, the Attachment operations we need to filter which
	 * attachments will be a weblink vs a regular attachment. Limit performing the retrieval of attachments unless one
	 * of the associated fields are needed.
	 * 
	 * @return an array of TrelloAttachments
	 */
	private TrelloAttachment[] getTrelloAttachmentsAndLinks() {
		return client.doGet("/cards/{#id}/attachments", TrelloAttachment[].class);
	}

	private void convertAttachments(ArtifactWorkingCopy workingCopy, TrelloAttachment[] linksAndAttachments) {
		if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
			// Only uploaded files count as attachments; weblinks and card links in the same shared
			// array are left to the other converters.
			List<TrelloAttachment> attachments = Arrays.stream(linksAndAttachments).filter(TrelloAttachment::isUploaded)
					.collect(Collectors.toList());
			conversions.forEntity(workingCopy)
					.convert(attachments)
					.applyTo(ArtifactFields.ATTACHMENTS);
		}
	}

	private void convertWeblinks(ArtifactWorkingCopy workingCopy, TrelloAttachment[] linksAndAttachments) {
		if (profile.shouldRetrieve(TrelloFieldTemplates.WEBLINKS)) {
			List<TrelloAttachment> weblinks = Arrays.stream(linksAndAttachments).filter(TrelloAttachment::isWeblink)
					.collect(Collectors.toList());
			conversions.forEntity(workingCopy)
					.convert(weblinks)
					.applyTo(TrelloFieldTemplates.WEBLINKS);
		}
	}

	private void convertArtifactLinks(ArtifactWorkingCopy workingCopy, TrelloAttachment[] linksAndAttachments) {
		if (profile.shouldRetrieve(TrelloFieldTemplates.RELATED_TO)
				|| profile.shouldRetrieve(TrelloFieldTemplates.CHILDREN)) {

			// Only links whose target card came back are returned here. The batch retriever drops
			// links that fail its URL pattern, entries with an error, and entries without a card.
			List<TrelloAttachmentWithTarget> cardLinks = resolveArtifactLinksWithTargets(linksAndAttachments);
			// partitioningBy always yields both keys, so the two get calls below return possibly
			// empty lists and never null. Links flagged by isHelloEpicAddOnLink go to children,
			// and all others go to related-to.
			Map<Boolean, List<TrelloAttachmentWithTarget>> isHelloEpicMap = cardLinks.stream()
					.collect(Collectors.partitioningBy(TrelloAttachmentWithTarget::isHelloEpicAddOnLink));

			conversions.forEntity(workingCopy)
					.convert(isHelloEpicMap.get(Boolean.FALSE))
					.applyTo(TrelloFieldTemplates.RELATED_TO);

			// RELATED_TO is always applied once this block runs, but CHILDREN is applied only when
			// the schema has that field.
			if (workingCopy.getSchema().hasField(TrelloFieldTemplates.CHILDREN)) {
				conversions.forEntity(workingCopy)
						.convert(isHelloEpicMap.get(Boolean.TRUE))
						.applyTo(TrelloFieldTemplates.CHILDREN);
			}
		}
	}

	/**
	 * Trello internal links require performing an additional GET to fetch the card. This method is batching as many of
	 * these calls together as possible.
	 * 
	 * @param linksAndAttachments
	 * @return list of fully resolved TrelloAttachmentTargets
	 */
	private List<TrelloAttachmentWithTarget> resolveArtifactLinksWithTargets(TrelloAttachment[] linksAndAttachments) {
		// The batch retriever sends at most ten routes per request. For example, 23 internal links
		// become three batch calls of 10, 10 and 3 routes.
		TrelloBatchLinkedCardRetriever batchRetriever = new TrelloBatchLinkedCardRetriever(client);

		List<TrelloAttachment> cardLinks = Arrays.stream(linksAndAttachments).filter(TrelloAttachment::isInternalLink)
				.collect(Collectors.toList());

		// Each fetched card is paired with the first link whose URL contains the card's id or
		// short URL, so a card reached through two links pairs with the same first link both
		// times.
		return batchRetriever.retrieveCardsByLinkUrls(cardLinks)
				.stream()
				.map(card -> new TrelloAttachmentWithTarget(findLinkForCard(card, cardLinks), card))
				.collect(Collectors.toList());
	}

	/**
	 * When no link matches, the ConnectorException propagates out of retrieveArtifact instead of
	 * skipping that one card.
	 */
	private TrelloAttachment findLinkForCard(TrelloCard card, List<TrelloAttachment> cardLinks) {
		return cardLinks.stream()
				.filter(link -> targetCardMatchesLink(card, link))
				.findFirst()
				.orElseThrow(() -> new ConnectorException(
						MessageFormat.format("Failed to map back {0} back to a link", card.getUrl())));
	}

	private boolean targetCardMatchesLink(TrelloCard target, TrelloAttachment link) {
		boolean matchesById = link.getUrl().contains(target.getId());
		boolean matchesByShortUrl = link.getUrl().contains(target.getShortUrl());

		return matchesById || matchesByShortUrl;
	}
}
