/*
 * Produces a 64-bit key from an entity's field values, optionally mixed with a repository handle's
 * hash code. Both public methods go through computeHashCode. It starts a Murmur3 128-bit hasher
 * and writes the handle's hashCode first, if there is one. It then funnels the entity through
 * EntityFunnel and keeps the first eight bytes of the 128-bit result as a long. The funnel walks
 * every field given by FieldIterable and writes the field's hashCode followed by its non-empty
 * values; nested entities are walked in place.
 */
package com.selvovo.hub.sql.hashing;

import com.google.common.base.Preconditions;
import com.google.common.hash.Funnel;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.google.common.hash.PrimitiveSink;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;

import java.util.Collection;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class EntityIndexHasher {
    /**
     * Holds no state, so the single constant can serve every hasher.
     */
    private enum EntityFunnel implements Funnel<Entity> {
        INSTANCE;

        @Override
        public void funnel(@Nullable Entity from, @Nullable PrimitiveSink into) {
            final Entity entity = Preconditions.checkNotNull(from);
            FieldIterable.from(entity).forEach(f -> funnelAttribute(Preconditions.checkNotNull(into), f, entity));
        }

        private void funnelAttribute(final PrimitiveSink sink, Field<?> field, final Entity entity) {
            // Written even when the field is empty, so the same value under a different field
            // gives a different key.
            sink.putInt(field.hashCode());
            if (!entity.isAttributeEmpty(field)) {
                if (field.isMultiValue()) {
                    // Values are written in the collection's iteration order, so reordering them
                    // changes the key.
                    Collection<?> values = (Collection<?>) entity.getAttributeChecked(field);
                    values.forEach(v -> funnelValue(sink, v));
                } else {
                    Object value = entity.getAttributeChecked(field);
                    funnelValue(sink, value);
                }
            }
        }

        private void funnelValue(final PrimitiveSink sink, Object value) {
            if (value instanceof Entity) {
                INSTANCE.funnel((Entity) value, sink);
            } else {
                // Other values contribute only their hashCode, so two values with equal hash codes
                // hash identically here.
                sink.putInt(value.hashCode());
            }
        }
    }

    /**
     * Compute a hash key for si.
     */
    public long hashEntity(Entity si) {
        // With no handle, no repository bytes come before the entity, so this key differs from
        // hashRepositoryEntity's key for the same entity.
        return computeHashCode(Optional.<ArtifactRepositoryHandle> empty(), si);
    }

    /**
     * Compute a hash key for si, taking the repository into account.
     */
    public long hashRepositoryEntity(ArtifactRepositoryHandle repositoryHandle, Entity si) {
        Preconditions.checkNotNull(repositoryHandle, "Must provide repositoryHandle");
        return computeHashCode(Optional.of(repositoryHandle), si);
    }

    private long computeHashCode(Optional<ArtifactRepositoryHandle> repositoryHandle, Entity entity) {
        Preconditions.checkNotNull(entity, "Must provide entity");
        final Hasher hash = Hashing.murmur3_128().newHasher();
        // The handle goes in before the entity, and changing this order changes every stored key.
        repositoryHandle.ifPresent(t -> hash.putInt(t.hashCode()));
        hash.putObject(entity, EntityFunnel.INSTANCE);
        return hash.hash().asLong();
    }

}
