/*
 * Maps domain configuration change consequences to REST edit consequences. Each one carries the
 * element's type label, its element label, a REST entity action converted from the domain action,
 * and the optional message. The list conversion leaves out any consequence whose element label is
 * null or empty.
 */
package com.selvovo.services.rest.model.converters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.services.rest.model.RestEditConsequence;
import com.selvovo.services.rest.model.RestEntityAction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

class EditConsequenceConverter {

    List<RestEditConsequence> toRestEditConsequences(List<ConfigurationChangeConsequence> consequences) {
        // A null list fails here with NullPointerException; an empty list gives an empty result.
        checkNotNull(consequences);
        List<RestEditConsequence> modelConsequences = new ArrayList<RestEditConsequence>();
        for (ConfigurationChangeConsequence consequence : consequences) {
            // Consequences without an element label are left out
            RestEditConsequence editConsequence = toRestEditConsequence(consequence);
            // Strings.isNullOrEmpty treats null and "" the same, so both are skipped.
            if (!Strings.isNullOrEmpty(editConsequence.getElementLabel())) {
                modelConsequences.add(toRestEditConsequence(consequence));
            }
        }
        return modelConsequences;
    }

    RestEditConsequence toRestEditConsequence(ConfigurationChangeConsequence consequence) {
        checkNotNull(consequence);
        // An absent message becomes null in the REST model.
        return new RestEditConsequence(consequence.getConfigurationElementTypeLabel(),
                consequence.getConfigurationElementLabel(), convertToModelEntityAction(consequence), consequence
                        .getMessage().orElse(null));
    }

    private RestEntityAction convertToModelEntityAction(ConfigurationChangeConsequence consequence) {
        // A null entity action makes the switch throw NullPointerException before any case is
        // checked.
        switch (consequence.getEntityAction()) {
        case DELETE:
            return RestEntityAction.DELETE;
        case NONE:
            return RestEntityAction.NONE;
        case UPDATE:
            return RestEntityAction.UPDATE;
        // Reached for any EntityAction constant other than DELETE, NONE and UPDATE, which stops
        // the conversion with IllegalStateException.
        default:
            throw new IllegalStateException(MessageFormat.format("Invalid consequence EntityAction: {0}", consequence
                    .getEntityAction()));
        }
    }

}
