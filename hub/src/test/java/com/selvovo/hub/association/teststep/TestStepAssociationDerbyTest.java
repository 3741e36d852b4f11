package com.selvovo.hub.association.teststep;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifact.sql.DerbyHubStorage;
import com.selvovo.internal.connector.tasktop.sql.SqlConnector;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactHandleSchema;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test step associations (105) stored on Derby through the Spring-wired storage service (115) and
 * the hub's changelogs: associations run both ways, are scoped to an integration and to the parent
 * artifact of the step, and are deleted from either side.
 */
class TestStepAssociationDerbyTest {

    /**
     * Shared by all tests. Each test uses its own step ids and artifact ids (1 to 3, 10 and 11),
     * so test order does not matter.
     */
    private static DerbyHubStorage storage;
    private static TestStepAssociationStorageService service;
    private static ArtifactConnector connector;
    private static ArtifactRepository repository;

    @BeforeAll
    static void start(@TempDir Path folder) throws Exception {
        // Changelog provider, SQL statements, storage and its transactional wrapper. The hub's
        // Liquibase initializer lays these tables on top of the artifact reference schema.
        storage = DerbyHubStorage.start(folder,
                "com.selvovo.internal.hub.association.teststep.sql.TestStepChangelogProvider",
                "com.selvovo.internal.hub.association.teststep.sql.SqlTestStepAssociationStorageStatementsConfiguration",
                "com.selvovo.internal.hub.association.teststep.sql.SqlTestStepAssociationStorageService",
                "com.selvovo.internal.hub.association.teststep.sql.TransactionalTestStepAssociationStorageService");
        service = storage.bean(TestStepAssociationStorageService.class);
        connector = storage.connectorRegistry().getConnector(SqlConnector.KIND);
        // The location becomes part of every handle built below. It names a database apart from
        // the storage's random one.
        repository = ArtifactRepository.builder(connector).location("jdbc:derby:memory:steps").create();
    }

    @AfterAll
    static void stop() {
        storage.close();
    }

    @Test
    void associationIsFoundFromBothSidesWithinItsIntegrationOnly() {
        TestStepHandle left = new TestStepHandle("s1", artifact(1));
        TestStepHandle right = new TestStepHandle("s9", artifact(2));
        // Created once from the left side. The lookups below show that it is also found from the
        // right.
        service.createAssociation(left, right, "int-a");

        TestStepAssociation fromLeft = service.getAssociatedTestStep(left, "int-a").orElseThrow();
        assertThat(fromLeft.getAssociatedTestStepHandle()).isEqualTo(right);
        assertThat(fromLeft.getIntegrationId()).isEqualTo("int-a");
        assertThat(service.getAssociatedTestStep(right, "int-a").orElseThrow().getAssociatedTestStepHandle())
                .isEqualTo(left);

        assertThat(service.getAssociatedTestStep(left, "int-b")).isEmpty();
        // the same step id under another parent artifact is another step
        assertThat(service.getAssociatedTestStep(new TestStepHandle("s1", artifact(3)), "int-a")).isEmpty();
    }

    @Test
    void deletingFromEitherSideRemovesThePairOnlyInThatIntegration() {
        TestStepHandle left = new TestStepHandle("d1", artifact(10));
        TestStepHandle right = new TestStepHandle("d2", artifact(11));
        // The same pair in two integrations, so the test can show that a delete is confined to one
        // of them.
        service.createAssociation(left, right, "int-a");
        service.createAssociation(left, right, "int-b");

        // Deleting from the right removes the pair in both directions, and only within "int-a".
        service.deleteAssociation(right, "int-a");

        assertThat(service.getAssociatedTestStep(left, "int-a")).isEmpty();
        assertThat(service.getAssociatedTestStep(right, "int-a")).isEmpty();
        assertThat(service.getAssociatedTestStep(left, "int-b")).isPresent();
    }

    /**
     * Handle for row id in APP.TESTCASE with no catalog. Only the id differs between parent
     * artifacts here.
     */
    private static ArtifactHandle artifact(long id) {
        return ArtifactHandle.builder(connector, repository)
                .setAttribute(SqlArtifactHandleSchema.CATALOG, SqlConnectorConstants.VALUE_NONE)
                .setAttribute(SqlArtifactHandleSchema.SCHEMA, ValueWithLabel.create("APP"))
                .setAttribute(SqlArtifactHandleSchema.TABLE, ValueWithLabel.create("TESTCASE"))
                .setAttribute(SqlArtifactHandleSchema.ID, id).create();
    }
}
