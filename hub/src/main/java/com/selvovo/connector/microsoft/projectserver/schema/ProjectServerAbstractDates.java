/*
 * Works out the allowed date range for one project, with time components removed. The lower bound
 * is the project's start date, which subclasses fetch through retrieveProjectStartDate for the
 * UUID held in the scope's PROJECT attribute. It is stripped in the configured time zone and
 * cached after the first call. The upper bound adds 99 years to it and strips the result again in
 * UTC; subclasses may override retrieveMaxValue.
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.connector.microsoft.projectserver.ProjectServerConstants;
import com.selvovo.connector.microsoft.projectserver.convert.ProjectServerTimeComponentRemover;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Abstract representation of date limits, with the time components removed.
 */
public abstract class ProjectServerAbstractDates {

    public static final int EVENT_HORIZON_IN_YEARS = 99;

    @Nullable
    private Date minValue;

    private final ProjectServerTimeComponentRemover timeRemover;

    protected ProjectServerAbstractDates(TimeZone timeZone) {
        this.timeRemover = new ProjectServerTimeComponentRemover(timeZone);
    }

    protected Date getMinValue() {

        // Computed on first use and reused afterwards; the scope's project id must parse as a UUID
        // or fromString throws.
        if (minValue == null) {
            minValue = timeRemover.removeTime(retrieveProjectStartDate(projectUid()));
        }
        return Preconditions.checkNotNull(minValue);
    }

    protected Date getMaxValue() {
        return new ProjectServerTimeComponentRemover(ProjectServerConstants.TIME_ZONE_UTC)
                .removeTimeChecked(retrieveMaxValue());
    }

    protected Date retrieveMaxValue() {
        // Builds on the cached lower bound, so the first call here also triggers the start-date
        // lookup.
        return addYears(getMinValue(), EVENT_HORIZON_IN_YEARS);
    }

    protected abstract Date retrieveProjectStartDate(UUID projectUid);

    protected abstract ArtifactSchemaScope scope();

    private UUID projectUid() {
        return UUID.fromString(scope().getAttributeChecked(ProjectServerArtifactSchemaScope.PROJECT).getId());
    }

    private Date addYears(Date date, int years) {
        // Calendar.getInstance uses the JVM default time zone, so the years are added in that zone
        // rather than the one given to the constructor.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.YEAR, years);
        return c.getTime();
    }

}
