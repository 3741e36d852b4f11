/*
 * Writes a changed task artifact back to the server in three stages, which update runs in this
 * order. First, a REST PUT of the task's core fields, with predecessors read fresh over SOAP.
 * Second, REST move, indent and outdent calls that reshape the outline when PARENT or CHILDREN
 * changed. Third, a worklog write handed to HpPpmWorklogUpdater. Each stage runs only when the
 * delta reports a relevant change. Status names and predecessor relation types go from SOAP
 * wording to REST codes through two fixed lookup tables.
 */
package com.selvovo.connector.hp.ppm.crud;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.WorklogsDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestMoveRequest;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestPredecessor;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestRole;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestTask;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapPredecessor;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapTask;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmTaskUpdater {

    /**
     * Keys are the status strings read from the STATUS field; a string missing here makes
     * getStatus throw rather than send a guessed id.
     */
    private static final Map<String, Integer> soapToRestStatusIds = new ImmutableMap.Builder<String, Integer>()
            .put("on-hold", 4)
            .put("active", 5)
            .put("complete", 6)
            .put("cancelled", 7)
            .put("ready", 9)
            .put("in-progress", 10)
            .put("pending-predecessor", 11)
            .put("in-planning", 13)
            .build();

    /**
     * Keys are the relation-type strings of SOAP predecessors, and values are the short codes put
     * into REST predecessors.
     */
    private static final Map<String, String> soapToRestPredecessorTypes = new ImmutableMap.Builder<String, String>()
            .put("start-to-start", "SS")
            .put("start-to-finish", "SF")
            .put("finish-to-start", "FS")
            .put("finish-to-finish", "FF")
            .build();

    /**
     * These fields are written by the hierarchy and worklog stages, not by the PUT, so a delta
     * that changes only these skips the PUT.
     */
    private static final Set<Field<?>> nonSystemFields = ImmutableSet.of(HpPpmFields.WORKLOGS, HpPpmFields.PARENT,
            HpPpmFields.CHILDREN);

    private final SoapClient soapClient;
    private final RestClient restClient;
    private final ArtifactRepository repository;
    private final Conversions conversions;

    public HpPpmTaskUpdater(SoapClient soapClient, RestClient restClient, ArtifactRepository repository,
            Conversions conversions) {
        super();

        this.soapClient = soapClient;
        this.restClient = restClient;
        this.repository = repository;
        this.conversions = conversions;
    }

    /**
     * One conversion is built from the delta's resulting artifact and shared by every stage. The
     * PUT runs before the hierarchy moves, and worklogs are written last.
     */
    public void update(ArtifactDelta artifactDelta) {
        Artifact artifact = artifactDelta.toArtifact();
        ToModelValueConversion artifactConversion = conversions.forEntity(artifact);

        if (shouldUpdateSystemFields(artifactDelta)) {
            updateSystemFields(artifact, artifactConversion);
        }
        updateHierarchy(artifactDelta, artifactConversion);
        writeWorklogs(artifactDelta);
    }

    private boolean shouldUpdateSystemFields(ArtifactDelta artifactDelta) {
        // Example: changed fields {PARENT, NAME} give true because NAME is outside the set;
        // {WORKLOGS, CHILDREN} or an empty change set give false.
        return artifactDelta.getChangedFields().stream().filter(field -> !nonSystemFields.contains(field)).findAny()
                .isPresent();
    }

    /**
     * Sends the whole task, not only the changed fields, so every field read here must convert.
     * Predecessors come from the server's current SOAP copy of the task rather than from the
     * artifact, and the type code is fixed for every task.
     */
    private void updateSystemFields(Artifact artifact, ToModelValueConversion artifactConversion) {
        List<HpPpmRestPredecessor> predecessors = getPredecessors(artifactConversion);
        Integer status = getStatus(artifactConversion);
        String type = "L";
        Double duration = artifactConversion.convertValueOf(HpPpmFields.SCHEDULED_DURATION).to(Double.class);
        String scheduledStart = artifactConversion.convertValueOf(HpPpmFields.SCHEDULED_START)
                .to(String.class);
        HpPpmRestRole restRole = getRole(artifact, artifactConversion);
        String name = artifactConversion.convertValueOf(HpPpmFields.NAME).to(String.class);
        Long id = artifactConversion.convertValueOf(HpPpmFields.ID).to(Long.class);
        Long version = artifactConversion.convertValueOf(HpPpmFields.VERSION).to(Long.class);

        HpPpmRestTask task = new HpPpmRestTask(name, id, version, type, duration, scheduledStart, status, predecessors,
                restRole);

        // The id fills the path and is also in the body, together with the version read from the
        // artifact.
        restClient.createPut("/pm/tasks/{taskId}", id).execute(Void.class, task);
    }

    /**
     * Returns null when the schema has no ASSIGNED_ROLE field, and the task is then built with a
     * null role.
     */
    @Nullable
    private HpPpmRestRole getRole(Artifact artifact, ToModelValueConversion artifactConversion) {
        if (artifact.getSchema().hasField(HpPpmFields.ASSIGNED_ROLE)) {
            return artifactConversion.convertValueOf(HpPpmFields.ASSIGNED_ROLE)
                    .to(HpPpmRestRole.class);
        } else {
            return null;
        }
    }

    /**
     * Example: "active" gives 5; a status that is not a key, including null, throws
     * IllegalStateException with the status in the message.
     */
    private Integer getStatus(ToModelValueConversion converter) {
        String status = converter.convertValueOf(HpPpmFields.STATUS)
                .to(String.class);

        Integer statusInteger = soapToRestStatusIds.get(status);
        if (statusInteger == null) {
            throw new IllegalStateException(MessageFormat.format("Found unknown status: {0}", status));
        }

        return statusInteger;
    }

    /**
     * Reads the task over SOAP by its id. An empty result throws ArtifactNotFoundException;
     * otherwise only the first task returned is used.
     */
    private List<HpPpmRestPredecessor> getPredecessors(ToModelValueConversion conversion) {
        Long id = conversion.convertValueOf(HpPpmFields.ID).to(Long.class);

        HpPpmReadTasksOperation readOperation = new HpPpmReadTasksOperation(soapClient);
        List<HpPpmSoapTask> tasks = readOperation.readTasks(ImmutableList.of(id));
        if (tasks.isEmpty()) {
            throw new ArtifactNotFoundException(MessageFormat.format("Could not find task with id = {0}", id));
        }

        return convertSoapPredecessorsToRest(tasks.get(0).getPredecessors());
    }

    /**
     * Keeps list order and carries each predecessor's task id over unchanged, with its type code
     * looked up in soapToRestPredecessorTypes.
     */
    private List<HpPpmRestPredecessor> convertSoapPredecessorsToRest(List<HpPpmSoapPredecessor> predecessors) {
        return predecessors.stream().map(soapPredecessor -> new HpPpmRestPredecessor(
                soapPredecessor.getTaskId(),
                soapToRestPredecessorTypes.get(soapPredecessor.getRelationType())))
                .collect(Collectors.toList());
    }

    /**
     * Parent is handled before children, and each runs only when its own field is among the
     * changed fields.
     */
    private void updateHierarchy(ArtifactDelta artifactDelta, ToModelValueConversion artifactConverter) {
        if (artifactDelta.getChangedFields().contains(HpPpmFields.PARENT)) {
            updateParent(artifactConverter);
        }

        if (artifactDelta.getChangedFields().contains(HpPpmFields.CHILDREN)) {
            updateChildren(artifactConverter, artifactDelta);
        }
    }

    /**
     * A null PARENT link means the task should lose its parent, so it is outdented. Otherwise the
     * same field is converted again, this time to a Long id. checkNotNull throws
     * NullPointerException when ID or that parent id converts to null.
     */
    private void updateParent(ToModelValueConversion artifactConverter) {
        ArtifactLink parent = artifactConverter.convertValueOf(HpPpmFields.PARENT)
                .to(ArtifactLink.class);
        final Long artifactId = checkNotNull(
                artifactConverter.convertValueOf(HpPpmFields.ID).to(Long.class));

        if (parent == null) {
            resetParent(artifactConverter, artifactId);
        } else {
            final Long parentId = checkNotNull(
                    artifactConverter.convertValueOf(HpPpmFields.PARENT).to(Long.class));
            setParent(parentId, artifactId);
        }
    }

    /**
     * Outdents one level per call until level 2 is reached, using the level read once from the
     * artifact. Example: level 4 gives two outdent calls (4 to 3, 3 to 2), while level 1 or 2
     * gives none.
     */
    private void resetParent(ToModelValueConversion artifactConverter, final Long artifactId) {
        Long outlineLevel = checkNotNull(
                artifactConverter.convertValueOf(HpPpmFields.OUTLINE_LEVEL).to(Long.class));

        long lowestNonRootLevel = 2;
        while (outlineLevel > lowestNonRootLevel) {
            doOutdent(artifactId);
            outlineLevel--;
        }
    }

    /**
     * Each move is placed relative to the other task's position at that moment, so the three calls
     * must keep this order: task after parent, parent after task, then indent the task.
     */
    private void setParent(final Long parentId, final Long artifactId) {
        doMove(ImmutableList.of(artifactId), parentId);
        doMove(ImmutableList.of(parentId), artifactId);
        doIndent(artifactId);
    }

    /**
     * Removed children are handled before new ones.
     */
    private void updateChildren(ToModelValueConversion artifactConverter, ArtifactDelta artifactDelta) {
        ArtifactLinksDelta childrenDelta = artifactDelta.getArtifactLinksDelta(HpPpmFields.CHILDREN);
        removeChildren(artifactConverter, childrenDelta.getRemovedValues());
        addChildren(artifactConverter, childrenDelta.getNewValues());
    }

    /**
     * Nothing is sent when this task is at outline level 1 or when no children were removed.
     * Otherwise all removed children are moved, in one request, to follow this task.
     */
    private void removeChildren(ToModelValueConversion artifactConverter, List<ArtifactLink> children) {
        Long outlineLevel = checkNotNull(
                artifactConverter.convertValueOf(HpPpmFields.OUTLINE_LEVEL).to(Long.class));
        boolean isRootTask = outlineLevel == 1;

        if (!isRootTask && !children.isEmpty()) {
            Long id = checkNotNull(artifactConverter.convertValueOf(HpPpmFields.ID).to(Long.class));
            doMove(getIdsFromTasks(children), id);
        }
    }

    /**
     * The last new child goes through the same move, move, indent sequence as setParent. The other
     * children are then moved after it in one request. Example: children [a, b, c] under P: c
     * after P, P after c, indent c, then [a, b] after c.
     */
    private void addChildren(ToModelValueConversion artifactConverter, List<ArtifactLink> children) {
        if (children.isEmpty()) {
            return;
        }

        List<Long> childIds = getIdsFromTasks(children);
        Long parentId = checkNotNull(artifactConverter.convertValueOf(HpPpmFields.ID).to(Long.class));
        // remove changes the list returned by getIdsFromTasks, so childIds then holds only the
        // children other than the last.
        long lastChildId = childIds.remove(childIds.size() - 1);
        doMove(ImmutableList.of(lastChildId), parentId);
        doMove(ImmutableList.of(parentId), lastChildId);
        doIndent(lastChildId);
        if (!childIds.isEmpty()) {
            doMove(childIds, lastChildId);
        }
    }

    /**
     * Reads the ID attribute of each link's target, keeping the links' order; getAttributeChecked
     * is used for each one.
     */
    private List<Long> getIdsFromTasks(List<ArtifactLink> tasks) {
        return tasks.stream()
                .map(task -> task.getTarget().getAttributeChecked(HpPpmFields.ID))
                .collect(Collectors.toList());
    }

    /**
     * One POST moves every listed task after afterTaskId.
     */
    private void doMove(List<Long> movedTaskIds, Long afterTaskId) {
        restClient.createPost("/pm/tasks/move").execute(Void.class, new HpPpmRestMoveRequest(movedTaskIds, afterTaskId));
    }

    /**
     * One call indents the task by a single outline level.
     */
    private void doIndent(Long taskId) {
        restClient.createPost("/pm/tasks/{taskId}/indent", taskId).execute(Void.class);
    }

    /**
     * One call outdents the task by a single outline level; resetParent calls it once per level to
     * remove.
     */
    private void doOutdent(Long taskId) {
        restClient.createPost("/pm/tasks/{taskId}/outdent", taskId).execute(Void.class);
    }

    /**
     * Returns early when the delta has no worklog changes. Otherwise it builds a new worklog
     * updater from the delta's artifact and the same clients, repository and conversions.
     */
    private void writeWorklogs(ArtifactDelta delta) {
        WorklogsDelta worklogsDelta = delta.getWorklogsDelta();
        if (worklogsDelta.isEmpty()) {
            return;
        }
        HpPpmWorklogUpdater worklogUpdater = new HpPpmWorklogUpdater(delta.toArtifact(),
                soapClient, restClient, repository, conversions);
        worklogUpdater.writeWorklogs(worklogsDelta);
    }
}
