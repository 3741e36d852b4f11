/*
 * Rejects MySQL JDBC URLs that name no database, for both listed MySQL driver classes.
 */
package com.selvovo.internal.hub.sql.mysql;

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
class MySqlJdbcUriValidator implements JdbcUriValidator {
    private final static Pattern URI_PATTERN = Pattern.compile(Pattern.quote("jdbc:mysql://") + "(.+?)/([^?]+)?(\\?.*)?");

    @Override
    public Set<String> getApplicableJdbcDriverClassNames() {
        return ImmutableSet.of("com.mysql.cj.jdbc.Driver", "com.mysql.jdbc.Driver");
    }

    @Override
    public ValidationStatus validate(String location) {
        ValidationStatusBuilder builder = ValidationStatus.builder();
        Matcher matcher = URI_PATTERN.matcher(location);
        // A URL that doesn't match at all, such as one with no slash after the host, is treated
        // like a missing database.
        String database = matcher.matches() ? matcher.group(2) : null;
        if (Strings.isNullOrEmpty(database)) {
            return builder.add("MySQL connection URL must include a database name. e.g. jdbc:mysql://host:port/databaseName").create();
        }
        return builder.create();
    }
}
