/*
 * Rejects PostgreSQL JDBC URLs that name no database, for the standard PostgreSQL driver class.
 */
package com.selvovo.internal.hub.sql.postgres;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.artifacts.validation.ValidationStatusBuilder;
import com.selvovo.hub.sql.validation.JdbcUriValidator;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component
class PostgreSqlJdbcUriValidator implements JdbcUriValidator {
    private final static Pattern URI_PATTERN = Pattern.compile(Pattern.quote("jdbc:postgresql://") + "(.+?)/([^?]+)?(\\?.*)?");

    @Override
    public Set<String> getApplicableJdbcDriverClassNames() {
        return ImmutableSet.of("org.postgresql.Driver");
    }

    @Override
    public ValidationStatus validate(String location) {
        ValidationStatusBuilder builder = ValidationStatus.builder();
        Matcher matcher = URI_PATTERN.matcher(location);
        // A URL that doesn't match at all, such as one with no slash after the host, is treated
        // like a missing database.
        String database = matcher.matches() ? matcher.group(2) : null;
        if (Strings.isNullOrEmpty(database)) {
            return builder.add("PostgreSQL connection URL must include a database name. e.g. jdbc:postgresql://host:port/databaseName").create();
        }
        return builder.create();
    }
}
