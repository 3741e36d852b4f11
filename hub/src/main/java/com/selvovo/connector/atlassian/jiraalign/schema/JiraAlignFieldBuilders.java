/*
 * Supplies fresh, partly configured field builders for JiraAlign fields that several schemas
 * share. Each caller adds its own identity, dependency or other settings and then calls create().
 * Each method starts a new builder chain on every call, which lets JiraAlignFields derive PROGRAM
 * and PRIMARY_PROGRAM from the same program() without one changing the other.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ContainerLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;

/**
 * DSL methods for creating common JiraAlign fields. Reuse to ensure consistency.
 */
public class JiraAlignFieldBuilders {

    /**
     * Returned without create() and without a dependency, because the program field it depends on
     * differs by caller; like program(), its options are listed under the "programs" endpoint
     * name.
     */
    static ContainerLinkCollectionFieldBuilder additionalPrograms() {
        return Fields.newMultiContainerLinkField()
                .mapsTo(JiraAlignFieldTemplates.PROGRAMS)
                .label("Additional Programs")
                .identity("additionalProgramIds")
                .property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "programs")
                .flatHierarchy();
    }

    static DateTimeFieldBuilder modified() {
        return Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED).readOnly();
    }

    static ContainerLinkFieldBuilder program() {
        return Fields.newContainerLinkField()
                .mapsTo(JiraAlignFieldTemplates.PROGRAM)
                .property(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT, "programs")
                .flatHierarchy()
                .required();
    }

    static DateTimeFieldBuilder createDate() {
        return Fields.newDateTimeField()
                .mapsTo(ArtifactFields.CREATED)
                .identity("createDate")
                .readOnly();
    }

    static DefaultFieldBuilder<Revision> revision() {
        return Fields.newRevisionField()
                     .mapsTo(ArtifactFields.REVISION)
                     .readOnly();
    }

}
