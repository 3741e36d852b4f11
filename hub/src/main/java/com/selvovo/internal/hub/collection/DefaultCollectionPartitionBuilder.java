/*
 * Concrete CollectionPartitionBuilder that passes both constructors to the superclass. It
 * redeclares id as a public method that delegates to the superclass and takes a @Nullable
 * argument.
 */
package com.selvovo.internal.hub.collection;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;

import org.eclipse.jdt.annotation.Nullable;

public class DefaultCollectionPartitionBuilder extends CollectionPartitionBuilder {

    public DefaultCollectionPartitionBuilder(CollectionPartition collectionPartition) {
        super(collectionPartition);
    }

    public DefaultCollectionPartitionBuilder(Schema schema, ArtifactRepositoryHandle repositoryHandle) {
        super(schema, repositoryHandle);
    }

    @Override
    public CollectionPartitionBuilder id(@Nullable String id) {
        return super.id(id);
    }

}
