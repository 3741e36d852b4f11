/*
 * Turns a connector model object into a revision by delegating to
 * QaSymphonyModelObjectRevisionCreator.createRevision, so the result covers the core object
 * together with its comments and attachments.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyModelObject;

import org.eclipse.jdt.annotation.Nullable;

class QaSymphonyModelObjectRevisionConverter
        implements ToEntityValueConverter<QaSymphonyModelObject, Revision> {

    @Override
    @Nullable
    public Revision toEntityValue(Entity entity, Field<Revision> field, QaSymphonyModelObject value) {
        return QaSymphonyModelObjectRevisionCreator.createRevision(value);
    }

}
