package com.selvovo.internal.hub.error.sql;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;

import com.google.common.base.Strings;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.hub.context.HubContextSerializationConfigurator;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.serialization.ApplicationErrorSerializer;
import com.selvovo.hub.serialization.SerializationConfigurators;
import com.selvovo.hub.sql.statement.DualColumnStringStorage;
import com.selvovo.internal.hub.context.ElementHandleProviderService;
import com.selvovo.internal.hub.context.serialization.ElementHandleTypeAdapter;
import com.selvovo.internal.hub.context.serialization.HubContextTypeAdapter;
import com.selvovo.internal.hub.sql.DefaultSqlStringLengthService;
import com.selvovo.internal.hub.sql.liquibase.DerbyHubSchemaContext;
import com.selvovo.internal.services.error.ApplicationErrorType;
import com.selvovo.internal.services.error.ApplicationErrorTypeProvider;
import com.selvovo.internal.services.serialization.ApplicationErrorSerializationConfigurator;
import com.selvovo.internal.services.serialization.ErrorTypeTypeAdapter;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * Runs the error storage service against an embedded Derby schema created by the error store
 * changelog.
 */
class SqlApplicationErrorStorageDerbyTest {

    @Test
    void errorsAreStoredListedNewestFirstAndRemoved() {
        try (AnnotationConfigApplicationContext context = start()) {
            SqlApplicationErrorStorageService service = context.getBean(SqlApplicationErrorStorageService.class);
            // Created times of 1,000 ms and 2,000 ms fix the order: e2 is newer and is listed
            // first.
            ApplicationError older = error("e1", 1_000, "small detail");
            // a detail far above the small column's size goes to the large column
            ApplicationError newer = error("e2", 2_000, Strings.repeat("large detail ", 3_000));
            service.create(older);
            service.create(newer);

            List<ApplicationError> listed = service.list();
            assertThat(listed).extracting(ApplicationError::getId).containsExactly("e2", "e1");
            assertThat(listed.get(0).getCode()).isEqualTo(ApplicationErrorType.CONNECTOR_EXCEPTION.getCode());
            assertThat(listed.get(0).getCreated()).isEqualTo(new Date(2_000));
            // Both the small and the large detail read back unchanged.
            assertThat(listed.get(0).getDetailedMessage()).isEqualTo(newer.getDetailedMessage());
            assertThat(listed.get(1).getDetailedMessage()).isEqualTo(older.getDetailedMessage());

            service.remove(older);
            assertThat(service.list()).extracting(ApplicationError::getId).containsExactly("e2");
            // Removing an error that is already gone raises NotFoundException rather than doing
            // nothing.
            assertThatThrownBy(() -> service.remove(older)).isInstanceOf(NotFoundException.class);
            // older is already gone, so the whole batch fails even though newer still exists.
            assertThatThrownBy(() -> service.remove(Set.of(older, newer))).isInstanceOf(NotFoundException.class);
            // the failed batch removal was rolled back
            assertThat(service.list()).extracting(ApplicationError::getId).containsExactly("e2");
        }
    }

    @Test
    void truncationKeepsTheNewestErrors() {
        try (AnnotationConfigApplicationContext context = start()) {
            SqlApplicationErrorStorageService service = context.getBean(SqlApplicationErrorStorageService.class);
            // Created at 1,000 to 5,000 ms, so e5 is the newest.
            for (int i = 1; i <= 5; i++) {
                service.create(error("e" + i, i * 1_000L, "detail " + i));
            }

            // truncate(n) keeps the n newest errors and removes the rest.
            service.truncate(2);
            assertThat(service.list()).extracting(ApplicationError::getId).containsExactly("e5", "e4");

            // A limit above the current count removes nothing.
            service.truncate(5);
            assertThat(service.list()).hasSize(2);
        }
    }

    private static ApplicationError error(String id, long created, String detail) {
        return ApplicationError.builder(ApplicationErrorType.CONNECTOR_EXCEPTION).id(id).created(new Date(created))
                .detailMessage(detail).create();
    }

    private static AnnotationConfigApplicationContext start() {
        return DerbyHubSchemaContext.start(List.of(new ApplicationErrorStoreChangelogProvider()),
                Collaborators.class, ElementHandleTypeAdapter.Factory.class, HubContextTypeAdapter.Factory.class,
                HubContextSerializationConfigurator.class, ApplicationErrorTypeProvider.class,
                ErrorTypeTypeAdapter.Factory.class, ApplicationErrorSerializationConfigurator.class,
                SerializationConfigurators.class, ApplicationErrorSerializer.class,
                DefaultSqlStringLengthService.class, DualColumnStringStorage.class,
                DefaultSqlApplicationErrorStorageStatements.class, SqlApplicationErrorStorageService.class);
    }

    /**
     * Beans the serializers need that no listed class provides.
     */
    static class Collaborators {
        @Bean
        ElementHandleProviderService elementHandleProviderService() {
            // Empty provider sets, since these errors carry no element handles.
            return new ElementHandleProviderService(Set.of(), Set.of());
        }

        /** Consulted only for artifact handles, which these errors do not carry. */
        @Bean
        ConnectorRegistry connectorRegistry() {
            return mock(ConnectorRegistry.class);
        }
    }
}
