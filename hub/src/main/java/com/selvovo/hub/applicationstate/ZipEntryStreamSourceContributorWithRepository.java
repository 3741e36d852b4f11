/*
 * Base for contributors whose sources depend on artifact repositories. They report unreachable
 * repositories to a tracker that other contributors can consult.
 */
package com.selvovo.hub.applicationstate;

import com.google.common.collect.Sets;
import com.selvovo.artifacts.ArtifactRepositoryHandle;

import java.util.List;
import java.util.Set;

public abstract class ZipEntryStreamSourceContributorWithRepository implements ZipEntryStreamSourceContributor {

    public static class UnavailableRepositoryTracker {

        /**
         * A concurrent set, because one tracker is shared by contributors running in a parallel
         * stream.
         */
        private final Set<ArtifactRepositoryHandle> unavailableRepositories = Sets.newConcurrentHashSet();

        public void addUnavailableRepository( ArtifactRepositoryHandle handle ) {
            unavailableRepositories.add( handle );
        }

        public boolean isRepositoryAvailable( ArtifactRepositoryHandle handle ) {
            return !unavailableRepositories.contains( handle );
        }

    }

    public abstract List<ZipEntryStreamSource> getSources(UnavailableRepositoryTracker repositoryTracker) ;

    @Override
    public List<ZipEntryStreamSource> getSources() {
        // Without a caller's tracker, a fresh one is used, so nothing it records reaches other
        // contributors.
        return getSources( new UnavailableRepositoryTracker() );
    }


}
