package com.selvovo.hub.sql.stream;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Moves data from an extraction result set into an update statement. Implementations can choose to propagate some, all, or none of the data. */
@FunctionalInterface
public interface ValuePropagator<T> {
    /**
     * Implementations are expected to set values on the statement.
     * 
     * @return true to add the set values to the batch; false to discard the set values.
     */
    boolean propagate(PreparedStatement statement, T value) throws SQLException;
}
