/*
 * Searches a project's modules by walking the module tree depth first. It fetches the top-level
 * modules, emits each one as a partial artifact, then fetches its direct children and recurses
 * into each before moving to the next sibling. Each module visited costs one REST call for its
 * children, with no paging. The operation is used only where its condition predicate allows.
 */
package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.condition.QaSymphonyModulePredicate;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactHandleSchema;

import java.util.Arrays;
import java.util.List;

@ConditionalOperation(QaSymphonyModulePredicate.class)
public class QaSymphonyModuleSearchOperation extends QaSymphonyProjectSearchOperation {

    @Override
    protected void queryObjects(ValueWithLabel project, ValueWithLabel type,
            SearchArtifactOperation.SearchResultVisitor visitor) {
        List<QaSymphonyObject> firstLevelModules = retrieveFirstLevelModules();
        firstLevelModules.stream().forEach(module -> {
            visitModuleAndChildren(visitor, module, project, type);
        });
    }

    /**
     * Without a parentId filter the modules request is used as the tree's top level; deeper levels
     * come from retrieveDirectChildren.
     */
    private List<QaSymphonyObject> retrieveFirstLevelModules() {
        return Arrays.asList(clientProvider.getTokenAuthenticatedClient()
                .createGet("/api/v3/projects/{#project}/modules")
                .execute(QaSymphonyObject[].class).getPayload());
    }

    /**
     * Pre-order: a parent is handed to the visitor before any of its children, and recursion depth
     * equals the depth of the module tree. Comments, attachments and summary property id are all
     * null, so the name field serves as the summary.
     */
    private void visitModuleAndChildren(SearchArtifactOperation.SearchResultVisitor visitor, QaSymphonyObject module,
            ValueWithLabel project, ValueWithLabel type) {
        visitor.accept(
                buildPartialArtifact(module, project, type, null, null, null,
                        QaSymphonyArtifactHandleSchema.HANDLE_PARENT_ID_NOT_APPLICABLE));

        retrieveDirectChildren(module.getIdChecked())
                .stream()
                .forEach(child -> visitModuleAndChildren(visitor, child, project, type));
    }

    /**
     * Only the parent id is passed as an argument; it fills the {id} query parameter.
     */
    private List<QaSymphonyObject> retrieveDirectChildren(Long parentModuleId) {
        return Arrays.asList(clientProvider.getTokenAuthenticatedClient()
                .createGet("/api/v3/projects/{#project}/modules?parentId={id}", parentModuleId)
                .execute(QaSymphonyObject[].class).getPayload());
    }
}
