/*
 * Supplies clients to the base provider under a shared-exclusive lifecycle strategy and passes it
 * the artifact type field. Each create call builds a new client, and dispose does nothing.
 */
package com.selvovo.connector.intland.codebeamer;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.javatransport.RepositoryClientLifecycle;
import com.selvovo.artifacts.javatransport.RepositoryClientLifecycleStrategy;
import com.selvovo.artifacts.javatransport.RepositoryClientProvider;
import com.selvovo.artifacts.schema.ArtifactFields;

public class CodeBeamerPositionUpdateLockProvider extends RepositoryClientProvider<CodeBeamerClient> {

	public CodeBeamerPositionUpdateLockProvider() {
		super(RepositoryClientLifecycleStrategy.sharedExclusive(), new RepositoryClientLifecycle<CodeBeamerClient>() {

			@Override
			public CodeBeamerClient create(ArtifactRepository repository, Entity e) {
				// The repository and entity arguments are ignored, so every client starts out the
				// same.
				return new CodeBeamerClient();
			}

			@Override
			public void dispose(CodeBeamerClient client) {
			}

		}, ArtifactFields.TYPE);
	}

}
