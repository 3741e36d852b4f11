/*
 * The constructor does all the work: it walks the delta's new, changed and removed worklogs,
 * resolves each one to a worker resource id, and appends a wrapper tagged with its action to that
 * id's list. The getter then returns the map field itself, so callers see and can change the same
 * lists. A worklog without a worker falls back to the userId given to the constructor.
 */
package com.selvovo.connector.hp.ppm.crud;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.WorklogsDelta;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Worklog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Groups a worklog delta by worker resource id, keeping each worklog's add, update or delete
 * action.
 */
public class HpPpmWorklogOrganizer {
    /**
     * HashMap keeps no order between resource ids; each list keeps the delta's order within one
     * action.
     */
    private final Map<String, List<HpPpmWorklogActionWrapper>> resourceIdsToWorklogs;
    
    /**
     * A null userId only matters if some worklog has no worker.
     */
    @Nullable
    private final String userId;

    public HpPpmWorklogOrganizer(WorklogsDelta worklogsDelta, @Nullable String userId) {
        resourceIdsToWorklogs = new HashMap<String, List<HpPpmWorklogActionWrapper>>();
        this.userId = userId;

        // Within each resource list, adds come first, then updates, then deletes.
        organizeWorklogsByResource(worklogsDelta.getNewValues(),
                HpPpmWorklogActionWrapper.WorklogAction.Add);
        organizeWorklogsByResource(worklogsDelta.getChangedValues(),
                HpPpmWorklogActionWrapper.WorklogAction.Update);
        organizeWorklogsByResource(worklogsDelta.getRemovedValues(),
                HpPpmWorklogActionWrapper.WorklogAction.Delete);
    }

    public Map<String, List<HpPpmWorklogActionWrapper>> getResourceIdsToWorklogs() {
        return resourceIdsToWorklogs;
    }

    private void organizeWorklogsByResource(List<Worklog> worklogs, HpPpmWorklogActionWrapper.WorklogAction action) {
        for (Worklog worklog : worklogs) {
            String resourceId = getWorklogWorkerId(worklog);

            // The list is created when an id is first seen, so an id seen under several actions
            // shares one list. For example, worker 7 with one added and one removed worklog gives
            // [Add, Delete].
            if (resourceIdsToWorklogs.get(resourceId) == null) {
                List<HpPpmWorklogActionWrapper> resourceWorklogs = new ArrayList<>();
                resourceIdsToWorklogs.put(resourceId, resourceWorklogs);
            }

            resourceIdsToWorklogs.get(resourceId).add(new HpPpmWorklogActionWrapper(worklog, action));
        }
    }

    /**
     * A worklog with no worker is charged to the configured default userId; if that is null, this
     * throws a NullPointerException carrying the configuration message.
     */
    final String getWorklogWorkerId(Worklog worklog) {
        PersonHandle personHandle = worklog.getAttribute(WorklogFields.WORKER);
        String resourceId;
        // The fallback is checked per worklog, so a delta whose worklogs all have workers never
        // touches userId.
        if (personHandle == null) {
            resourceId = checkNotNull(userId,
                    "Default Resource ID is not specified in the repository configuration page");
        } else {
            resourceId = personHandle.getAttributeChecked(PersonFields.ID);
        }
        return resourceId;
    }
}
