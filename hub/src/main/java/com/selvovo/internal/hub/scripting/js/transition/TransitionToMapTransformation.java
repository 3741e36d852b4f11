/*
 * Converts a Transition into the map that scripts receive, of the form {id, label, attributes}.
 * The base EntityToMapTransformation first builds a flat map keyed by field identity. Its field
 * predicate is true only for fields that are none of the six listed types (comment, attachment,
 * test step, artifact link, web link or container link). toTransitionStructure then moves the id
 * and label entries out of that flat map to the top level and nests the rest under "attributes".
 * This is the layout that the matching and copy-back steps read.
 */
package com.selvovo.internal.hub.scripting.js.transition;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.transform.EntityToMapTransformation;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts a {@link Transition} to a Map, pushing its attributes down to a sub map.
 */
@SuppressWarnings("rawtypes")
class TransitionToMapTransformation extends EntityToMapTransformation<Transition> {

	private final ValueTransformationRegistry registry;

	TransitionToMapTransformation(OptionsProvider optionsProvider, ValueTransformationRegistry registry) {
		super(ValueType.create(Transition.class), optionsProvider, unsupportedTypePredicate());
		this.registry = checkNotNull(registry);
	}

	private static Predicate<Field<?>> unsupportedTypePredicate() {
		// The predicate is true for a field only when it is none of the six listed types.
		return FieldPredicates.not(FieldPredicates.or(FieldPredicates.ofType(Comment.class),
				FieldPredicates.ofType(Attachment.class), FieldPredicates.ofType(TestStep.class),
				FieldPredicates.ofType(ArtifactLink.class), FieldPredicates.ofType(WebLink.class),
				FieldPredicates.ofType(ContainerLink.class)));
	}

	@SuppressWarnings("unchecked")
	@Override
	@Nullable
	public Map<String, Object> transform(ValueTransformationContext context, @Nullable Transition transition)
			throws ValidationException {
		// The base transform runs even for a null transition, but its result is used only for a
		// non-null one; checkNotNull asserts that a map came back in that case.
		Map<String, Object> attributes = super.transform(context, transition);
		if (transition != null) {
			return toTransitionStructure(transition, checkNotNull(attributes));
		} else {
			return null;
		}
	}

	/**
	 * Converts an attributes map to a transition map, moving out known attributes specific to transitions to their own
	 * properties.
	 */
	private Map<String, Object> toTransitionStructure(Transition transition, Map<String, Object> attributes) {
		// Field identities are the keys of the flat map, so they are used to find the id and label
		// entries.
		String transitionIdKey = transition.getSchema().getFieldChecked(StandardFields.TRANSITION_ID).getIdentity();
		String transitionLabelKey = transition.getSchema().getFieldChecked(StandardFields.TRANSITION_LABEL)
				.getIdentity();

		// remove takes the two entries out of the attributes map, so they appear only at the top
		// level. For example, {idKey: "t1", labelKey: "Resolve", priority: "High"} becomes {id:
		// "t1", label: "Resolve", attributes: {priority: "High"}}. If a key is absent, its value
		// is null.
		Object mapId = attributes.remove(transitionIdKey);
		Object mapLabel = attributes.remove(transitionLabelKey);

		// HashMap accepts null values, which matters when the id or label entry was absent.
		Map<String, Object> mapTransition = new HashMap<>();
		mapTransition.put("id", mapId);
		mapTransition.put("label", mapLabel);
		// The same attributes map, minus the two removed entries, is nested here instead of a new
		// one.
		mapTransition.put("attributes", attributes);

		return mapTransition;
	}

	protected ValueTransformationRegistry valueTransformationRegistry() {
		return registry;
	}

}
