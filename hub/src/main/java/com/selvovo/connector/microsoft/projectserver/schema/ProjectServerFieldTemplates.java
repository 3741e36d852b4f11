/*
 * Typed field templates that connector fields map onto, covering IDs, task link IDs, planned and
 * actual start and finish dates, and predecessor links. Each template passes the same string as
 * both arguments of newFieldTemplate, and ID is the target of ProjectServerFieldBuilders.id().
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ArtifactLink;

import java.util.Date;
import java.util.List;

public class ProjectServerFieldTemplates {
    public static final FieldTemplate<String> ID = FieldTemplate.newFieldTemplate("Id", "Id");
    public static final FieldTemplate<String> TASK_LINK_ID = FieldTemplate.newFieldTemplate("TaskLinkId", "TaskLinkId");
    public static final FieldTemplate<Date> START = FieldTemplate.newFieldTemplate("Start", "Start");
    public static final FieldTemplate<Date> FINISH = FieldTemplate.newFieldTemplate("Finish", "Finish");
    public static final FieldTemplate<Date> ACTUAL_START = FieldTemplate.newFieldTemplate("ActualStart",
            "ActualStart");
    public static final FieldTemplate<Date> ACTUAL_FINISH = FieldTemplate.newFieldTemplate("ActualFinish",
            "ActualFinish");
    /**
     * Typed as a list, so a single field can carry several predecessor links.
     */
    public static final FieldTemplate<List<ArtifactLink>> PREDECESSORS = FieldTemplate.newFieldTemplate(
            "Predecessors", "Predecessors");

    private ProjectServerFieldTemplates() {
    }
}
