/*
 * Binds the generic SerializationService to PersonHandle, passing a string compression service and
 * PersonHandleSerializer to the base constructor. deserialize is overridden only to forward to the
 * base implementation; the repository id backfill calls it on each stored handle.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.person.PersonHandleSerializer;
import com.selvovo.hub.sql.serialization.SerializationService;
import com.selvovo.hub.sql.serialization.StringCompressionService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlPersonHandleSerializationService extends SerializationService<PersonHandle> {

    @Inject
    public SqlPersonHandleSerializationService(StringCompressionService compressionService,
            PersonHandleSerializer delegate) {
        super(compressionService, delegate);
    }

    @Override
    public PersonHandle deserialize(String serializedForm) {
        return super.deserialize(serializedForm);
    }
}
