/*
 * Describes which fields and operators the Remedy SOAP query-language search accepts. Searchable
 * fields come from a schema built over the injected REST client and repository for the scope. The
 * inherited support check is then narrowed by a fixed exclusion list. A few text fields accept
 * only CONTAINS, and every other field gets the base class's operators.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.spi.search.OperatorCapabilities;
import com.selvovo.connector.bmc.remedy.schema.convert.RemedySchemaBuilder;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;

import java.util.List;

import javax.inject.Inject;

public class RemedySoapQueryLanguageSearchDefinition extends RemedyQueryLanguageSearchDefinition {

    @Inject
    private RestClient restClient;

    @Inject
    private ArtifactRepository repository;

    /**
     * Identities excluded from filtering even when the base check accepts them.
     */
    private static final List<String> UNSUPPORTED_FILTER_FIELDS = ImmutableList.of("Chg_Location_Address",
            "CreatedFromBackEndSynchWI", "Number_of_Attachments", "PBM_Location_Address", "Request_ID",
            "Status-History");

    @Override
    protected List<Field<?>> getSupportedSearchFields(ArtifactSchemaScope scope) {
        return new RemedySchemaBuilder(restClient, repository, scope).buildQueryLanguageSchema();
    }

    @Override
    protected boolean isSupportedField(Field<?> field, ArtifactSchemaScope scope) {
        // A field must pass both the inherited check and the exclusion list.
        return super.isSupportedField(field, scope) && isSupportedFilterField(field);
    }

    private static boolean isSupportedFilterField(Field<?> field) {
        return !UNSUPPORTED_FILTER_FIELDS.contains(field.getIdentity());
    }

    @Override
    protected OperatorCapabilities defineSupportedOperators(ArtifactSchemaScope scope, Field<?> field) {
        // Contains-only fields get CONTAINS as their single operator instead of the base set.
        if (supportsContainsOnly(scope, field)) {
            return OperatorCapabilities.supports(ConditionOperator.CONTAINS);
        } else {
            return super.defineSupportedOperators(scope, field);
        }
    }

    /**
     * Resolution is contains-only just for incidents. The other listed names apply to every type,
     * and any identity starting with WO_Type_Field also matches.
     */
    private boolean supportsContainsOnly(ArtifactSchemaScope scope, Field<?> field) {
        RemedySoapType type = RemedySoapType.getType(scope);
        String identity = field.getIdentity();
        return isIncidentResolution(type, identity) || "Assignee_Groups".equals(identity)
                || "Notes".equals(identity) || "Temporary_Workaround".equals(identity)
                || identity.startsWith("WO_Type_Field");
    }

    private boolean isIncidentResolution(RemedySoapType type, String identity) {
        return RemedySoapType.INCIDENT.equals(type) && "Resolution".equals(identity);
    }
}
