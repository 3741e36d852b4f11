package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Utility class that provides an ordering of {@link SqlTable}s for copying.
 * <ul>
 * <li>Tables in {@link #TABLES_TO_COPY_FIRST} are sorted before all other tables, at the specific position indicated.
 * <li>All other tables share the same precedence.
 * </ul>
 */
@Component
class SqlTableDependencyComparator implements Comparator<SqlTable> {
    private static final int DEFAULT_PRESCEDENCE = 100;
    private static final Map<String, Integer> TABLES_TO_COPY_FIRST = new HashMap<>();
    static {
        // The names must match SqlTable.getName() exactly, including case, because this is a plain
        // HashMap lookup.
        TABLES_TO_COPY_FIRST.put("ARTIFACT_REFERENCE", 0);
        TABLES_TO_COPY_FIRST.put("ARTIFACT_ASSOCIATION_PAIR", 1);
        TABLES_TO_COPY_FIRST.put("PERSON_OBSERVATION", 2);
    }
    
    @Override
    public int compare(@Nullable SqlTable first, @Nullable SqlTable second) {
        // Unlisted tables all compare equal, so with a stable sort they keep their incoming
        // relative order after the listed ones.
        return getPrescedence(first).compareTo(getPrescedence(second));
    }

    private Integer getPrescedence(@Nullable SqlTable table) {
        // A null table is rejected with NullPointerException despite the @Nullable parameter.
        return TABLES_TO_COPY_FIRST.getOrDefault(Preconditions.checkNotNull(table).getName(), DEFAULT_PRESCEDENCE);
    }
}
