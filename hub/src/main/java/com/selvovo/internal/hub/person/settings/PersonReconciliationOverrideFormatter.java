/*
 * Turns a person reconciliation override into one bracketed line naming its four ids.
 */
package com.selvovo.internal.hub.person.settings;

import com.selvovo.hub.formatter.ValueFormatter;
import com.selvovo.hub.person.settings.UserCountSettings.PersonReconciliationOverride;

import java.text.MessageFormat;

import org.springframework.stereotype.Component;

/**
 * Formatter for person reconciliation overrides
 */
@Component
class PersonReconciliationOverrideFormatter extends ValueFormatter<PersonReconciliationOverride> {

    PersonReconciliationOverrideFormatter() {
        super(PersonReconciliationOverride.class);
    }

    @Override
    public String format(PersonReconciliationOverride value) {
        // Repository r1, person a, other repository r2 and other person b give "[repository: r1,
        // person-id: a, other-repository: r2, other-person-id: b]".
        return MessageFormat.format("[repository: {0}, person-id: {1}, other-repository: {2}, other-person-id: {3}]",
                value.getHandleRepositoryId(),
                value.getHandleId(),
                value.getOtherHandleRepositoryId(),
                value.getOtherHandleId());
    }

}
