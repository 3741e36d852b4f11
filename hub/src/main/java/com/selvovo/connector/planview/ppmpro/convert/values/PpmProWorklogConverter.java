/*
 * Builds worklogs from PpmPro time-entry objects, one per entry and in input order. Each entry's
 * id, timesheet id, hours, date and user are read from numbered elements. The hours become a
 * Duration, the date is parsed with the format shared with PpmProDateTimeConverter, and the user
 * becomes a person handle with only the ID set. The injected WorklogBuilder field is replaced with
 * a fresh empty builder for every entry.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.schema.PpmProWorklogSchema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

public class PpmProWorklogConverter
        implements ToEntityValueConverter<List<PpmProEntityObject>, List<Worklog>> {

    @Inject
    private WorklogBuilder worklogBuilder;
    
    @Inject
    private ArtifactService artifactService;
    
    @Override
    @Nullable
    public List<Worklog> toEntityValue(Entity entity,
            @SuppressWarnings("rawtypes") Field<List<Worklog>> field,
            List<PpmProEntityObject> timeEntries) {
        List<Worklog> worklogs = new ArrayList<Worklog>();
        for (PpmProEntityObject entry : timeEntries) {
            worklogs.add(createWorklogEntry(entry));            
        }
        return worklogs;
        
    }

    private Worklog createWorklogEntry(PpmProEntityObject entry) {
        // Starting from an empty builder keeps attributes from the previous entry out of this
        // worklog.
        worklogBuilder = worklogBuilder.newEmptyBuilder(); 
        worklogBuilder.setAttribute(PpmProWorklogSchema.ID, entry.getEntityId());
        worklogBuilder.setAttribute(PpmProWorklogSchema.TIMESHEET_ID, entry.getElementValueById("6682"));
        worklogBuilder.setAttribute(PpmProWorklogSchema.ENTRY_HOURS, createDuration(entry.getElementValueById("6608")));
        worklogBuilder.setAttribute(PpmProWorklogSchema.ENTRY_DATE, createDate(entry.getElementValueById("6607")));
        worklogBuilder.setAttribute(PpmProWorklogSchema.USER, createPersonHandle(entry.getElementValueById("6612")));
        return worklogBuilder.create();
    }
    
    private Duration createDuration(String entryHours) {
        // The value is rounded to whole minutes; for example, "1.5" gives 90 and "0.01" gives 0.6,
        // which rounds to 1. A non-numeric string throws NumberFormatException.
        Long minutes = Math.round(Double.parseDouble(entryHours) * 60);
        return Duration.create(minutes, TimeUnit.MINUTES);
    }

    private PersonHandle createPersonHandle(String userId) {
        // No lookup is made; the element value is used as the person ID directly.
        return artifactService.newPersonHandleBuilder()
                .setAttribute(PersonFields.ID, userId).create();
    }
    
    private Date createDate(String entryDate) {
        return PpmProDateTimeConverter.PPM_PRO_DATE_FORMAT.parse(entryDate);
    }
}
