/*
 * Holds the fixed SQL text the notification state storage service uses to read, update and insert
 * the last-sent timestamp in NOTIFICATION_STATE.
 */
package com.selvovo.internal.hub.notification.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
class SqlNotificationStateStorageServiceStatements implements SqlStatements {

    @SuppressWarnings("unused")
    @Override
    public boolean matches(final DataSource dataSource) {
        // Reports a match for every DataSource passed in.
        return true;
    }

    public String retrieve() {
        return "SELECT LAST_SENT FROM NOTIFICATION_STATE";
    }

    public String update() {
        // Update and insert both use ID '1', so they target the same single row.
        return "UPDATE NOTIFICATION_STATE SET LAST_SENT = ? WHERE ID = '1'";
    }

    public String insert() {
        return "INSERT INTO NOTIFICATION_STATE (ID, LAST_SENT) VALUES ('1', ?)";
    }

}
