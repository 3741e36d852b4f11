/*
 * Spring component providing a Serializer bound to MigrationState, with all of its behavior
 * inherited from Serializer.
 */
package com.selvovo.hub.migration;

import com.selvovo.artifacts.serialization.Serializer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MigrationStateSerializer extends Serializer<MigrationState> {

    @Inject
    MigrationStateSerializer() {
        super(MigrationState.class);
    }
}
