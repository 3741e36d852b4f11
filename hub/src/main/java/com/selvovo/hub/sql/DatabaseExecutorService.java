/*
 * Declares two ways to run database work: a runnable run exclusively, or a callable whose result
 * is returned and which may throw DatabaseLockedException.
 */
package com.selvovo.hub.sql;

import com.selvovo.hub.storage.exceptions.DatabaseLockedException;

import java.util.concurrent.Callable;

public interface DatabaseExecutorService {

    void executeExclusively(Runnable runnable);

    <T> T execute(Callable<T> callable) throws DatabaseLockedException;
}
