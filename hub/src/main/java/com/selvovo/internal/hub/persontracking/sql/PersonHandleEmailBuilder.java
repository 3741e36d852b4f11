/*
 * Joins an email local part and a domain into one address string, and returns an empty string when
 * both are absent.
 */
package com.selvovo.internal.hub.persontracking.sql;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class PersonHandleEmailBuilder {

    public String buildEmail(StoredPersonMetadata metadata) {
        return buildEmail(Optional.ofNullable(metadata.getEmailLocalPart()),
                Optional.ofNullable(metadata.getEmailDomain()));
    }

    public String buildEmail(Optional<String> emailLocalPart, Optional<String> emailDomain) {
        if (!emailLocalPart.isPresent() && !emailDomain.isPresent()) {
            return "";
        }

        // When only one part is present, the missing side stays empty: local part "ann" with no
        // domain gives "ann@".
        return emailLocalPart.orElse("") + "@" + emailDomain.orElse("");
    }

}
