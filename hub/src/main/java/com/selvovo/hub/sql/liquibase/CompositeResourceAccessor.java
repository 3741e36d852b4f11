/*
 * Serves Liquibase's root changelog from a template on the classpath. Its ${includes} placeholder
 * is filled with one include element for each resource name from every injected
 * LiquibaseChangelogProvider. openStream compares the requested path with ROOT_CHANGELOG. Only on
 * a match does it read the template through the class loader, rewrite it and return the UTF-8
 * bytes; any other path goes to ordinary classpath loading. The provider list is copied at
 * construction, so later changes to the caller's list have no effect.
 */
package com.selvovo.hub.sql.liquibase;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import liquibase.resource.ClassLoaderResourceAccessor;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = BeanDefinition.SCOPE_PROTOTYPE)
public class CompositeResourceAccessor extends ClassLoaderResourceAccessor {

    private static final String CHANGELOG_FILENAME = "changelog.xml";
    static final String ROOT_CHANGELOG = "com/selvovo/internal/hub/sql/liquibase/" + CHANGELOG_FILENAME;
    private final List<LiquibaseChangelogProvider> changelogProviders;

    public CompositeResourceAccessor(List<LiquibaseChangelogProvider> changelogProviders) {
        super(CompositeResourceAccessor.class.getClassLoader());
        Preconditions.checkNotNull(changelogProviders, "Must provide changelogProviders");
        this.changelogProviders = ImmutableList.copyOf(changelogProviders);
    }

    @Override
    public InputStream openStream(@Nullable String relativeTo, @Nullable String streamPath) throws IOException {
        // The match is exact string equality on the path, and relativeTo plays no part for the
        // root changelog.
        if (getRootChangeLogResourceName().equals(streamPath)) {
            // The template is re-read and rebuilt on every open, and nothing is cached.
            String resourceContent = loadRootResourceContent();
            return new ByteArrayInputStream(resourceContent.getBytes(StandardCharsets.UTF_8));
        } else {
            return super.openStream(relativeTo, streamPath);
        }
    }

    public String getRootChangeLogResourceName() {
        return ROOT_CHANGELOG;
    }

    private String loadRootResourceContent() throws IOException {
        String template = Resources.toString(CompositeResourceAccessor.class.getClassLoader().getResource(
                getRootChangeLogResourceName()), StandardCharsets.UTF_8);
        return insertIncludes(template);
    }

    private String insertIncludes(String template) {
        // Names keep provider order, then list order: providers returning [a.xml, b.xml] and
        // [c.xml] give three include lines joined by newline-tab.
        String includes = changelogProviders.stream().map(LiquibaseChangelogProvider::getResourceNames)
                .flatMap(Collection::stream)
                .map(name -> MessageFormat.format("<include file=\"{0}\"/>", name)).collect(Collectors.joining("\n\t"));
        // Every occurrence of the placeholder is replaced literally; with no providers or no names
        // it becomes an empty string.
        return template.replace("${includes}", includes);
    }

}
