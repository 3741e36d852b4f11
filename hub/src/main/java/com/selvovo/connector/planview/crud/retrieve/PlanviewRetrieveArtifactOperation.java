/*
 * Builds an artifact for a Planview task that is not a standard activity, from one SQL query sent
 * over SOAP. retrieveArtifact runs the basic retrieve query, rejects an empty result and maps the
 * first row onto a working copy. The row's depth picks the schema type. Basic fields are applied
 * first, then custom fields, then either the PPL or the non-PPL attributes. A depth equal to the
 * repository's primary planning level marks a PPL artifact, which gets a PPL parent option; any
 * other depth gets a project container resolved from the father code. Both branches end with the
 * same common attributes, and assignees are gathered from every result row, not only the first.
 */
package com.selvovo.connector.planview.crud.retrieve;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.connector.planview.PlanviewIsNotStandardActivityPredicate;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.PlanviewRevisions;
import com.selvovo.connector.planview.crud.PlanviewWorklogsCollector;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewArtifactHandleSchema;
import com.selvovo.connector.planview.schema.PlanviewArtifactSchemaScope;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.search.PlanviewQueryArtifactBuilder;
import com.selvovo.connector.planview.soap.PlanviewQueries;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Retrieve operation for artifacts that are not standard activities.
 */
@ConditionalOperation(PlanviewIsNotStandardActivityPredicate.class)
public class PlanviewRetrieveArtifactOperation extends RetrieveArtifactOperation {
    /**
     * MessageFormat pattern where {0} is the repository's normalized location and {1} the raw
     * structure code, so location L and code C give L/Shared/WorkDetail.asp?sc=C.
     */
    private static final String TASK_DETAIL_URL = "{0}/Shared/WorkDetail.asp?sc={1}";

    /**
     * Carries every SOAP round trip made here: the main query, custom fields, the parent lookup
     * and worklogs.
     */
    @Inject
    private SoapClient client;

    @Inject
    private ArtifactRepository repository;

    /**
     * Supplies the primary planning level and the payroll-code flag; both are read again on each
     * use rather than cached in this class.
     */
    @Inject
    private RepositoryStateProvider stateProvider;

    /**
     * Used with getOrCreateById to turn raw IDs into option values for the schema type, the PPL
     * parent and the work status.
     */
    @Inject
    private ArtifactOptionsProvider optionsProvider;

    @Inject
    private Conversions conversions;

    /**
     * Gates the fields that need extra work (worklogs and both assignee lists) and is also handed
     * to the custom field retriever.
     */
    @Inject
    private ArtifactFieldProfile profile;

    @Inject
    private ArtifactService artifactService;

    /**
     * The query may return several rows. Only assignee collection reads past the first, which is
     * why the whole result is passed on rather than just one row.
     */
    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
        PlanviewSqlQueryResult queryResult = new PlanviewQueryArtifactBuilder()
                .createBasicRetrieveArtifactQuery(handle).process(new PlanviewSoapQueryProcessor(client));
        checkArtifactFound(queryResult);
        return createWorkingCopyFrom(queryResult).toArtifact();
    }

    /**
     * Turning an empty result into ArtifactNotFoundException here guarantees that the later get(0)
     * calls always have a row to read.
     */
    private static void checkArtifactFound(PlanviewSqlQueryResult queryResult) {
        if (queryResult.getRows().isEmpty()) {
            throw new ArtifactNotFoundException();
        }
    }

    /**
     * Order matters here. The working copy must exist before the conversion is derived from it.
     * Basic attributes must be set before the branch, because worklog retrieval reads the KEY that
     * applyBasicAttributes sets.
     */
    private ArtifactWorkingCopy createWorkingCopyFrom(PlanviewSqlQueryResult queryResult) {
        Map<String, Object> row = queryResult.getRows().get(0);
        ArtifactWorkingCopy workingCopy = newWorkingCopy(row);

        ToEntityValueConversion conversion = conversions.forEntity(workingCopy);
        applyBasicAttributes(workingCopy, row);
        retrieveAndApplyCustomFields(workingCopy, conversion);

        Date lastModified = PlanviewQueries.getLatestUpdatedDate(row);
        // s.depth chooses both the schema type and the branch. For example, with a primary
        // planning level of 2, a row of depth 2 takes the PPL path and a row of depth 3 takes the
        // non-PPL path.
        Number depth = PlanviewQueries.toNumber(row.get("s.depth"));

        if (isPplArtifact(depth)) {
            applyPplArtifactAttributes(queryResult, row, workingCopy, lastModified);
        } else {
            applyNonPplArtifactAttributes(queryResult, row, workingCopy, lastModified);
        }

        return workingCopy;
    }

    private void retrieveAndApplyCustomFields(ArtifactWorkingCopy workingCopy, ToEntityValueConversion conversion) {
        new PlanviewCustomFieldRetriever(client, conversion, profile).retrieveAttributesInto(workingCopy);
    }

    /**
     * The scope is built before the working copy because newArtifactWorkingCopy takes it, and the
     * resulting schema decides which fields exist, such as PARENT_ARTIFACT.
     */
    private ArtifactWorkingCopy newWorkingCopy(Map<String, Object> row) {
        Number depth = getDepth(row);
        ArtifactSchemaScope scope = createSchemaScope(depth);
        return newArtifactWorkingCopy(scope);
    }

    private ValueWithLabel getProject(Map<String, Object> row, Number depth) {
        if (isPplArtifact(depth)) {
            /*
             * For the PPL, it serves as its own project
             */
            return ValueWithLabel.create(PlanviewKeys.toTaskKey((String) row.get("s.structure_code")),
                  PlanviewQueries.toStringOrEmpty(row.get("s.description")));
        }

        /*
         * "Retrieve" the project field, starting from the artifact's parent
         */
        int level = PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider);

        // The parent retriever is given the father's task key, this artifact's depth and the
        // primary planning level, and its result supplies the project ID and label.
        String fatherKey = PlanviewKeys.toTaskKey((String) row.get("s.father_code"));
        PlanviewParentFieldsRetriever parentFieldRetriever = new PlanviewParentFieldsRetriever(client, level);

        return parentFieldRetriever.create(fatherKey, depth.intValue()).getProject();
    }

    /**
     * Compares integer parts, so a depth delivered as 2.0 still matches a level of 2.
     */
    private boolean isPplArtifact(Number artifactTypeDepth) {
        return artifactTypeDepth.intValue() == PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider);
    }

    /**
     * The PPL parent is set before the common attributes; no project container is set on this
     * path.
     */
    private void applyPplArtifactAttributes(PlanviewSqlQueryResult queryResult, Map<String, Object> row,
            ArtifactWorkingCopy workingCopy, Date lastModified) {
        setPplParent(row, workingCopy);
        applyCommonArtifactAttributes(queryResult, row, workingCopy, lastModified);
    }

    /**
     * The project is wrapped as a container link whose target handle holds the project ID and
     * whose summary is its label.
     */
    private void applyNonPplArtifactAttributes(PlanviewSqlQueryResult queryResult, Map<String, Object> row,
            ArtifactWorkingCopy workingCopy, Date lastModified) {
        workingCopy.setAttribute(PlanviewFieldTemplates.PROJECT, getProjectAsContainer(getProject(row, getDepth(row))));
        applyCommonArtifactAttributes(queryResult, row, workingCopy, lastModified);
    }

    /**
     * Shared by both branches. Worklogs and assignees are fetched only when the profile asks for
     * them; revision, effort and work ID are always set.
     */
    private void applyCommonArtifactAttributes(PlanviewSqlQueryResult queryResult, Map<String, Object> row,
            ArtifactWorkingCopy workingCopy, Date lastModified) {
        if (profile.shouldRetrieve(PlanviewArtifactFields.WORKLOGS)) {
            workingCopy.setAttribute(PlanviewArtifactFields.WORKLOGS, retrieveWorklogs(workingCopy));
        }

        // The map keys are the literal SQL expressions, so they must match the query text exactly.
        // A missing worklog date becomes null and a missing count becomes zero before
        // createRevision combines them with lastModified.
        workingCopy.setAttribute(PlanviewArtifactFields.REVISION, PlanviewRevisions.createRevision(lastModified,
                PlanviewQueries.toDateOrNull(row.get("MAX(tr.last_updated_on) AS worklog_modified")),
                PlanviewQueries.toIntOrZero(row.get("COUNT(tr.activity_code) AS worklog_count"))));

        applyEffortFieldValues(workingCopy, row);
        applyAssigneeAttributes(workingCopy, queryResult);
        // A missing short name is stored as an empty string, not null.
        workingCopy.setAttribute(PlanviewArtifactFields.WORK_ID, Strings.nullToEmpty((String) row.get("p.short_name")));
    }

    /**
     * The depth's string form is the option ID for the type, so depth 3 is looked up as "3".
     */
    private ArtifactSchemaScope createSchemaScope(Number depth) {
        ArtifactSchemaScope scope = newArtifactSchemaScope();
        scope.setAttribute(PlanviewArtifactSchemaScope.TYPE, getType(scope, depth.toString()));
        return scope;
    }

    /**
     * The father code, converted to a task key, becomes the PPL_PARENT option ID; getFieldChecked
     * expects the schema to define PPL_PARENT.
     */
    private void setPplParent(Map<String, Object> row, ArtifactWorkingCopy workingCopy) {
        String fatherCode = PlanviewKeys.toTaskKey((String) row.get("s.father_code"));
        ValueWithLabel pplParent = optionsProvider
                .getOptions(workingCopy, workingCopy.getSchema().getFieldChecked(PlanviewFieldTemplates.PPL_PARENT))
                .getOrCreateById(fatherCode);

        workingCopy.setAttribute(PlanviewFieldTemplates.PPL_PARENT, pplParent);
    }

    private ValueWithLabel getType(ArtifactSchemaScope scope, String key) {
        return getValueForField(scope, PlanviewArtifactSchemaScope.TYPE, key);
    }

    /**
     * Looks up an option by ID for any entity and field; here it is used only for the schema-scope
     * type.
     */
    private ValueWithLabel getValueForField(Entity entity, Field<?> field, String key) {
        ArtifactOptions options = optionsProvider.getOptions(entity, field);
        return options.getOrCreateById(key);
    }

    /**
     * The structure code is used raw for FORMATTED_ID and the URL, but converted to a task key for
     * KEY. Null text columns become empty strings, and the schedule dates may be null.
     */
    private void applyBasicAttributes(ArtifactWorkingCopy workingCopy, Map<String, Object> attributes) {
        String code = (String) attributes.get("s.structure_code");
        Date lastModified = PlanviewQueries.getLatestUpdatedDate(attributes);

        workingCopy.setAttribute(PlanviewArtifactFields.KEY, PlanviewKeys.toTaskKey(code));
        workingCopy.setAttribute(PlanviewArtifactFields.FORMATTED_ID, code);
        workingCopy.setAttribute(PlanviewArtifactFields.DESCRIPTION,
                PlanviewQueries.toStringOrEmpty(attributes.get("s.description")));
        workingCopy.setAttribute(PlanviewArtifactFields.MODIFIED, lastModified);
        workingCopy.setAttribute(PlanviewArtifactFields.SCHEDULE_START,
                PlanviewQueries.toDateOrNull(attributes.get("p.schedule_start")));
        workingCopy.setAttribute(PlanviewArtifactFields.SCHEDULE_FINISH,
                PlanviewQueries.toDateOrNull(attributes.get("p.schedule_finish")));
        workingCopy.setAttribute(PlanviewArtifactFields.DURATION,
                PlanviewQueries.toDuration(attributes.get("p.schedule_du_nb")));
        workingCopy.setAttribute(PlanviewArtifactFields.DETAILED, Strings.nullToEmpty((String) attributes.get("s.detailed")));
        workingCopy.setAttribute(PlanviewArtifactFields.NOTES, Strings.nullToEmpty((String) attributes.get("notes")));
        // The task URL combines the repository's normalized location with the raw code through
        // TASK_DETAIL_URL.
        workingCopy.setAttribute(PlanviewArtifactFields.LOCATION,
                computeTaskUrl(code, repository.getNormalizedLocation().toASCIIString()));
        applyParent(workingCopy, attributes);
        // Set last so that a null status only leaves WORK_STATUS null.
        workingCopy.setAttribute(PlanviewArtifactFields.WORK_STATUS, toStatusValueWithLabel(attributes.get("pv.status"), workingCopy));
    }

    private ContainerLink getProjectAsContainer(ValueWithLabel project) {
        ContainerLinkBuilder containerBuilder = ContainerLink.newBuilder();
        // The project ID goes under the handle-schema KEY, so the container target points to the
        // project artifact.
        ArtifactHandleBuilder handleBuilder = newHandleBuilder();
        handleBuilder.setAttribute(PlanviewArtifactHandleSchema.KEY, project.getId());
        containerBuilder.target(handleBuilder.create());
        containerBuilder.summary(project.getLabel());
        return containerBuilder.create();
    }

    private Number getDepth(Map<String, Object> attributes) {
        return PlanviewQueries.toNumber(attributes.get("s.depth"));
    }

    /**
     * Only the text before the first "|" is used as the option ID, so "X|Y" gives "X", and a value
     * without "|" is used whole. A null column yields null.
     */
    private @Nullable
    ValueWithLabel toStatusValueWithLabel(@Nullable Object statusResult, ArtifactWorkingCopy workingCopy) {
        if (statusResult != null) {
            String[] result = statusResult.toString().split("\\|");
            ArtifactOptions options = optionsProvider.getOptions(workingCopy, PlanviewArtifactFields.WORK_STATUS);
            return options.getOrCreateById(result[0]);
        } else {
            return null;
        }
    }

    /**
     * Each list is filled only when the profile requests it; otherwise the attribute is left unset
     * rather than emptied.
     */
    private void applyAssigneeAttributes(ArtifactWorkingCopy workingCopy, PlanviewSqlQueryResult queryResult) {
        if (profile.shouldRetrieve(PlanviewArtifactFields.RESERVED_ASSIGNEES)) {
            workingCopy.setAttribute(PlanviewArtifactFields.RESERVED_ASSIGNEES,
                    toMultiPersonOrEmptyList(queryResult, "r.resource_code"));
        }

        if (profile.shouldRetrieve(PlanviewArtifactFields.ALLOCATED_ASSIGNEES)) {
            workingCopy.setAttribute(PlanviewArtifactFields.ALLOCATED_ASSIGNEES,
                    toMultiPersonOrEmptyList(queryResult, "a.resource_code"));
        }
    }

    /**
     * Reads the given resource column from every row. The set drops duplicate handles and skips
     * null or empty codes, so the returned list has no set order. An empty result gives an empty
     * list.
     */
    private List<PersonHandle> toMultiPersonOrEmptyList(PlanviewSqlQueryResult queryResult, String assigneeType) {
        Set<PersonHandle> persons = new HashSet<PersonHandle>();
        final List<Map<String, Object>> rows = queryResult.getRows();

        for (Map<String, Object> row : rows) {
            String resourceCode = (String) row.get(assigneeType);
            if (!Strings.isNullOrEmpty(resourceCode)) {
                persons.add(newPersonHandleBuilder().id(resourceCode).create());
            }
        }

        return persons.stream().collect(Collectors.toList());
    }

    /**
     * Each effort field's identity also serves as its column key in the row, and each value goes
     * through toDuration.
     */
    private void applyEffortFieldValues(ArtifactWorkingCopy workingCopy, Map<String, Object> attributes) {
        PlanviewArtifactFields.EFFORT_FIELDS.stream().forEach(
                field -> workingCopy.setAttribute(field, PlanviewQueries.toDuration(attributes.get(field.getIdentity()))));
    }

    /**
     * A static pure helper, so it can be called without an instance; URI.create throws
     * IllegalArgumentException if the formatted text is not a valid URI.
     */
    static URI computeTaskUrl(String code, String repositoryLocation) {
        return URI.create(MessageFormat.format(TASK_DETAIL_URL, repositoryLocation, code));
    }

    /**
     * Requires KEY to be set already; getAttributeChecked enforces this.
     */
    private List<Worklog> retrieveWorklogs(ArtifactWorkingCopy workingCopy) {
        String key = workingCopy.getAttributeChecked(PlanviewArtifactFields.KEY);
        return PlanviewWorklogsCollector.retrieveByArtifact(key, newWorklogBuilder(workingCopy),
                newPersonHandleBuilder(), client, artifactService, PlanviewRepositoryStateProvider.isPayrollCodeRequired(stateProvider));
    }

    /**
     * Only schemas that define PARENT_ARTIFACT get a parent link; its target handle carries the
     * father code as a task key.
     */
    private void applyParent(ArtifactWorkingCopy workingCopy, Map<String, Object> attributes) {
        Field<ArtifactLink> parentLinkField = workingCopy.getSchema().getField(ArtifactFields.PARENT_ARTIFACT);
        if (parentLinkField != null) {
            ArtifactHandleBuilder handleBuilder = newHandleBuilder();
            handleBuilder
                    .setAttribute(PlanviewArtifactFields.KEY, PlanviewKeys.toTaskKey((String) attributes.get("s.father_code")));
            workingCopy.setAttribute(parentLinkField, ArtifactLink.create(handleBuilder.create()));
        }
    }
}
