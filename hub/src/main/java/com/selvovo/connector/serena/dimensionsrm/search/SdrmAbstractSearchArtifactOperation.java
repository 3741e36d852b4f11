/*
 * Runs one requirements search against the server and hands each returned requirement to the
 * visitor as a partial artifact. performSearch asks the subclass for a typed request, sends it
 * through SdrmSoapOperation with the injected client and repository, and asks the subclass to pull
 * the requirement list from the typed response. processResults orders that list newest first and
 * accepts only the first occurrence of each PUID. acceptTask builds a schema scope from the search
 * definition, fills in the class when the definition has none, and converts the requirement into a
 * builder. The shown subclasses ask for their return attributes through createReturnAttributes,
 * which supplies the modified time and PUID that this ordering and de-duplication read.
 */
package com.selvovo.connector.serena.dimensionsrm.search;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Ordering;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.convert.SdrmEntityConverter;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;
import com.selvovo.connector.serena.dimensionsrm.model.StringList;
import com.selvovo.connector.serena.dimensionsrm.model.soap.SdrmRequest;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class SdrmAbstractSearchArtifactOperation<R extends SdrmRequest, S extends SoapBody> extends
        SearchArtifactOperation {

    @Inject
    private SoapClient client;

    @Inject
    private ArtifactRepository repository;

    @Inject
    private ArtifactService service;

    @Inject
    private ArtifactOptionsProvider optionsProvider;

    @Inject
    private Conversions conversions;

    /**
     * Response type passed to SdrmSoapOperation so the reply is read as the subclass's response
     * body type S.
     */
    private final Class<S> responseClass;

    public SdrmAbstractSearchArtifactOperation(Class<S> responseClass) {

        this.responseClass = responseClass;
    }

    /**
     * Subclasses choose what is asked for and where the results sit in the reply; this method
     * fixes the order of request, execute and process.
     */
    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {

        R request = createRequest(searchDefinition);
        S response = new SdrmSoapOperation().execute(client, repository, searchDefinition, request, responseClass);

        processResults(searchDefinition, visitor, getRequirements(response));
    }

    @SuppressWarnings("null")
    private void processResults(SearchDefinition searchDefinition, SearchResultVisitor visitor,
            List<RequirementOut> requirements) {
        // Sort in reverse chronological order to pick up the freshest copies of requirements
        List<RequirementOut> sortedRequirements = FluentIterable.from(requirements).toSortedList(
                Ordering.natural().onResultOf(new Function<RequirementOut, Date>() {

                    @Override
                    @Nullable
                    public Date apply(@Nullable RequirementOut requirement) {
                        // A null element in the list fails here with a NullPointerException, and
                        // so does a requirement without a modified time, so the response must
                        // carry the modified attribute for every item.
                        return Preconditions.checkNotNull(requirement).getModifiedTime().toGregorianCalendar()
                                .getTime();
                    }
                }).reverse());
        // ensure uniqueness on accept
        Set<String> uniqueIds = new HashSet<String>();
        // Example: items with PUID 7 modified at 10:00, PUID 7 at 12:00 and PUID 9 give the order
        // 7@12:00, then either 9 or 7@10:00 by time; 7@12:00 is accepted and 7@10:00 is skipped
        // because 7 is already in the set.
        for (RequirementOut requirement : sortedRequirements) {
            if (!uniqueIds.contains(requirement.getPUID())) {
                // Ensure requirement is complete
                requirement.ensureClassNameInAttrListIsSet();
                acceptTask(searchDefinition, visitor, requirement);

                uniqueIds.add(requirement.getPUID());
            }
        }
    }

    /**
     * Builds the artifact for one requirement; the class attribute it fills in comes from the
     * requirement's class name, which is why that name is made complete before this call.
     */
    private void acceptTask(SearchDefinition searchDefinition, SearchResultVisitor visitor, RequirementOut requirement) {
        ArtifactSchemaScope searchSchemaScope = service.getArtifactSchemaScope();
        SdrmEntityConverter.copyScopeAttributes(searchSchemaScope, searchDefinition);

        // Searches whose definition names no class, such as the collection search, take the class
        // from each requirement, creating an option for its label when none exists yet.
        if (searchSchemaScope.getAttribute(SdrmFields.CLASS) == null) {
            ValueWithLabel classValue = optionsProvider.getOptions(searchSchemaScope, SdrmFields.CLASS)
                    .getOrCreateByLabel(requirement.getClassName());
            searchSchemaScope.setAttribute(SdrmFields.CLASS, classValue);
        }

        // The summary field is rebuilt rather than taken from the schema, keeping the schema
        // field's identity and label but mapping a new string field to SUMMARY.
        Field<String> summaryField = getUnrequiredSummaryField(searchSchemaScope);
        PartialArtifactBuilder builder = partialArtifactBuilder(SdrmFields.REVISION, summaryField,
                SdrmFields.FORMATTED_ID);

        // The converter copies the scope attributes first so that convertEntityFromRequirement
        // fills the builder within the same database, project and class scope.
        SdrmEntityConverter converter = new SdrmEntityConverter(builder, true, conversions);
        converter.copyScopeAttributes(searchSchemaScope);
        converter.convertEntityFromRequirement(requirement);

        visitor.accept(builder);
    }

    /**
     * The modified time feeds the newest-first sort and the PUID feeds the uniqueness check in
     * processResults, so subclasses that add attributes must keep both.
     */
    protected StringList createReturnAttributes() {
        StringList attributes = new StringList();
        attributes.getItems().add(SdrmFields.MODIFIED.getIdentity());
        // PUID is needed to determine uniqueness
        attributes.getItems().add("PUID");
        return attributes;
    }

    /**
     * Called once per search, before the request is sent; the shown subclasses read their inputs
     * from the definition's checked attributes.
     */
    protected abstract R createRequest(SearchDefinition searchDefinition);

    /**
     * Must return the list of requirements in the reply; the result is sorted and de-duplicated
     * afterwards, so order here does not matter.
     */
    protected abstract List<RequirementOut> getRequirements(S response);

    /**
     * Reads the summary field from the schema of the given scope; getFieldChecked is used, so the
     * schema is expected to define SUMMARY.
     */
    private Field<String> getUnrequiredSummaryField(ArtifactSchemaScope searchSchemaScope) {
        Schema searchScopeSchema = service.getArtifactSchema(searchSchemaScope);
        @SuppressWarnings("null")
        Field<String> summaryField = searchScopeSchema.getFieldChecked(ArtifactFields.SUMMARY);

        // should really not be required (to allow sparse fill)
        return Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).identity(summaryField.getIdentity())
                .label(summaryField.getLabel()).create();

    }
}
