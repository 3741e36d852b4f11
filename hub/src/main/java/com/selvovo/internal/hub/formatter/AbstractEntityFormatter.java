/*
 * Shared base for entity formatters that turn an entity's attributes into text by handing each
 * attribute value back to the formatter service, which is fetched from an injected provider.
 * Subclasses combine the helpers below to choose which fields to show.
 */
package com.selvovo.internal.hub.formatter;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.EntityFields;
import com.selvovo.hub.formatter.ValueFormatter;
import com.selvovo.hub.formatter.ValueFormatterService;

import java.text.MessageFormat;

import javax.inject.Provider;

abstract class AbstractEntityFormatter<T extends Entity> extends ValueFormatter<T> {

    /**
     * Fetched on every call rather than at construction, because the service's constructor takes
     * the set of formatters, and that set includes this one.
     */
    private final Provider<ValueFormatterService> delegate;

    protected AbstractEntityFormatter(Class<T> type, Provider<ValueFormatterService> delegate) {
        super(type);
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    protected String format(Entity source, StandardField field) {
        return delegate.get().format(source.getAttribute(field));
    }

    protected String format(Entity source, Field<?> field) {
        return delegate.get().format(source.getAttribute(field));
    }

    protected String formattedIdAndSummary(Entity from) {
        String id = delegate.get().format(from.getAttributeChecked(StandardFields.FORMATTED_ID));

        // Yields "ID: summary" when a summary is present, so ID "7" and summary "Draft" give "7:
        // Draft", and just the ID otherwise.
        String value = EntityFields.getOptionalAttribute(from, StandardFields.SUMMARY).map(delegate.get()::format)
                .map(summary -> MessageFormat.format("{0}: {1}", id, summary)).orElse(id);

        return value;
    }

    protected boolean hasPopulatedField(Entity entity, StandardField field) {
        return entity.getSchema().hasField(field) && !entity.isAttributeEmpty(field);
    }

    protected ValueFormatterService getValueFormatterService() {
        return delegate.get();
    }
}
