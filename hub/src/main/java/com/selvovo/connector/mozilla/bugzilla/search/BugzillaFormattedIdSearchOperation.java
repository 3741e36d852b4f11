/*
 * Searches for one bug by formatted ID, and rejects IDs that are not whole numbers before any
 * request is made.
 */
package com.selvovo.connector.mozilla.bugzilla.search;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BugzillaFormattedIdSearchOperation extends BugzillaAbstractSearchOperation {
    private static final Logger LOGGER = LoggerFactory.getLogger(BugzillaFormattedIdSearchOperation.class);

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
        // Any IllegalArgumentException from the search is logged at info level and not rethrown,
        // including the one raised for an invalid ID. An invalid ID therefore leaves the visitor
        // with no results.
        try {
            super.performSearch(searchDefinition, visitor);
        } catch (IllegalArgumentException e) {
            LOGGER.info("Can't search for this bug as the ID is invalid", e);
        }
    }

    @Override
    String searchUrl(SearchDefinition searchDefinition) {
        String formattedId = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);
        checkValidFormattedId(formattedId);
        return "/bug?id={#$formatted_id}";
    }

    private void checkValidFormattedId(String formattedId) {
        // tryParse returns null for text that is not a decimal long, such as "BUG-12" or a value
        // beyond the long range. "123" and "-5" both pass.
        Long longValue = Longs.tryParse(formattedId);
        Preconditions.checkArgument(longValue != null, "Invalid Bug ID: " + formattedId);
    }
}
