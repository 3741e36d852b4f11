package com.selvovo.internal.hub.configuration.sql;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.base.Strings;
import com.selvovo.internal.hub.sql.liquibase.DerbyHubSchemaContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SqlConfigurationStorageDerbyTest {

    @Test
    void configurationIsInsertedThenReplacedInTheSingleRowOfTheLiquibaseTable() throws Exception {
        try (AnnotationConfigApplicationContext context = DerbyHubSchemaContext.start(
                List.of(new ConfigurationChangelogProvider()), SqlConfigurationStorageStatements.class,
                SqlConfigurationStorageService.class)) {
            SqlConfigurationStorageService service = context.getBean(SqlConfigurationStorageService.class);

            assertThat(service.retrieve()).isEmpty();

            service.update("{\"version\":\"1\"}");
            assertThat(service.retrieve()).isEqualTo("{\"version\":\"1\"}");

            // a second save takes the update path and a large value goes through the CLOB column intact
            String large = "{\"data\":\"" + Strings.repeat("é", 70_000) + "\"}";
            // 70,000 non-ASCII characters, 140,000 bytes in UTF-8, must come back equal.
            service.update(large);
            assertThat(service.retrieve()).isEqualTo(large);

            // Two saves still leave one row, so the second replaced the first rather than adding
            // to it.
            try (Connection connection = context.getBean(DataSource.class).getConnection();
                    ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM CONFIGURATION")) {
                rows.next();
                assertThat(rows.getInt(1)).isEqualTo(1);
            }
        }
    }
}
