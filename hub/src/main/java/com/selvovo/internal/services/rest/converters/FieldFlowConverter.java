/*
 * Converts field flows between the service model and the REST model, in both directions. For a
 * collection pair, the flows that the provider reports as valid (given the service's default flows
 * for that pair) come first and are marked valid. Any flows stored on the pair that the provider
 * did not return follow, marked invalid. On the way back, only REST flows marked valid are
 * resolved against a schema and then handed to the service, which filters out implicit flows.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.services.integration.IndexedFieldFlow;
import com.selvovo.services.rest.model.RestFieldFlow;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class FieldFlowConverter {

	private final FieldDescriptorConverter fieldDescriptorConverter;
	private final FieldFlowService fieldFlowService;
	private final ValidFieldFlowProvider provider;

	@Inject
	FieldFlowConverter(FieldFlowService fieldFlowService, FieldDescriptorConverter fieldDescriptorConverter,
			ValidFieldFlowProvider provider) {
		this.fieldFlowService = fieldFlowService;
		this.fieldDescriptorConverter = fieldDescriptorConverter;
		this.provider = provider;
	}

	/**
	 * The valid flag is passed through as given; it is decided by the caller, not computed from
	 * the flow.
	 */
	public RestFieldFlow toRestFieldFlow(FieldFlow fieldFlow, boolean valid) {
		return new RestFieldFlow(fieldDescriptorConverter
				.toRestModelFieldDescriptor(fieldFlow.getModelField()),
				RestFieldFlow.Flow.of(fieldFlow.getFlow()), valid);
	}

	public RestFieldFlow toIndexedRestFieldFlow(IndexedFieldFlow fieldFlow, boolean valid) {
		return new RestFieldFlow(fieldDescriptorConverter
				.toRestModelFieldDescriptor(fieldFlow.getFieldFlow().getModelField()),
				RestFieldFlow.Flow.of(fieldFlow.getFieldFlow().getFlow()),
				valid,
				fieldFlow.getIndex());
	}

	/**
	 * Membership is tested with List.contains, so it relies on FieldFlow equality, and a stored
	 * flow equal to a valid one is not listed twice. Example: valid [a, b] and stored [b, c] give
	 * [a valid, b valid, c invalid].
	 */
	public List<RestFieldFlow> toRestFieldFlow(CollectionPair pair) {
		List<FieldFlow> validFieldFlow = provider.getValidFieldFlows(pair, fieldFlowService.getDefaultFieldFlow(pair));
		List<FieldFlow> modelFieldFlow = pair.getFieldFlow();

		// A new ArrayList is used because invalid entries are appended below, and
		// Collectors.toList does not guarantee a mutable list.
		List<RestFieldFlow> fieldFlow = new ArrayList<>(validFieldFlow.stream()
				.map(ff -> toRestFieldFlow(ff, true))
				.collect(Collectors.toList()));

		for (FieldFlow modelFlow : modelFieldFlow) {
			if (!validFieldFlow.contains(modelFlow)) {
				fieldFlow.add(toRestFieldFlow(modelFlow, false));
			}
		}
		return fieldFlow;
	}

	public List<FieldFlow> toFilteredFieldFlow(String targetCollectionId, String sourceCollectionId,
			List<RestFieldFlow> fieldFlow, Schema schema) {
		// Invalid entries are dropped before conversion, so their fields are never looked up in
		// the schema.
		return fieldFlowService.filterImplicitFieldFlows(targetCollectionId, sourceCollectionId,
				fieldFlow.stream()
						.filter(ff -> ff.isValid())
						.map(ff -> toFieldFlow(ff, schema))
						.collect(Collectors.toList()));
	}

	public FieldFlow toFieldFlow(RestFieldFlow restFieldFlow, Schema schema) {
		FieldDescriptor<?> fieldDescriptor = fieldDescriptorConverter
				.toServiceModelFieldDescriptorByIdentity(restFieldFlow.getField(), schema);
		return FieldFlow.create(fieldDescriptor, toService(restFieldFlow.getFlow()));
	}

	private FieldFlow.Flow toService(RestFieldFlow.Flow flow) {
		// A null flow is rejected by the precondition before the switch. The default branch throws
		// for any REST constant that has no service counterpart.
		switch (WebServicePreconditions.validateNotNull(flow, "Flow must be provided.")) {
		case ALWAYS:
			return FieldFlow.Flow.ALWAYS;
		case NEVER:
			return FieldFlow.Flow.NEVER;
		case CREATION_ONLY:
			return FieldFlow.Flow.CREATION_ONLY;
		case ALWAYS_WITH_OVERWRITE:
			return FieldFlow.Flow.ALWAYS_WITH_OVERWRITE;
		default:
			throw new IllegalStateException(flow.toString());
		}
	}


}
