/*
 * Immutable request body for the attachment resync endpoint. Lombok generates getters and an
 * all-arguments constructor that throws on null for each @NonNull field, so only
 * attachmentsToExclude may be null.
 */
package com.selvovo.internal.services.rest.doors.resyncer;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor
public class RestDoorsResyncModel {
    @NonNull
    private final String integrationId;
    @NonNull
    private final Boolean shouldLogMissing;
    @NonNull
    private final Boolean shouldSyncMissing;
    private final List<String> attachmentsToExclude;
    @NonNull
    private final Boolean shouldMatchBySize;
}
