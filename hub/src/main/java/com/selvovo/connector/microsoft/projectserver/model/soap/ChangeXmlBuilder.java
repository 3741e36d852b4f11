/*
 * Collects one project's worklogs to save or clear and turns them into a ChangeXml tree. add and
 * update both queue worklogs to persist, while remove queues worklogs to clear. build converts
 * each group through the given conversion into ChangeXmlWorklogData and makes one PeriodChange per
 * entry. It files each PeriodChange under a single Assn per assignment, found through the entry's
 * resource id. Queued worklogs and the assignments map stay in the builder after build.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Worklog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChangeXmlBuilder {

    private final UUID projectUid;
    /**
     * Maps a resource id to that resource's assignment id in the project. The caller supplies it,
     * and this class only reads it.
     */
    private final Map<UUID, UUID> resourceUidToAssignmentsUid;
    /**
     * Keyed by assignment id, so all worklogs for one resource end up in one Assn element instead
     * of one each.
     */
    private final Map<UUID, ChangeXmlAssignment> assignments = new HashMap<UUID, ChangeXmlAssignment>();
    private final List<Worklog> persistWorklogs = new ArrayList<Worklog>();
    private final List<Worklog> removeWorklogs = new ArrayList<Worklog>();

    public ChangeXmlBuilder(final UUID projectUid, final Map<UUID, UUID> resourceUidToAssignmentsUid) {
        this.projectUid = projectUid;
        this.resourceUidToAssignmentsUid = resourceUidToAssignmentsUid;
    }

    public ChangeXmlBuilder add(final Collection<Worklog> worklogs) {
        this.persistWorklogs.addAll(worklogs);
        return this;
    }

    /**
     * Treated exactly like add, so updated worklogs are written with their own durations.
     */
    public ChangeXmlBuilder update(final Collection<Worklog> worklogs) {
        this.persistWorklogs.addAll(worklogs);
        return this;
    }

    public ChangeXmlBuilder remove(final Collection<Worklog> worklogs) {
        this.removeWorklogs.addAll(worklogs);
        return this;
    }

    public ChangeXml build(final ToModelValueConversion conversion) {
        final ChangeXml changeXml = new ChangeXml();
        final ChangeXmlProject project = new ChangeXmlProject(projectUid);

        // Removals run first, so their zeroed PeriodChanges come before persisted ones inside each
        // Assn.
        addPeriodChanges(removeWorklogs, true, conversion);
        addPeriodChanges(persistWorklogs, false, conversion);

        // Assn elements follow HashMap iteration order, which is not fixed.
        project.addAssignments(assignments.values());
        changeXml.addProject(project);
        return changeXml;
    }

    private void addPeriodChanges(final List<Worklog> worklogs, final boolean clearWorklog,
            final ToModelValueConversion conversion) {
        // The whole list is converted in one call, and each resulting entry's resource id then
        // picks its assignment.
        conversion.convert(ArtifactFields.WORKLOGS, worklogs).toListOf(ChangeXmlWorklogData.class).forEach(
                entry -> addPeriodChange(entry.getResourceId(), new ChangeXmlPeriodChange(entry.getStart(),
                        entry.getEnd(), entry.getDuration()), clearWorklog));
    }

    private void addPeriodChange(final UUID resourceUid, final ChangeXmlPeriodChange periodChange,
            final boolean clearDuration) {
        // For removals the duration is set to zero. For example, an entry with duration 3600 is
        // written as 0 with the same Start and End.
        if (clearDuration) {
            periodChange.clearDuration();
        }
        final ChangeXmlAssignment assignment = getAssignment(resourceUid);
        assignment.addPeriodChange(periodChange);
    }

    private ChangeXmlAssignment getAssignment(final UUID resourceUid) {
        // With no entry for the resource, Map.get returns null, and building the assignment from a
        // null id then throws NullPointerException.
        UUID assignmentUid = resourceUidToAssignmentsUid.get(resourceUid);
        // Locking makes lookup and insert a single step, so concurrent callers cannot create two
        // assignments for the same id.
        synchronized (assignments) {
            ChangeXmlAssignment assignment = assignments.get(assignmentUid);
            if (assignment == null) {
                assignment = new ChangeXmlAssignment(assignmentUid, resourceUid);
                assignments.put(assignmentUid, assignment);
            }
            return assignment;
        }
    }
}
