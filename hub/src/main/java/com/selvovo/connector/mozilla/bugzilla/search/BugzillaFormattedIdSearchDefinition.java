/*
 * Declares the single formatted-ID field a caller fills in to search for one Bugzilla bug by its
 * ID.
 */
package com.selvovo.connector.mozilla.bugzilla.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaFieldBuilders;

public class BugzillaFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {
    public static final Field<String> FORMATTED_ID = BugzillaFieldBuilders.formattedId().create();
}
