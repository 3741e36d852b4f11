/*
 * Carries out a workflow transition on a release by posting to its start or abort endpoint. The
 * action is chosen from the transition id, which XlReleaseRetrieveArtifactWorkflowOperation sets
 * to an enum constant name. For abort, the server version kept by the repository state provider
 * decides whether a comment body is sent.
 */
package com.selvovo.connector.xebialabs.xlrelease.transition;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.xebialabs.xlrelease.model.XlReleaseAbortComment;
import com.selvovo.connector.xebialabs.xlrelease.repository.XlReleaseRetrieveRepositoryStateOperation;
import com.selvovo.connector.xebialabs.xlrelease.repository.XlReleaseVersion;

import java.text.MessageFormat;

import javax.inject.Inject;

public class XlReleasePerformTransitionOperation extends PerformArtifactTransitionOperation {

    @Inject
    private RestClient client;

    @Inject
    private RepositoryStateProvider stateProvider;

    @Override
    protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta) {
        // valueOf throws IllegalArgumentException for an id that names no Transitions constant.
        // The default branch below is reached only if the enum gains a constant that has no case
        // here.
        switch (XlReleaseRetrieveArtifactWorkflowOperation.Transitions.valueOf(transitionDelta.toTransition().getId())) {
        case START:
            // {#id} is a placeholder in the path, and the response is read as Void, so no body is
            // used.
            client
                .createPost("releases/{#id}/start")
                .execute(Void.class);
            break;
        case ABORT:
            RestRequest request = client
                                .createPost("releases/{#id}/abort");
            // A server at 9.0.0 or later receives an XlReleaseAbortComment body, while an older
            // server receives the bare POST.
            if(isVersion900OrHigher()) {
                request.execute(Void.class, new XlReleaseAbortComment("Aborting Release"));
            }
            else {
                request.execute(Void.class);
            }
            break;
        default:
            throw new IllegalArgumentException(MessageFormat.format("Unknown transition {0}", transitionDelta.toTransition()));
        }
    }



    /**
     * Reads SERVER_VERSION from the current repository state, and the version object applies the
     * 9.0.0 threshold.
     */
    private boolean isVersion900OrHigher() {
        XlReleaseVersion version = stateProvider.get().get(XlReleaseRetrieveRepositoryStateOperation.SERVER_VERSION);
        return version.is900OrHigher();
    }
}
