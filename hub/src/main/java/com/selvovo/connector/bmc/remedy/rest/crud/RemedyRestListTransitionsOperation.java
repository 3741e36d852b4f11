/*
 * Lists the transitions available for a Remedy artifact, one for each status option other than the
 * current status. Each transition carries a field list built from the artifact schema. Comment
 * fields, attachment fields and read-only person fields are dropped, the completed-date field
 * becomes read-only, other read-only fields become writable, and the fields from
 * RemedyTransitionFields.getAll() are placed first. The artifact's type and request id are copied
 * onto every transition because the perform operation reads the target form and entry from them.
 */
package com.selvovo.connector.bmc.remedy.rest.crud;

import static com.selvovo.artifacts.schema.ArtifactFields.ATTACHMENTS;
import static com.selvovo.artifacts.schema.ArtifactFields.COMMENTS;
import static com.selvovo.artifacts.schema.FieldPredicates.and;
import static com.selvovo.artifacts.schema.FieldPredicates.fieldTemplate;
import static com.selvovo.artifacts.schema.FieldPredicates.not;
import static com.selvovo.artifacts.schema.FieldPredicates.ofType;
import static com.selvovo.artifacts.schema.FieldPredicates.readOnly;
import static java.util.stream.Collectors.toCollection;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.transition.ListArtifactTransitionsOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyTransitionFields;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestListTransitionsOperation extends ListArtifactTransitionsOperation
{

	@Inject
	private ArtifactService service;

	@Override
	protected List<Transition> listTransitions(Artifact artifact)
	{
		return getTransitions(artifact, artifact.getSchema().getFieldChecked(ArtifactFields.STATUS));
	}

	private List<Transition> getTransitions(Artifact artifact, Field<ValueWithLabel> statusField)
	{
		// The service supplies every option of the status field, and the current one is filtered
		// out; for example, options Assigned, In Progress and Resolved with current value In
		// Progress give two transitions.
		return service
				.listOptions(artifact, statusField).stream()
				.filter(statusOption -> isNotCurrentStatus(statusOption, artifact, statusField))
				.map(statusOption -> createTransition(statusOption, artifact))
				.collect(Collectors.toList());
	}

	private boolean isNotCurrentStatus(ValueWithLabel statusOption, Artifact artifact,
			Field<ValueWithLabel> statusField)
	{
		// Matching relies on ValueWithLabel.equals between the artifact's current status and the
		// option.
		return !artifact.getAttributeChecked(statusField).equals(statusOption);
	}

	private Transition createTransition(ValueWithLabel option, Artifact artifact)
	{
		// The field list is rebuilt from the schema for each option, so every transition gets its
		// own list.
		return newTransitionBuilder(getTransitionFields(artifact))
				.setId(option.getId())
				.setLabel(option.getLabel())
				// the type and request id that performing the transition reads from it
				.setAttribute(ArtifactFields.TYPE, artifact.getAttribute(ArtifactFields.TYPE))
				.setAttribute(RemedyArtifactFields.REQUEST_ID_TEMPLATE,
						artifact.getAttribute(RemedyArtifactFields.REQUEST_ID_TEMPLATE))
				.create();
	}

	private List<Field<?>> getTransitionFields(Artifact artifact)
	{
		// The collector starts from a new list already holding RemedyTransitionFields.getAll(), so
		// those fields come before the schema fields; no deduplication is done between the two
		// sources.
		return artifact.getSchema().getFields().stream()
				.filter(not(fieldTemplate(COMMENTS)))
				.filter(not(fieldTemplate(ATTACHMENTS)))
				.filter(not(and(ofType(PersonHandle.class), readOnly())))
				.map(this::convertToTransitionField)
				.collect(toCollection(() -> new ArrayList<>(RemedyTransitionFields.getAll())));
	}

	private Field<?> convertToTransitionField(Field<?> field)
	{
		// The completed-date check runs first so that a completed field that is read-only in the
		// schema stays read-only instead of falling into the writable branch below.
		if (isDateCompleteField(field))
		{
			return copyField(field).readOnly().create();
		}
		// Other read-only fields are copied and made writable so they can be set during a
		// transition; writable fields are returned as the same instance.
		if (field.isReadOnly())
		{
			return copyField(field).writable().create();
		}
		return field;
	}

	private boolean isDateCompleteField(Field<?> field)
	{
		return ArtifactFields.COMPLETED.equals(field.getFieldTemplate());
	}

	private FieldBuilder<?, ?> copyField(Field<?> field)
	{
		// The copy starts read-only and callers override that, as the writable branch does; the
		// dependency is then set on the builder explicitly.
		FieldBuilder<?, ?> builder = Fields.copyOf(field).readOnly();
		copyFieldDependency(builder, field);
		return builder;
	}

	private void copyFieldDependency(FieldBuilder<?, ?> builder, Field<?> field)
	{
		// A field without a dependency returns null here, and the builder is left without one.
		Field<?> dependsOnField = field.dependsOn();
		if (dependsOnField != null)
		{
			builder.dependsOn(dependsOnField);
		}
	}

}
