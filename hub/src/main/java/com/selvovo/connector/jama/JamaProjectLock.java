/*
 * Supplies JamaClient instances through a RepositoryClientProvider built with the sharedExclusive
 * lifecycle strategy and the ArtifactFields.PROJECT field. JamaClient is empty, so creating and
 * disposing one costs nothing. Whatever effect callers get comes from the strategy and field
 * handed to the superclass.
 */
package com.selvovo.connector.jama;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.javatransport.RepositoryClientLifecycle;
import com.selvovo.artifacts.javatransport.RepositoryClientLifecycleStrategy;
import com.selvovo.artifacts.javatransport.RepositoryClientProvider;
import com.selvovo.artifacts.schema.ArtifactFields;

public class JamaProjectLock extends RepositoryClientProvider<JamaClient> {

    public JamaProjectLock() {
        super(RepositoryClientLifecycleStrategy.sharedExclusive(), new RepositoryClientLifecycle<JamaClient>() {
            @Override
            public JamaClient create(ArtifactRepository repository, Entity context) {
                // Repository and context are ignored; each call returns a new, stateless client.
                return new JamaClient();
            }

            // Nothing to release, since JamaClient holds no resources.
            @Override
            public void dispose(JamaClient client) {
            }
        }, ArtifactFields.PROJECT);
    }

}
