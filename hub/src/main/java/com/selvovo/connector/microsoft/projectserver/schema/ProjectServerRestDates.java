/*
 * Implements the date hooks of ProjectServerAbstractDates with constants computed in UTC, so no
 * repository call is made. The scope given to the constructor is handed back unchanged by scope().
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.connector.microsoft.projectserver.ProjectServerConstants;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Provides fixed date bounds in UTC for repositories accessed through REST APIs.
 * 
 */
public class ProjectServerRestDates extends ProjectServerAbstractDates {

    private final ArtifactSchemaScope scope;

    public ProjectServerRestDates(ArtifactSchemaScope scope) {
        super(ProjectServerConstants.TIME_ZONE_UTC);
        this.scope = scope;
    }

    @Override
    protected Date retrieveProjectStartDate(UUID projectUid) {
        Calendar calendar = Calendar.getInstance(ProjectServerConstants.TIME_ZONE_UTC);
        calendar.set(1984, Calendar.FEBRUARY, 1);
        Date firstSupported = calendar.getTime();
        return firstSupported;
    }

    @Override
    protected Date retrieveMaxValue() {
        Calendar calendar = Calendar.getInstance(ProjectServerConstants.TIME_ZONE_UTC);
        calendar.set(2148, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }

    @Override
    protected ArtifactSchemaScope scope() {
        return scope;
    }

}
