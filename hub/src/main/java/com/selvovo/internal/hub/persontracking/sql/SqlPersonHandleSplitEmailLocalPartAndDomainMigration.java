package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.liquibase.CustomTaskChangeSupport;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.stereotype.Component;

/**
 * This migration will split the EMAIL column into 2 columns for EMAIL (without the domain) and EMAIL_DOMAIN (The domain part of the EMAIL).
 * 
 * find all distinct emails with:
 * 
 * SELECT DISTINCT EMAIL FROM PERSON_HANDLE WHERE EMAIL IS NOT NULL
 * 
 * This will find something like: someone@mail.example
 * 
 * This needs to be converted into:
 * 
 * EMAIL: someone and EMAIL_DOMAIN: mail.example
 * 
 * then:
 * 
 * UPDATE PERSON_HANDLE SET EMAIL = 'someone', EMAIL_DOMAIN = 'mail.example' WHERE EMAIL = 'someone@mail.example'
 * 
 * Emails that do not contain exactly one '@' are left unchanged.
 * 
 */
@Component
public class SqlPersonHandleSplitEmailLocalPartAndDomainMigration extends CustomTaskChangeSupport {

    /**
     * Liquibase identifies the change by this string, so it must not change after deployment.
     */
    private static final String CHECKSUM = "8bf6a100-e52f-47bc-b2e4-e9d902b9f725";

    /**
     * Selecting distinct values means one update per email address, and that update rewrites every
     * row holding that address.
     */
    private static final String SELECT_DISTINCT_NON_NULL_EMAILS = "SELECT DISTINCT EMAIL FROM PERSON_HANDLE WHERE EMAIL IS NOT NULL";
    private static final String UPDATE_EMAIL_LOCALPART_AND_DOMAIN = "UPDATE PERSON_HANDLE SET EMAIL = ?, EMAIL_DOMAIN = ? WHERE EMAIL = ?";

    @Override
    public String getConfirmationMessage() {
        return " split domain from EMAIL to EMAIL_DOMAIN column for PERSON_HANDLE table";
    }

    @Override
    public String liquibaseChecksumString() {
        return CHECKSUM;
    }

    @Override
    protected void executeCustomChange(final Connection connection) {
        new SqlPreparedStatement<Boolean>(connection, SELECT_DISTINCT_NON_NULL_EMAILS) {
            @Override
            protected Boolean perform(PreparedStatement statement) {
                SqlResultSetSupport.iterate(statement::executeQuery, resultSet -> {
                    String originalFullEmail = resultSet.getString(1);
                    String[] parts = originalFullEmail.split("@");
                    if (parts.length == 2) {
                        String localPart = parts[0];
                        String domain = parts[1];
                        // The WHERE clause matches on the full original address, so a second run
                        // finds no rows whose EMAIL still contains that value.
                        updateEmailLocalPartAndDomain(connection, localPart, domain, originalFullEmail);
                    }
                });
                return true;
            }
        }.perform();
    }

    private void updateEmailLocalPartAndDomain(final Connection connection, final String localPart,
            final String domain, final String originalFullEmail) {
        new SqlPreparedStatement<Boolean>(connection, UPDATE_EMAIL_LOCALPART_AND_DOMAIN) {
            @Override
            protected Boolean perform(PreparedStatement statement) throws SQLException {
                statement.setString(1, localPart);
                statement.setString(2, domain);
                statement.setString(3, originalFullEmail);
                statement.executeUpdate();
                return true;
            }
        }.perform();
    }

}
