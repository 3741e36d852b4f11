/*
 * Storage contract for person handles. It counts handles and lists labelled handle options for
 * selection, resolves handles to ids and back, and tracks handles whose metadata has not been
 * retrieved yet.
 */
package com.selvovo.hub.person;

import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.person.settings.UserCountSettings;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public interface PersonHandleStorageService {
    
    /**
     * Pairs a handle id with a display label. As an interface member, it is implicitly public.
     */
    static class PersonHandleOption {
        private final String personHandleId;
        private final String label;
        
        public PersonHandleOption(String personHandleId, String label) {
            this.personHandleId = personHandleId;
            this.label = label;
        }
        
        public String getPersonHandleId() {
            return personHandleId;
        }
        public String getLabel() {
            return label;
        }
    }
    
    long countPersistedHandles(String filter);
    
    List<PersonHandleOption> listPersonHandleOptions(String filter, Optional<String> exclusionId, int pageSize);
    
    List<PersonHandleOption> getHandleOptionForHandles(List<String> personHandleIds, Optional<String> filter);

    /**
     * @param settings the override to check
     * @return whether the given person reconciliation override is valid
     */
    boolean isPersonOverrideValid(UserCountSettings.PersonReconciliationOverride settings);

    /**
     * The Optional lets an unknown id be reported as empty.
     */
    Optional<PersonHandle> getPersonHandle(String personHandleId);

    /**
     * Returns empty when the handle has no stored id. getOrCreateHandleId instead always yields an
     * id.
     */
    Optional<String> getHandleId(PersonHandle personHandle);

    String getOrCreateHandleId(PersonHandle personHandle);

    /**
     * Results are pushed to the consumer one record at a time instead of being returned as a list.
     */
    void getMetadataByHandleId(List<String> handleIds, Consumer<PersonHandleRecord> metadataConsumer);

    void markMetadataAsRetrieved(String personHandleId);

    /**
     * Hands each handle still lacking metadata to the consumer, together with its id.
     */
    void visitRecordsWithoutMetadata(BiConsumer<String, PersonHandle> consumer);
}
