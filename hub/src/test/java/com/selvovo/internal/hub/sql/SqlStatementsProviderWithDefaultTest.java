package com.selvovo.internal.hub.sql;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import com.selvovo.hub.sql.statement.SqlStatements;
import com.selvovo.hub.transaction.ExternalPersistence;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;

class SqlStatementsProviderWithDefaultTest {

	private static final SqlStatements OTHER = dataSource -> false;
	private static final SqlStatements FALLBACK = dataSource -> false;

	// Registered by hand below: a configuration class here would join the hub's own component scan.
	static class Statements {

		@Bean
		SqlStatements other() {
			return OTHER;
		}

		@Bean
		@DefaultStatements
		SqlStatements fallback() {
			return FALLBACK;
		}

		@Bean
		@ExternalPersistence
		DataSource dataSource() {
			return mock(DataSource.class);
		}
	}

	@Test
	void defaultStatementsAreTheOnesMarkedSoAmongSeveral() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Statements.class,
				SqlStatementsProviderWithDefault.class)) {
			assertThat(context.getBean(SqlStatementsProviderWithDefault.class).get()).isSameAs(FALLBACK);
		}
	}
}
