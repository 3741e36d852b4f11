/*
 * Orders Tosca objects newest system revision first, with null objects and objects lacking a
 * system revision placed after all others.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.google.common.base.Preconditions;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

import java.util.Comparator;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaObjectMostRecentRevisionComparator implements Comparator<ToscaObject> {

    @Override
    public int compare(final @Nullable ToscaObject o1, final @Nullable ToscaObject o2) {
        // Null objects sort after non-null ones; two nulls are equal.
        if(o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return 1;
        } else if(o2 == null) {
            return -1;
        }

        // Within non-null objects, a missing system revision sorts last.
        if(o1.getSystemRevision() == null && o2.getSystemRevision() == null) {
            return 0;
        } else if (o1.getSystemRevision() == null) {
            return 1;
        } else if(o2.getSystemRevision() == null) {
            return -1;
        }

        // Negating the natural order gives descending revisions, so revisions 3 and 7 sort as 7,
        // then 3.
        return -1 * Preconditions.checkNotNull(o1.getSystemRevision()).compareTo(o2.getSystemRevision());

    }
}
