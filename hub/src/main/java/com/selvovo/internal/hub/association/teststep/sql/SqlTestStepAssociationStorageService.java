/*
 * Stores symmetric associations between two test steps in the TEST_STEP_ASSOCIATION table.
 * Statement text comes from the injected statements bean, and each operation runs through the SQL
 * executor under its own metrics name. Each test step handle's parent artifact handle is turned
 * into either an artifact reference id, on insert, or a handle key, on lookup and delete. Because
 * insert writes both directions, lookup and delete work from either step of a pair.
 */
package com.selvovo.internal.hub.association.teststep.sql;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.hub.artifact.sql.ArtifactHandleKeySerializer;
import com.selvovo.hub.artifact.sql.SqlArtifactReferenceStorageService;
import com.selvovo.hub.association.teststep.TestStepAssociation;
import com.selvovo.hub.association.teststep.TestStepAssociationStorageService;
import com.selvovo.hub.association.teststep.TestStepHandle;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.metrics.MetricsName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlTestStepAssociationStorageService implements TestStepAssociationStorageService {

    /**
     * The per-operation names are built under the class name and passed to NamedSqlOperation, so
     * each operation is reported separately.
     */
    private static final MetricsName BASE_METRICS_NAME = MetricsName.name(SqlTestStepAssociationStorageService.class);
    private static final MetricsName METRICS_NAME_INSERT = MetricsName.name(BASE_METRICS_NAME, "insert");
    private static final MetricsName METRICS_NAME_GET_ASSOCIATED_TEST_STEPS = MetricsName.name(BASE_METRICS_NAME,
            "getAssociatedTestSteps");
    private static final MetricsName METRICS_NAME_DELETE = MetricsName.name(BASE_METRICS_NAME, "delete");

    private final SqlOperationExecutor sqlExecutor;
    private final SqlTestStepAssociationStorageStatements statements;
    private final SqlArtifactReferenceStorageService artifactReferenceStorageService;
    private final ArtifactHandleSerializer handleSerializer;
    private final ArtifactHandleKeySerializer handleKeySerializer;

    @Inject
    SqlTestStepAssociationStorageService(SqlOperationExecutor sqlExecutor,
            SqlTestStepAssociationStorageStatements statements,
            SqlArtifactReferenceStorageService artifactReferenceStorageService,
            ArtifactHandleSerializer handleSerializer, ArtifactHandleKeySerializer handleKeySerializer) {
        this.sqlExecutor = sqlExecutor;
        this.statements = statements;
        this.artifactReferenceStorageService = artifactReferenceStorageService;
        this.handleSerializer = handleSerializer;
        this.handleKeySerializer = handleKeySerializer;
    }

    @Override
    public void createAssociation(TestStepHandle testStepHandle, TestStepHandle assocTestStepHandle,
            String integrationId) {
        // Both parent references are resolved or created before the insert runs, because the
        // association rows store reference ids, not artifact handles.
        String parentArtifactReferenceId = this.artifactReferenceStorageService.getOrCreateId(integrationId,
                testStepHandle.getParentArtifactHandle());
        String assocParentArtifactReferenceId = this.artifactReferenceStorageService.getOrCreateId(integrationId,
                assocTestStepHandle.getParentArtifactHandle());

        // The operation has to yield a value, so the void insert returns Boolean.TRUE, and
        // createAssociation ignores it.
        this.sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_INSERT, connection -> {
            insert(connection, testStepHandle.getTestStepId(), parentArtifactReferenceId,
                    assocTestStepHandle.getTestStepId(), assocParentArtifactReferenceId);
            return Boolean.TRUE;
        }));
    }

    @Override
    public Optional<TestStepAssociation> getAssociatedTestStep(TestStepHandle testStepHandle, String integrationId) {
        // Returns whatever Optional the single-value statement produces for the caller's handle
        // and integration id.
        return this.sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_GET_ASSOCIATED_TEST_STEPS,
                connection -> get(connection, testStepHandle, integrationId)));
    }

    @Override
    public void deleteAssociation(TestStepHandle testStepHandle, String integrationId) {
        this.sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_DELETE,
                connection -> {
                    delete(connection, testStepHandle.getTestStepId(),
                            testStepHandle.getParentArtifactHandle(), integrationId);
                    return Boolean.TRUE;
                }));
    }

    private void insert(Connection connection, final String testStepId, final String parentArtifactReferenceId,
            final String assocTestStepId, final String assocParentArtifactReferenceId) {
        // Binds, for example, step S1 under reference R1 and step S2 under reference R2 as
        // (S1,R1,S2,R2), then as (S2,R2,S1,R1).
        new SqlPreparedStatement<Boolean>(connection, statements.insert()) {

            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, testStepId);
                statement.setString(2, parentArtifactReferenceId);
                statement.setString(3, assocTestStepId);
                statement.setString(4, assocParentArtifactReferenceId);

                // Runs the forward row first, then rebinds all four placeholders on the same
                // prepared statement for the reverse row.
                statement.executeUpdate();

                // Insert the reverse association row
                statement.setString(1, assocTestStepId);
                statement.setString(2, assocParentArtifactReferenceId);
                statement.setString(3, testStepId);
                statement.setString(4, parentArtifactReferenceId);

                statement.executeUpdate();
                return true;
            }
        }.perform();
    }

    private Optional<TestStepAssociation> get(Connection connection,
            final TestStepHandle testStepHandle,
            final String integrationId) {
        // Looks up by the handle key of the caller's parent artifact, not by its reference id, so
        // no reference is created on read.
        return new SingleValueSqlPreparedStatement<TestStepAssociation>(connection,
                statements.selectAssociatedId()) {

            @Override
            protected void bindParameters(PreparedStatement statement) throws SQLException {
                statement.setString(1, testStepHandle.getTestStepId());
                statement.setString(2, createArtifactHandleKey(testStepHandle.getParentArtifactHandle()));
                statement.setString(3, integrationId);
            }

            @Override
            protected TestStepAssociation createValue(ResultSet resultSet) throws SQLException {
                // Keeps the caller's handle as given and rebuilds the associated handle from its
                // step id and deserialized parent artifact handle.
                return new TestStepAssociation(testStepHandle,
                        new TestStepHandle(resultSet.getString(1),
                                handleSerializer.deserialize(resultSet.getString(2))),
                        integrationId);
            }

        }.perform();
    }

    private void delete(Connection connection, final String testStepId, final ArtifactHandle parentHandle,
            final String integrationId) {
        // The three values are bound twice, matching the forward and the reverse halves of the
        // EXISTS condition. The handle key is computed once for each half.
        new SqlPreparedStatement<Boolean>(connection, statements.delete()) {

            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, testStepId);
                statement.setString(2, createArtifactHandleKey(parentHandle));
                statement.setString(3, integrationId);
                statement.setString(4, testStepId);
                statement.setString(5, createArtifactHandleKey(parentHandle));
                statement.setString(6, integrationId);
                statement.executeUpdate();
                return true;
            }
        }.perform();
    }

    /**
     * Produces the value compared with ARTIFACT_REFERENCE.ARTIFACT_HANDLE_KEY in both the select
     * and the delete. It is package-private, not private.
     */
    String createArtifactHandleKey(ArtifactHandle artifactHandle) {
        return handleKeySerializer.createKey(artifactHandle);
    }

}
