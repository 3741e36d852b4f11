/*
 * Supplies changelog resource paths that the root changelog includes.
 */
package com.selvovo.hub.sql.liquibase;

import java.util.List;

public interface LiquibaseChangelogProvider {

    List<String> getResourceNames();

}
