/*
 * Registers resolvers for the URL template variables "type", "id", "formattedid" and
 * "defaultPageSize". The first three read a value from the entity context: the type's id, the raw
 * ID field and the formatted ID. Each of those three reports that no encoding is needed, so its
 * value is used as read. "defaultPageSize" reuses the pagination strategy's resolver, so templated
 * page sizes match the page-full test in hasMorePages.
 */
package com.selvovo.connector.xebialabs.xlrelease.rest;

import com.selvovo.artifacts.rest.url.EntityContext;
import com.selvovo.artifacts.rest.url.UrlVariableResolver;
import com.selvovo.artifacts.rest.url.UrlVariableResolverConfiguration;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseFields;

/**
 * UrlVariableResolverConfiguration for the connector.
 */
public class XlReleaseUrlVariableResolverConfiguration extends Configurator<UrlVariableResolverConfiguration> {

    static class TypeVariableResolver extends UrlVariableResolver {
        @Override
        public String resolve(EntityContext context) {
            // The TYPE attribute is cast to ValueWithLabel, and only its id goes into the URL.
            ValueWithLabel value = (ValueWithLabel) context.getAttributeChecked(ArtifactFields.TYPE);

            return value.getId();
        }

        @Override
        public boolean requiresEncoding() {
            return false;
        }
    }

    static class IdVariableResolver extends UrlVariableResolver {
        @Override
        public String resolve(EntityContext context) {
            // The attribute is cast to String; a value of another type throws ClassCastException.
            return (String) context.getAttributeChecked(XlReleaseFields.ID);
        }
        
        @Override
        public boolean requiresEncoding() {
            return false;
        }
    }

    static class FormattedIdVariableResolver extends UrlVariableResolver {
        @Override
        public String resolve(EntityContext context) {
            return (String) context.getAttributeChecked(ArtifactFields.FORMATTED_ID);
        }
        
        @Override
        public boolean requiresEncoding() {
            return false;
        }
    }

    @Override
    public void configure(UrlVariableResolverConfiguration configurable) {
        configurable.registerVariableResolver("type", TypeVariableResolver.class);
        configurable.registerVariableResolver("id", IdVariableResolver.class);
        configurable.registerVariableResolver("formattedid", FormattedIdVariableResolver.class);
        // Reusing the pagination resolver keeps one page-size constant for both requests and the
        // stop test.
        configurable.registerVariableResolver("defaultPageSize", XlReleasePaginationStrategy.PageSizeVariableResolver.class);
    }
}
