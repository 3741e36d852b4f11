/*
 * Builds the field list for Project Server task artifacts, with the version read from repository
 * state deciding which parts are writable. defineSchema reads the stored SharePoint version and
 * picks where date bounds come from: REST for 2016 or later, SOAP otherwise. It then appends, in
 * order, the inherited fields plus the time-worked fields, the custom fields fetched over REST,
 * four date-time fields bounded by those dates, and a predecessor link field. The public static
 * fields are shared field definitions. The time-worked entries are kept as builders, and each call
 * creates fields from copies of them.
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.PersonHandleCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.WorklogsFieldBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.authentication.SharePointApplicationVersion;
import com.selvovo.connector.microsoft.authentication.SharePointRepositoryStateOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;

@SuppressWarnings({ "javadoc", "unchecked", "rawtypes" })
public class ProjectServerArtifactSchema extends DefineArtifactSchemaOperation {
	// Only defineSchema and its helpers use these: restClient for custom fields, soapClient and
	// repository only for the pre-2016 date source, and repositoryStateProvider for the version.
	@Inject
	private RestClient restClient;
	@Inject
	private SoapClient soapClient;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;
	@Inject
	private ArtifactRepository repository;

	// Read-only here, while the scope class creates a writable PROJECT field from the same
	// builder.
	public static final Field<ValueWithLabel> PROJECT = ProjectServerFieldBuilders.project().readOnly().create();

	public static final Field<String> ID = ProjectServerFieldBuilders.id().create();
	public static final Field<String> FORMATTED_ID = ProjectServerFieldBuilders.formattedId().create();
	public static final Field<String> NAME = ProjectServerFieldBuilders.name().create();
	public static final Field<Date> CREATED = ProjectServerFieldBuilders.created().create();
	public static final Field<Date> MODIFIED = ProjectServerFieldBuilders.modified().create();
	// this count is in hours
	private static final long HOURS_MAX_VALUE = 100000;
	
	// A long field limited to the int range, so values outside about ±2.1 billion fail validation.
	public static final Field<Long> OUTLINE_LEVEL = Fields.newLongField().identity("OutlineLevel")
			.label("Outline Level").minValue(Integer.MIN_VALUE).maxValue(Integer.MAX_VALUE).required()
			.readOnly().create();
	// Mapped to ArtifactFields.STRING_RANK, so the outline position string acts as the artifact's
	// rank.
	public static final Field<String> OUTLINE_POSITION = Fields.newStringField().mapsTo(ArtifactFields.STRING_RANK).identity("OutlinePosition")
			.label("Outline Position").required().readOnly().create();
	// Read-only text of at most 255 characters that may keep line breaks.
	public static final Field<String> NOTES = Fields.newStringField().identity("Notes").label("Notes").readOnly()
			.withLineBreaks().maxLength(255).create();
	public static final Field<Revision> REVISION = ProjectServerFieldBuilders.revision().create();

	public static final Field<Boolean> MANUAL = ProjectServerFieldBuilders.manual().create();

	// Accepts 0 up to 10,000,000,000 with at most two decimals, for example 1234.56.
	public static final Field<Double> COST = Fields.newDoubleField().identity("Cost").label("Cost").requiredIfNonEmpty()
			.minValue(0).maxValue(1E10).maxFractionalDigits(2).create();

	// Limited to 0 through 1000.
	public static final Field<Long> PRIORITY = Fields.newLongField().identity("Priority").label("Priority")
			.requiredIfNonEmpty().minValue(0).maxValue(1000).create();

	public static final Field<ArtifactLink> PARENT = ProjectServerFieldBuilders.parent().readOnly().create();

	// A whole-number percentage from 0 to 100, marked volatile.
	public static final Field<Long> PERCENT_COMPLETE = Fields.newLongField().identity("PercentComplete").label("Percent Complete")
			.volatility(Volatility.VOLATILE).minValue(0).maxValue(100).create();

	/*
	 * The Work Breakdown Structure (WBS) Code for a project outline.
	 */
	public static final Field<String> WORK_BREAKDOWN_STRUCTURE = Fields.newStringField()
			.identity("WorkBreakdownStructure").label("Work Breakdown Structure").required().readOnly().create();

	/**
	 * The assignee(s) of the issue.
	 */
	public static final PersonHandleCollectionFieldBuilder ASSIGNEES = Fields.newMultiPersonHandleField()
			.mapsTo(ArtifactFields.ASSIGNEES);

	/**
	 * A list of work performed on the item, at daily granularity.
	 */
	public static final WorklogsFieldBuilder WORKLOGS = Fields.newWorklogsField().mapsTo(ArtifactFields.WORKLOGS)
			.granularity(TimeUnit.DAYS);

	/**
	 * The amount of work performed on the item.
	 */
	public static final DurationFieldBuilder WORK = Fields.newDurationField().identity("WorkMilliseconds")
			.label("Work").volatility(Volatility.VOLATILE)
			.property(ProjectServerFieldPropertyKeys.API_FIELD_IDENTITY, "Work")
			.maxValue(HOURS_MAX_VALUE, TimeUnit.HOURS);

	/**
	 * The amount of work remaining on the item.
	 */
	public static final DurationFieldBuilder REMAINING_WORK = Fields.newDurationField()
			.identity("RemainingWorkMilliseconds").label("Remaining Work").volatility(Volatility.VOLATILE)
			.property(ProjectServerFieldPropertyKeys.API_FIELD_IDENTITY, "RemainingWork")
			.maxValue(HOURS_MAX_VALUE, TimeUnit.HOURS);

	/**
	 * The actual work of the item in duration.
	 */
	public static final DurationFieldBuilder ACTUAL_WORK = Fields.newDurationField()
			.identity("ActualWorkMilliseconds").label("Actual Work").volatility(Volatility.VOLATILE)
			.property(ProjectServerFieldPropertyKeys.API_FIELD_IDENTITY, "ActualWork")
			.maxValue(HOURS_MAX_VALUE, TimeUnit.HOURS);

	/**
	 * The duration of the item.
	 */
	public static final DurationFieldBuilder DURATION = Fields.newDurationField().identity("DurationMilliseconds")
			.label("Duration").volatility(Volatility.VOLATILE)
			.property(ProjectServerFieldPropertyKeys.API_FIELD_IDENTITY, "Duration")
			.maxValue(HOURS_MAX_VALUE, TimeUnit.HOURS);

	/**
	 * The remaining duration of the item in duration.
	 */
	public static final DurationFieldBuilder REMAINING_DURATION = Fields.newDurationField().identity("RemainingDurationMilliseconds")
			.label("Remaining Duration").volatility(Volatility.VOLATILE)
			.property(ProjectServerFieldPropertyKeys.API_FIELD_IDENTITY, "RemainingDuration")
			.maxValue(HOURS_MAX_VALUE, TimeUnit.HOURS);
	
	/**
	 * The actual duration of the item in duration.
	 */
	public static final DurationFieldBuilder ACTUAL_DURATION = Fields.newDurationField().identity("ActualDurationMilliseconds")
			.label("Actual Duration").volatility(Volatility.VOLATILE)
			.property(ProjectServerFieldPropertyKeys.API_FIELD_IDENTITY, "ActualDuration")
			.maxValue(HOURS_MAX_VALUE, TimeUnit.HOURS);
	
	// Holds eight builders: WORK, ASSIGNEES, WORKLOGS and the five other duration fields. Each
	// duration builder is capped at HOURS_MAX_VALUE hours, so 100000 h is 360,000,000,000 ms. It
	// also carries API_FIELD_IDENTITY, which pairs a schema identity such as "WorkMilliseconds"
	// with the API name "Work".
	private static final ImmutableList<FieldBuilder<?, ?>> TIME_WORKED_FIELDS = ImmutableList.<FieldBuilder<?, ?>> of(
			WORK,
            ASSIGNEES, WORKLOGS, REMAINING_WORK, ACTUAL_WORK, DURATION, REMAINING_DURATION, ACTUAL_DURATION);

	// The returned list's order is fixed: inherited and time-worked fields, custom fields, Finish,
	// Start, Actual Finish, Actual Start, then Predecessors.
	@Override
	public List<Field<?>> defineSchema(final ArtifactSchemaScope scopes) {
		// Assumes VERSION is present in the repository state; a null here would throw
		// NullPointerException at the version check below.
		final SharePointApplicationVersion sharePointApplicationVersion = repositoryStateProvider
				.get()
				.get(SharePointRepositoryStateOperation.VERSION);

		// Any version not earlier than 2016, for example 2019, gets REST dates and read-only
		// custom fields. Earlier versions get SOAP dates and writable custom fields.
		boolean isGreaterThanOrSameTo2016 = !sharePointApplicationVersion.isEarlierThan2016();
		ProjectServerAbstractDates dates = isGreaterThanOrSameTo2016 ? new ProjectServerRestDates(scopes) :
				new ProjectServerSoapDates(soapClient, scopes, repository);

		List<Field<?>> defaultFields = new ArrayList<>();
		// System fields go first so that custom and date fields follow them.
		defaultFields.addAll(getSystemFields(scopes));

		defaultFields.addAll(getCustomFields(dates, isGreaterThanOrSameTo2016));
		// All four date fields share the same bounds, and getMinValue and getMaxValue are called
		// again for each one.
		defaultFields.add(createFinishField(dates.getMinValue(), dates.getMaxValue()));
		defaultFields.add(createStartField(dates.getMinValue(), dates.getMaxValue()));
		defaultFields.add(createActualFinishField(dates.getMinValue(), dates.getMaxValue()));
		defaultFields.add(createActualStartField(dates.getMinValue(), dates.getMaxValue()));
		// Takes the raw version, not the boolean, because this field checks the 2019 threshold.
		defaultFields.add(createPredecessorField(sharePointApplicationVersion));

		return defaultFields;
	}

	// Appends one newly created field per time-worked builder to the list the superclass returns.
	private List<Field<?>> getSystemFields(final ArtifactSchemaScope scopes) {
		// The superclass result is extended in place with addAll.
		final List<Field<?>> fields = super.defineSchema(scopes);

		// the shared static builders are copied before creating fields from them
		final List<FieldBuilder<?, ?>> builders = (List) TIME_WORKED_FIELDS.stream().map(FieldBuilder::copy)
				.collect(Collectors.toList());
		// Creating from the copies leaves the static builders unchanged between calls.
		fields.addAll(builders.stream().map(FieldBuilder::create).collect(Collectors.toList()));
		return fields;
	}

	// Custom date fields share the same upper bound as the standard dates. The version flag is
	// passed on as the read-only switch.
	private List<Field<?>> getCustomFields(final ProjectServerAbstractDates dates, final boolean isGreaterThanOrSameTo2016) {
		return new ProjectServerCustomFields(restClient, dates.getMaxValue()).retrieveCustomFields(isGreaterThanOrSameTo2016);
	}

	// Each date-time field is built the same way: mapped to its template, bounded by the given
	// dates, limited to whole seconds, and marked volatile.
	private Field<Date> createStartField(final Date minValue, final Date maxValue) {

		return Fields.newDateTimeField()
				.mapsTo(ProjectServerFieldTemplates.START).minValue(minValue).maxValue(maxValue).constrainPrecision(TimeUnit.SECONDS)
				.volatility(Volatility.VOLATILE).create();

	}

	private Field<Date> createFinishField(final Date minValue, final Date maxValue) {

		return Fields.newDateTimeField()
				.mapsTo(ProjectServerFieldTemplates.FINISH).minValue(minValue).maxValue(maxValue).constrainPrecision(TimeUnit.SECONDS)
				.volatility(Volatility.VOLATILE).create();
	}

	private Field<Date> createActualStartField(final Date minValue, final Date maxValue) {

		return Fields.newDateTimeField()
				.mapsTo(ProjectServerFieldTemplates.ACTUAL_START).minValue(minValue).maxValue(maxValue).constrainPrecision(TimeUnit.SECONDS)
				.volatility(Volatility.VOLATILE).create();
	}

	private Field<Date> createActualFinishField(final Date minValue, final Date maxValue) {

		return Fields.newDateTimeField()
				.mapsTo(ProjectServerFieldTemplates.ACTUAL_FINISH).minValue(minValue).maxValue(maxValue).constrainPrecision(TimeUnit.SECONDS)
				.volatility(Volatility.VOLATILE).create();

	}

	// Predecessor links are read-only when the server is earlier than 2019. A 2016 server gets a
	// read-only field, while 2019 leaves it writable.
	private Field<List<ArtifactLink>> createPredecessorField(SharePointApplicationVersion version) {
		ArtifactLinkCollectionFieldBuilder predecessorField = Fields.newMultiValueArtifactLinkField()
				.mapsTo(ProjectServerFieldTemplates.PREDECESSORS);

		if (version.isEarlierThan2019()) {
			predecessorField.readOnly();
		}

		return predecessorField.create();
	}
}
