/*
 * Pushes the changes in an ArtifactDelta to a Trello card through the injected RestClient.
 * updateArtifact is the only entry point: it sends one PUT for changed standard fields, writes
 * each changed custom field, posts new comments, then adds and removes attachments for web links
 * and card-to-card links. Each step is driven by the delta's changed fields or its link deltas.
 * For each card-link field, target cards are fetched in one batch before any attachment for that
 * field is posted.
 */
package com.selvovo.connector.trello.crud;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.trello.convert.TrelloToPayloadConverter;
import com.selvovo.connector.trello.model.TrelloCard;
import com.selvovo.connector.trello.schema.TrelloArtifactSchema;
import com.selvovo.connector.trello.schema.TrelloFieldProperties;
import com.selvovo.connector.trello.schema.TrelloFieldTemplates;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class TrelloUpdateArtifactOperation extends UpdateArtifactOperation {

    @Inject
    private Conversions conversions;

    /**
     * Every request in this operation goes through this client, including those made by the writer
     * and retriever built per call.
     */
    @Inject
    private RestClient client;

    /**
     * Steps run in a fixed order; an exception from any request ends the method, and the requests
     * already sent are not undone.
     */
    @Override
    protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
        // The PUT is skipped when only custom or synthetic fields changed, so a custom-field-only
        // edit sends no card update.
        if (anyStockFieldsToUpdate(artifactDelta)) {
            // The response is mapped to a TrelloCard but not used.
            client.createPut("/cards/{#id}").execute(TrelloCard.class,
                    convertToRestPayload(conversions, artifactDelta));
        }
        updateCustomFields(artifactDelta);
        createAnyNewComments(artifactDelta);
        // Web link additions are posted before removals, and neither runs unless the LINKS field
        // changed.
        if (artifactDelta.getChangedFields().contains(TrelloArtifactSchema.LINKS)) {
            createNewWebLinks(artifactDelta);
            deleteRemovedWebLinks(artifactDelta);
        }

        // The unchecked lookup is used because the schema may lack a children field, in which case
        // it returns null and the step is skipped.
        Field<List<ArtifactLink>> childrenField = artifactDelta.toArtifact().getSchema().getField(
                TrelloFieldTemplates.CHILDREN);
        if (childrenField != null && artifactDelta.getChangedFields().contains(childrenField)) {
            // Children attachments use the short URL built from the target card's id, not the
            // card's own url.
            createNewArtifactLinks(artifactDelta, TrelloFieldTemplates.CHILDREN, TrelloCard::getUrlForHelloEpicChildReference);
        }

        if (artifactDelta.getChangedFields().contains(TrelloArtifactSchema.RELATED_TO)) {
            // Related-to attachments use the target card's full url.
            createNewArtifactLinks(artifactDelta, TrelloFieldTemplates.RELATED_TO, TrelloCard::getUrl);            
        }
        // Runs on every update; it walks every field whose component type is ArtifactLink,
        // children included, and deletes each removed link's attachment.
        deleteRemovedRelatedToLinks(artifactDelta);
    }

    /**
     * Custom fields are filtered out first, then any remaining non-synthetic field makes this
     * true; for example, a delta that changes only a custom field gives false.
     */
    private boolean anyStockFieldsToUpdate(final ArtifactDelta delta) {
        return delta.getChangedFields()
            .stream()
            .filter(FieldPredicates.not(FieldPredicates.withPropertyValue(TrelloArtifactSchema.IS_CUSTOM_FIELD, true)))
            .anyMatch(TrelloFieldProperties::fieldIsNotSynthetic);
    }

    /**
     * The payload is built from the delta's changed fields only, so unchanged fields are left out
     * of the PUT body.
     */
    public static Map<String, Object> convertToRestPayload(final Conversions conversions, final ArtifactDelta delta) {
        return new TrelloToPayloadConverter(conversions.forEntity(delta), delta.getChangedFields())
            .createPayloadMap();
    }

    /**
     * Each changed custom field is converted to a String and sent by its own writer call; fields
     * without the custom flag are left to the PUT.
     */
    private void updateCustomFields(final ArtifactDelta delta) {
        final ToModelValueConversion conversion = conversions.forEntity(delta);
        final TrelloCustomFieldWriter writer = new TrelloCustomFieldWriter(client);
        delta.getChangedFields()
            .stream()
            .filter(FieldPredicates.withPropertyValue(TrelloArtifactSchema.IS_CUSTOM_FIELD, true))
            .forEach(f -> writer.write(f, conversion.convertValueOf(f).to(String.class)));
    }

    private void createAnyNewComments(final ArtifactDelta delta) {
        if (delta.getChangedFields().contains(TrelloArtifactSchema.COMMENTS)) {
            createNewComments(delta);
        }
    }

    /**
     * New comments are converted to one map per comment and posted one at a time, in order; an
     * empty list sends nothing.
     */
    private void createNewComments(final ArtifactDelta delta) {
        conversions.forEntity(delta)
            .convert(ArtifactFields.COMMENTS, delta.getCommentsDelta().getNewComments())
            .toListOf(Map.class)
            .stream()
            .forEachOrdered(
                    (commentPayload) -> client.createPost("/cards/{#id}/actions/comments")
                        .execute(Void.class, commentPayload));
    }

    /**
     * The function picks which URL form of the target card is attached. relatedToField holds
     * whatever field the template resolves to, not only the related-to field.
     */
    private void createNewArtifactLinks(final ArtifactDelta delta, FieldTemplate<List<ArtifactLink>> fieldTemplate, Function<TrelloCard, String> cardToUrlFunction) {
        final Field<List<ArtifactLink>> relatedToField = delta.toArtifact()
            .getSchema()
            .getFieldChecked(fieldTemplate);
        final List<ArtifactLink> newValues = delta.getArtifactLinksDelta(relatedToField).getNewValues();
        // All targets are resolved before the first POST, so a link whose target card is missing
        // throws before any attachment for this field is created.
        Map<ArtifactLink, TrelloCard> targetMap = getTargetsForLinks(newValues);
        newValues.stream()
            .forEachOrdered(link -> client.createPost("/cards/{#id}/attachments?url={linkUrl}",
                    cardToUrlFunction.apply(targetMap.get(link))).execute(Void.class));
    }

    /**
     * Ids are collected in link order and fetched in one retriever call; Collectors.toMap throws
     * IllegalStateException if the same link appears twice.
     */
    private Map<ArtifactLink, TrelloCard> getTargetsForLinks(final List<ArtifactLink> links) {
        TrelloBatchLinkedCardRetriever cardRetriever = new TrelloBatchLinkedCardRetriever(client);
        final List<String> ids = links.stream()
            .map(link -> link.getTarget().getAttributeChecked(TrelloFieldTemplates.ID))
                .collect(Collectors.toList());
        final List<TrelloCard> cards = cardRetriever.retrieveCardsById(ids);
        return links.stream().collect(Collectors.toMap(Function.identity(), link -> findCardForLink(link, cards)));
    }

    /**
     * Matches the link target's ID attribute against each card's getId; the first match wins, and
     * no match throws LinkedArtifactNotFoundException.
     */
    private TrelloCard findCardForLink(final ArtifactLink link, final List<TrelloCard> cards) {
        return cards.stream()
            .filter(card -> link.getTarget()
                .getAttributeChecked(TrelloFieldTemplates.ID)
                .equals(card.getId()))
            .findFirst()
            .orElseThrow(() -> new LinkedArtifactNotFoundException(link.getTarget(),
                MessageFormat.format("Failed to find target for link {0}", link), null));
    }

    /**
     * Each removed link carries the Trello attachment id in its ID attribute, which becomes the
     * path of the DELETE.
     */
    private void deleteRemovedRelatedToLinks(final ArtifactDelta delta) {
        FieldIterable.from(delta.toArtifact())
            .componentType(ArtifactLink.class)
            .stream()
            .flatMap(f -> delta.getArtifactLinksDelta(f).getRemovedValues().stream())
            .forEachOrdered(
                    (link) -> client.createDelete("/cards/{#id}/attachments/{attachmentId}",
                            link.getAttributeChecked(ArtifactLinkFields.ID)).execute(Void.class));
    }

    /**
     * The LOCATION attribute goes into the escaped url parameter, and the name parameter is
     * appended to the URL as given.
     */
    private void createNewWebLinks(final ArtifactDelta delta) {
        final Field<List<WebLink>> webLinkField = delta.toArtifact()
            .getSchema()
            .getFieldChecked(TrelloFieldTemplates.WEBLINKS);
        delta.getWebLinksDelta(webLinkField)
            .getNewValues()
            .stream()
            .forEachOrdered(
                    (link) -> client.createPost("/cards/{#id}/attachments?url={url}{nameParam:unencoded}",
                            link.getAttributeChecked(WebLinkFields.LOCATION), getOptionalNameParam(link)).execute(Void.class));
    }

    /**
     * For example, the label "Design doc" becomes "&name=Design+doc", because the form escaper
     * turns spaces into plus signs.
     */
    private String getOptionalNameParam(final WebLink link) {
        String name = link.getAttribute(WebLinkFields.LABEL);
        if (!Strings.isNullOrEmpty(name)) {
            // the parameter is inserted unencoded, so it must be escaped as a query parameter value
            return "&name=" + UrlEscapers.urlFormParameterEscaper().escape(name);
        }
        // A null or empty label adds nothing, so the request carries only the url parameter.
        return "";
    }

    /**
     * Removed web links are deleted by the attachment id held in their ID attribute.
     */
    private void deleteRemovedWebLinks(final ArtifactDelta delta) {
        final Field<List<WebLink>> webLinkField = delta.toArtifact()
            .getSchema()
            .getFieldChecked(TrelloFieldTemplates.WEBLINKS);
        delta.getWebLinksDelta(webLinkField)
            .getRemovedValues()
            .stream()
            .forEachOrdered(
                    (link) -> client.createDelete("/cards/{#id}/attachments/{attachmentId}",
                            link.getAttribute(WebLinkFields.ID)).execute(Void.class));
    }
}
