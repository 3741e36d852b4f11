package com.selvovo.internal.hub.integration.diagram.sql;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.diagram.IntegrationDiagramNode;
import com.selvovo.internal.hub.sql.liquibase.DerbyHubSchemaContext;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SqlIntegrationDiagramStorageDerbyTest {

    @Test
    void nodesAreCreatedMovedAndDeletedOnlyWhenTheirExistenceFits() {
        try (AnnotationConfigApplicationContext context = DerbyHubSchemaContext.start(
                List.of(new IntegrationDiagramStoreChangelogProvider()), SqlIntegrationDiagramStorageStatements.class,
                SqlIntegrationDiagramStorageService.class)) {
            SqlIntegrationDiagramStorageService service = context.getBean(SqlIntegrationDiagramStorageService.class);
            service.create(new IntegrationDiagramNode("a", 1, 2));
            // Negative coordinates are stored as given.
            service.create(new IntegrationDiagramNode("b", -3, 4));

            // Creating an existing id is refused and leaves a at (1, 2) until the update.
            assertThatThrownBy(() -> service.create(new IntegrationDiagramNode("a", 9, 9)))
                    .isInstanceOf(DuplicateEntityException.class);
            service.update(new IntegrationDiagramNode("a", 10, 20));
            assertThat(service.listNodes()).extracting(IntegrationDiagramNode::getId, IntegrationDiagramNode::getX,
                    IntegrationDiagramNode::getY).containsExactlyInAnyOrder(tuple("a", 10, 20), tuple("b", -3, 4));

            // Delete and update match by id only; the coordinates passed are ignored.
            service.delete(new IntegrationDiagramNode("a", 0, 0));
            assertThatThrownBy(() -> service.delete(new IntegrationDiagramNode("a", 0, 0)))
                    .isInstanceOf(NotFoundException.class);
            // Updating a missing node raises NotFoundException instead of inserting it.
            assertThatThrownBy(() -> service.update(new IntegrationDiagramNode("a", 0, 0)))
                    .isInstanceOf(NotFoundException.class);
            assertThat(service.listNodes()).extracting(IntegrationDiagramNode::getId).containsExactly("b");

            service.deleteAll();
            assertThat(service.listNodes()).isEmpty();
        }
    }
}
