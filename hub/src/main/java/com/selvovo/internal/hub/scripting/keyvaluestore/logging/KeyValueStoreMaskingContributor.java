/*
 * Supplies the secret values that logging masks, taken from key value stores. The inherited
 * AbstractEntityMaskingContributor machinery calls getSecrets. The base class receives the
 * TemporarySecretMaskingContributor, and collectEntitySecrets is inherited from it.
 */
package com.selvovo.internal.hub.scripting.keyvaluestore.logging;

import com.selvovo.hub.logging.masking.AbstractEntityMaskingContributor;
import com.selvovo.hub.logging.masking.TemporarySecretMaskingContributor;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStore;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreService;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreType;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class KeyValueStoreMaskingContributor extends AbstractEntityMaskingContributor<KeyValueStore> {

    private final KeyValueStoreService keyValueStoreService;

    @Inject
    public KeyValueStoreMaskingContributor(KeyValueStoreService keyValueStoreService,
            TemporarySecretMaskingContributor temporarySecretMaskingContributor) {
        super(temporarySecretMaskingContributor);
        this.keyValueStoreService = keyValueStoreService;
    }

    @Override
    protected Set<String> getSecrets() {
        // Only CONFIDENTIAL stores contribute. Each store's secrets are flattened into one Set, so
        // a value repeated across stores is kept once. With no confidential stores the result is
        // an empty set.
        return keyValueStoreService.list().stream().filter(kvs -> KeyValueStoreType.CONFIDENTIAL.equals(kvs.getType()))
                .map(this::collectEntitySecrets).flatMap(Collection::stream).collect(Collectors.toSet());
    }
}
