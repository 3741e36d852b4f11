/*
 * Turns an artifact's converted values into a new PivotalTask. The summary becomes the
 * description, the parent-story creation field becomes the story ID, and the complete flag is
 * converted to a Boolean.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.pivotal.tracker.model.PivotalTask;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;

public class PivotalTaskBuilder {

    /**
     * Stateless and static; each call builds a new task from the given conversion.
     */
    public static PivotalTask buildPivotalTask(ToModelValueConversion conversion) {
        PivotalTask pivotalTask = new PivotalTask();
        pivotalTask.setDescription(conversion.convertValueOf(ArtifactFields.SUMMARY).to(String.class));
        pivotalTask.setStoryId(conversion.convertValueOf(PivotalFields.PARENT_STORY_CREATION).to(String.class));
        pivotalTask.setComplete(conversion.convertValueOf(PivotalFields.COMPLETE).to(Boolean.class));
        return pivotalTask;
    }

}
