/*
 * Common contract for attachments and comments: each exposes its own id and the owning object's
 * id.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import org.eclipse.jdt.annotation.Nullable;

public interface QaSymphonySubobject {

    @Nullable
    Long getId();

    @Nullable
    Long getObjectId();

}
