/*
 * Builds the search text for a person handle from its display name, email and handle ID. Both
 * toSearchText overloads go through buildPersonHandleLabel, which gets the address from the email
 * builder. They then lowercase the label and have SqlStringLengthService truncate it.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.SqlStringLengthService;

import java.util.Locale;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class PersonHandleSearchTextService {
    /**
     * Upper bound passed to the truncation service for every search text built here.
     */
    private static final int MAX_SEARCH_TEXT_LENGTH = 900;

    private final PersonHandleEmailBuilder emailBuilder;
    private final SqlStringLengthService stringLengthService;

    @Inject
    public PersonHandleSearchTextService(PersonHandleEmailBuilder emailBuilder,
            SqlStringLengthService stringLengthService) {
        this.emailBuilder = emailBuilder;
        this.stringLengthService = stringLengthService;
    }

    public String toSearchText(String personHandleId, StoredPersonMetadata metadata) {
        String personHandleLabel = buildPersonHandleLabel(personHandleId,
                Optional.ofNullable(metadata.getDisplayName()), Optional.ofNullable(metadata.getEmailLocalPart()),
                Optional.ofNullable(metadata.getEmailDomain()));
        // Locale.ENGLISH keeps lowercasing independent of the server's default locale, whose
        // rules, such as the Turkish dotless i, could change the stored text. Truncation runs
        // after lowercasing, so the limit applies to the final string.
        return stringLengthService.truncate(personHandleLabel.toLowerCase(Locale.ENGLISH), MAX_SEARCH_TEXT_LENGTH);
    }

    public String toSearchText(String personHandleId, Optional<String> displayName, Optional<String> emailLocalPart,
            Optional<String> emailDomain) {
        String personHandleLabel = buildPersonHandleLabel(personHandleId, displayName, emailLocalPart, emailDomain);
        return stringLengthService.truncate(personHandleLabel.toLowerCase(Locale.ENGLISH), MAX_SEARCH_TEXT_LENGTH);
    }

    public String buildPersonHandleLabel(String personHandleId, Optional<String> displayName,
            Optional<String> emailLocalPart, Optional<String> emailDomain) {
        StringBuilder labelBuilder = new StringBuilder();

        if (displayName.isPresent()) {
            labelBuilder.append(displayName.get());
            labelBuilder.append(" ");
        }

        String email = emailBuilder.buildEmail(emailLocalPart, emailDomain);
        if (!email.isEmpty()) {
            labelBuilder.append(email);
            labelBuilder.append(" ");
        }

        boolean shouldEncloseIdInBrackets = shouldEncloseIdInBrackets(displayName, email);
        if (shouldEncloseIdInBrackets) {
            labelBuilder.append("(");
        }
        // the ID is always included
        labelBuilder.append(personHandleId);
        if (shouldEncloseIdInBrackets) {
            labelBuilder.append(")");
        }

        return labelBuilder.toString();
    }

    /*
     * The ID is enclosed in brackets only when it is preceded by a display name or an email.
     */
    private boolean shouldEncloseIdInBrackets(Optional<String> displayName, String email) {
        return displayName.isPresent() || !email.isEmpty();
    }

}
