/*
 * Liquibase custom change that backfills the REPOSITORY_ID column of PERSON_HANDLE. It reads every
 * row's id and stored handle text, deserializes each handle with the person handle serialization
 * service, and writes that handle's repository handle id back to the same row. All updates run on
 * the one connection the change is given, while the select's result set is still being read.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.sql.liquibase.CustomTaskChangeSupport;
import com.selvovo.hub.sql.statement.SqlPreparedStatement;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import liquibase.exception.CustomChangeException;

import org.springframework.stereotype.Component;

@Component
public class SqlPersonHandlePopulateRepositoryIdColumnChange extends CustomTaskChangeSupport {

    /**
     * Fixed value returned by liquibaseChecksumString; keep it constant so this change keeps
     * reporting the same checksum on every run.
     */
    private static final String CHECKSUM = "1b24eef2-4a38-4d66-9fdd-59e2eff51b2c";

    private final SqlPersonHandleSerializationService personHandleSerializer;
    private final SqlPersonHandlePopulateRepositoryIdColumnChangeStatements statements;

    @Override
    protected void executeCustomChange(Connection connection) throws CustomChangeException {
        new SqlPreparedStatement<Boolean>(connection, statements.select()) {
            @Override
            protected Boolean perform(final PreparedStatement statement) {
                // Invokes the callback once per selected row; a PERSON_HANDLE table with no rows
                // leads to no updates.
                SqlResultSetSupport.iterate(statement::executeQuery, resultSet -> {
                    String id = resultSet.getString(1);
                    // Column 2 is the serialized PERSON_HANDLE value; it must be deserialized
                    // before its repository handle can be read.
                    PersonHandle handle = personHandleSerializer.deserialize(resultSet.getString(2));

                    // One update per row, sharing the select's connection, so the select's result
                    // set stays open across every update.
                    new SqlPreparedStatement<Boolean>(connection, statements.update()) {
                        @Override
                        protected Boolean perform(PreparedStatement statement) throws SQLException {
                            // Parameter order follows update(): the repository id fills the SET
                            // value, and the row id from column 1 fills the WHERE key.
                            statement.setString(1, handle.getRepositoryHandle().getId());
                            statement.setString(2, id);
                            statement.executeUpdate();
                            return true;
                        }
                    }.perform();
                });
                return true;
            }
        }.perform();
    }

    @Override
    public String getConfirmationMessage() {
        return " populated repository id column";
    }

    @Override
    public String liquibaseChecksumString() {
        return CHECKSUM;
    }

    public SqlPersonHandlePopulateRepositoryIdColumnChange(SqlPersonHandleSerializationService personHandleSerializer,
            SqlPersonHandlePopulateRepositoryIdColumnChangeStatements statements) {
        this.personHandleSerializer = personHandleSerializer;
        this.statements = statements;
    }
}
