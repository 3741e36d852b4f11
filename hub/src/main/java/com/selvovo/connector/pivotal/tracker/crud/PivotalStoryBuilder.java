/*
 * Builds the Pivotal model for a regular story on top of the common story builder. This builder
 * owns a PivotalStory instance and hands it out through getStory. It also sets the estimate, which
 * the common attributes do not cover.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.pivotal.tracker.model.PivotalCommonStory;
import com.selvovo.connector.pivotal.tracker.model.PivotalStory;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;

public class PivotalStoryBuilder extends PivotalCommonStoryBuilder {
    private final PivotalStory pivotalStory;

    public PivotalStoryBuilder(Artifact artifact, ArtifactDelta artifactDelta) {
        super(artifact, artifactDelta);
        pivotalStory = new PivotalStory();
    }

    @Override
    protected void populateAttributes(ToModelValueConversion conversion) {
        // The parent fills the shared attributes first. After that, the estimate is converted to a
        // String and set on this builder's own story.
        super.populateAttributes(conversion);
        pivotalStory
                .setEstimate(conversion.convertValueOf(PivotalFields.ESTIMATE).to(String.class));
    }

    @Override
    protected PivotalCommonStory getStory() {
        return pivotalStory;
    }
}
