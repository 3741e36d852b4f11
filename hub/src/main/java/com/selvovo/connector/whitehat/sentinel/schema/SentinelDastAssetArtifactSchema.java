/*
 * Defines the schema of DAST asset artifacts. defineSchema builds the field list from three parts:
 * the inherited fields, the shared asset fields of SentinelAssetFields, and five common fields
 * from SentinelFields. The class also declares DAST-specific fields as public constants, every one
 * of them read-only and most with just a label, an identity and a value type. LAST_COMPLETED_SCAN
 * and OPEN_VULNERABILITIES also carry the COMPOSITE_CONVERSION flag read by
 * SentinelToEntityValueConverter.
 */
package com.selvovo.connector.whitehat.sentinel.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.whitehat.sentinel.convert.SentinelToEntityValueConverter;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * Ties this schema operation to SentinelIsDastAsset, the condition class named in the annotation.
 */
@ConditionalOperation(SentinelIsDastAsset.class)
public class SentinelDastAssetArtifactSchema extends DefineArtifactSchemaOperation {

    /**
     * Extend the collection of schema defined by other schema providers.
     */
    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // Starts from what the base operation defines for this scope, so the added fields extend
        // that list rather than replace it.
        List<Field<?>> foundFields = super.defineSchema(scope);
        // The order is the inherited fields, then the ten asset fields, then description, ID,
        // location, revision and type. ImmutableList keeps duplicates, so a field already in the
        // inherited list would appear twice, and a null element makes the builder throw a
        // NullPointerException.
        return ImmutableList.<Field<?>> builder().addAll(foundFields).addAll(SentinelAssetFields.getFields())
                .add(SentinelFields.DESCRIPTION)
                .add(SentinelFields.ID)
                .add(SentinelFields.LOCATION)
                .add(SentinelFields.REVISION)
                .add(SentinelFields.TYPE)
                .build();
    }

    /**
     * One of five Date fields here, all built with newDateTimeField; among them only
     * LAST_COMPLETED_SCAN sets an extra property.
     */
    public static final Field<Date> ACTIVATION_DATE = Fields.newDateTimeField()
            .label("Activation Date")
            .identity("activationDate")
            .readOnly()
            .create();

    public static final Field<Boolean> ACTIVE_ADMIN = Fields.newBooleanField()
            .label("Active Admin")
            .identity("activeAdmin")
            .readOnly()
            .create();

    public static final Field<Boolean> ACTIVE_CONSULT = Fields.newBooleanField()
            .label("Active Consult")
            .identity("activeConsult")
            .readOnly()
            .create();

    public static final Field<Boolean> ACTIVE_USER = Fields.newBooleanField()
            .label("Active User")
            .identity("activeUser")
            .readOnly()
            .create();

    /**
     * The boolean flag; ASSESSMENT_COMPLETE_DATE below holds the matching date.
     */
    public static final Field<Boolean> ASSESSMENT_COMPLETE = Fields.newBooleanField()
            .label("Assessment Complete")
            .identity("assessmentComplete")
            .readOnly()
            .create();

    /**
     * The label differs from the identity: the field is shown as Initial Full Assessment but
     * stored under assessmentCompleteDate.
     */
    public static final Field<Date> ASSESSMENT_COMPLETE_DATE = Fields.newDateTimeField()
            .label("Initial Full Assessment")
            .identity("assessmentCompleteDate")
            .readOnly()
            .create();

    public static final Field<Date> CONTRACT_END_DATE = Fields.newDateTimeField()
            .label("Contract End Date")
            .identity("contractEndDate")
            .readOnly()
            .create();

    public static final Field<Boolean> DISCOVERY = Fields.newBooleanField()
            .label("Discovery")
            .identity("discovery")
            .readOnly()
            .create();

    /**
     * The identity is the shortened enableScanCreds, not the constant's spelled-out name.
     */
    public static final Field<Boolean> ENABLE_SCAN_CREDENTIALS = Fields.newBooleanField()
            .label("Enable Scan Credentials")
            .identity("enableScanCreds")
            .readOnly()
            .create();

    /**
     * Rank, weight and score fields use newLongField, so their values are whole numbers.
     */
    public static final Field<Long> GLOBAL_RANK = Fields.newLongField()
            .label("Global Rank")
            .identity("globalRank")
            .readOnly()
            .create();

    public static final Field<String> INDUSTRY = Fields.newStringField()
            .label("Industry")
            .identity("industry")
            .readOnly()
            .create();

    /**
     * Unlike the other date fields here, this one is flagged for composite conversion by
     * SentinelToEntityValueConverter.
     */
    public static final Field<Date> LAST_COMPLETED_SCAN = Fields.newDateTimeField()
            .label("Last Completed Scan")
            .identity("lastCompletedScan")
            .property(SentinelToEntityValueConverter.COMPOSITE_CONVERSION,
                    true)
            .readOnly()
            .create();

    public static final Field<Long> MARKET_RANK = Fields.newLongField()
            .label("Market Rank")
            .identity("marketRank")
            .readOnly()
            .create();

    /**
     * Typed as a string rather than a number, and flagged for composite conversion like
     * LAST_COMPLETED_SCAN.
     */
    public static final Field<String> OPEN_VULNERABILITIES = Fields.newStringField()
            .label("Open Vulnerabilities - Verified")
            .identity("openVulnerabilities")
            .property(SentinelToEntityValueConverter.COMPOSITE_CONVERSION,
                    true)
            .readOnly()
            .create();

    /**
     * Paired with SCAN_CREDS_UPDATED_DATE below: by their labels, one holds who last updated the
     * scan credentials and the other holds when.
     */
    public static final Field<String> SCAN_CREDS_UPDATED_BY = Fields.newStringField()
            .label("Scan credentials updated by")
            .identity("scanCredUpdatedBy")
            .readOnly()
            .create();

    public static final Field<Date> SCAN_CREDS_UPDATED_DATE = Fields.newDateTimeField()
            .label("Scan credentials updated on")
            .identity("scanCredUpdatedDate")
            .readOnly()
            .create();

    public static final Field<String> SERVICE_LEVEL = Fields.newStringField()
            .label("Service Level")
            .identity("serviceLevel")
            .readOnly()
            .create();

    public static final Field<String> SERVICE_TYPE = Fields.newStringField()
            .label("Service Type")
            .identity("serviceType")
            .readOnly()
            .create();

    /**
     * The site name has no identity of its own; it maps onto the common artifact summary field and is read from
     * the site's "label", as the search and the container list read it.
     */
    public static final Field<String> SITE_NAME = Fields.newStringField()
            .mapsTo(ArtifactFields.SUMMARY)
            .label("Site Name")
            .property(SentinelToEntityValueConverter.MODEL_VALUE_SOURCE, "label")
            .readOnly()
            .create();

    /**
     * Labelled Primary Hostname but stored under siteUrl and typed as a URI field.
     */
    public static final Field<URI> SITE_URL = Fields.newUriField()
            .label("Primary Hostname")
            .identity("siteUrl")
            .readOnly()
            .create();

    /**
     * The only floating-point field in this schema.
     */
    public static final Field<Double> SPEED = Fields.newDoubleField()
            .label("Maximum Scan Speed")
            .identity("speed")
            .readOnly()
            .create();

    public static final Field<String> VISIBILITY = Fields.newStringField()
            .label("Visibility")
            .identity("visibility")
            .readOnly()
            .create();

    public static final Field<Long> WEIGHT = Fields.newLongField()
            .label("Weight")
            .identity("weight")
            .readOnly()
            .create();

    /**
     * The first of three WSI fields, each a read-only Long with its own identity.
     */
    public static final Field<Long> WSI_GLOBAL_RANK = Fields.newLongField()
            .label("WSI Global Rank")
            .identity("wsiGlobalRank")
            .readOnly()
            .create();

    public static final Field<Long> WSI_INDUSTRY_RANK = Fields.newLongField()
            .label("WSI INDUSTRY RANK")
            .identity("wsiIndustryRank")
            .readOnly()
            .create();

    public static final Field<Long> WSI_SCORE = Fields.newLongField()
            .label("WSI SCORE")
            .identity("wsiScore")
            .readOnly()
            .create();
}
