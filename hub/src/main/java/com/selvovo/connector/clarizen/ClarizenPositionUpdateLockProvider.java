/*
 * Supplies ClarizenClient instances to the repository client framework under the sharedExclusive
 * lifecycle strategy. Each client is a plain new object with no per-repository state, so creation
 * ignores both the repository and the context, and disposal has nothing to release.
 */
package com.selvovo.connector.clarizen;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.javatransport.RepositoryClientLifecycle;
import com.selvovo.artifacts.javatransport.RepositoryClientLifecycleStrategy;
import com.selvovo.artifacts.javatransport.RepositoryClientProvider;

public class ClarizenPositionUpdateLockProvider extends RepositoryClientProvider<ClarizenClient> {

    public ClarizenPositionUpdateLockProvider() {
        super(RepositoryClientLifecycleStrategy.sharedExclusive(), new RepositoryClientLifecycle<ClarizenClient>() {

            @Override
            public ClarizenClient create(ArtifactRepository repository, Entity clientContext) {
                return new ClarizenClient();
            }

            @Override
            public void dispose(ClarizenClient client) {
                // nothing to release
            }
        });

    }
}
