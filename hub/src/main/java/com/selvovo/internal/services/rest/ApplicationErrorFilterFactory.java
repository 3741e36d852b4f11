/*
 * Builds a text predicate over application errors that matches, ignoring case, when the text
 * appears in the error code, the message, the detailed message content, or the resolved label of
 * any cause-context or participant-context element handle. The partial predicates are joined with
 * Predicate.or, so they are tried left to right and stop at the first match. Labels are resolved
 * through the configuration element reference converter, and handles without a label never match.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.internal.services.rest.converters.ConfigurationElementReferenceConverter;

import java.util.Locale;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ApplicationErrorFilterFactory {
    private final ConfigurationElementReferenceConverter configurationElementReferenceConverter;

    @Inject
    ApplicationErrorFilterFactory(
            ConfigurationElementReferenceConverter
                    configurationElementReferenceConverter) {
        this.configurationElementReferenceConverter = checkNotNull(configurationElementReferenceConverter);
    }

    /**
     * A null filterText fails here with NullPointerException rather than later inside a predicate.
     * For example, "time" matches an error whose message is "Timeout while polling".
     */
    Predicate<ApplicationError> createFilterForText(String filterText) {
        checkNotNull(filterText);
        // The plain string checks come before the two context checks, so label resolution runs
        // only when code, message and details do not match.
        return filterByErrorCode(filterText).or(filterByMessage(filterText))
                .or(filterByDetailedMessage(filterText))
                .or(filterByCauseContext(filterText))
                .or(filterByParticipantContext(filterText));
    }

    private Predicate<ApplicationError> filterByErrorCode(String filterText) {
        return (e) -> containsCaseInsensitive(e.getCode(), filterText);
    }

    private Predicate<ApplicationError> filterByMessage(String filterText) {
        return (e) -> containsCaseInsensitive(e.getMessage(), filterText);
    }

    private Predicate<ApplicationError> filterByDetailedMessage(String filterText) {
        return (e) -> containsCaseInsensitive(e.getDetailedMessage().getContent(), filterText);
    }

    private Predicate<ApplicationError> filterByCauseContext(String filterText) {
        // Matches when any handle in the cause context has a label containing the text.
        return (e) -> e.getCauseContext().getElementHandles().stream()
                .anyMatch(filterByCauseContextLabel(filterText.toLowerCase(Locale.ENGLISH)));
    }

    private Predicate<ElementHandle> filterByCauseContextLabel(String filterText) {
        return (elem) -> filterByLabel(elem, filterText);
    }

    private Predicate<ApplicationError> filterByParticipantContext(String filterText) {
        // Works like the cause-context check, but over the participant context's handles.
        return (e) -> e.getParticipantContext().getElementHandles().stream()
                .anyMatch(filterByParticipantContextLabel(filterText.toLowerCase(Locale.ENGLISH)));
    }

    private Predicate<ElementHandle> filterByParticipantContextLabel(String filterText) {
        return (elem) -> filterByLabel(elem, filterText);
    }

    /**
     * A handle with no resolvable label does not match the text filter.
     */
    private boolean filterByLabel(ElementHandle handle, String filterText) {
        // getLabel returns an Optional, and an empty result falls through to false.
        return configurationElementReferenceConverter.getLabel(handle)
                .map((label) -> containsCaseInsensitive(label, filterText))
                .orElse(false);
    }

    private boolean containsCaseInsensitive(String text, String filterText) {
        // Locale.ENGLISH keeps lowercasing the same on every server locale, avoiding cases such as
        // the Turkish dotless i. The text must not be null, since it is dereferenced directly.
        return text.toLowerCase(Locale.ENGLISH).contains(filterText.toLowerCase(Locale.ENGLISH));
    }

}
