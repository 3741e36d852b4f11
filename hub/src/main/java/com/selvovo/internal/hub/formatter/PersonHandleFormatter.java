/*
 * Formats a person handle as a readable name followed by the person ID in parentheses, or as the
 * ID alone when no name field is populated.
 */
package com.selvovo.internal.hub.formatter;

import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.formatter.ValueFormatterService;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class PersonHandleFormatter extends AbstractEntityFormatter<PersonHandle> {

    @Inject
    PersonHandleFormatter(Provider<ValueFormatterService> delegate) {
        super(PersonHandle.class, delegate);
    }

    @Override
    public String format(PersonHandle value) {
        String personId = format(value, StandardFields.PERSON_ID);
        // With display name "Admin" and ID "42" the result is "Admin (42)"; the chosen field is
        // formatted through the service first.
        return getHumanReadablePersonField(value).map(v -> getValueFormatterService().format(v))
                .map(v -> MessageFormat.format("{0} ({1})", v, personId)).orElse(personId);
    }

    /**
     * Picks the first populated field in the order display name, username, email;
     * hasPopulatedField also covers schemas that lack the field.
     */
    private Optional<Object> getHumanReadablePersonField(PersonHandle personHandle) {
        if (hasPopulatedField(personHandle, StandardFields.PERSON_DISPLAY_NAME)) {
            return Optional.of(personHandle.getAttributeChecked(StandardFields.PERSON_DISPLAY_NAME));
        } else if (hasPopulatedField(personHandle, StandardFields.PERSON_USERNAME)) {
            return Optional.of(personHandle.getAttributeChecked(StandardFields.PERSON_USERNAME));
        } else if (hasPopulatedField(personHandle, StandardFields.PERSON_EMAIL)) {
            return Optional.of(personHandle.getAttributeChecked(StandardFields.PERSON_EMAIL));
        } else {
            return Optional.empty();
        }
    }
}
