package com.selvovo.hub.scripting;

import com.google.common.collect.ListMultimap;

import java.util.List;
import java.util.Map;

/**
 * Declaration of service for executing payload transform scripts.
 */
public interface PayloadTransformService {

	/**
	 * Transform a payload using the given transform script model and data provided in arguments.
	 * 
	 * @param model
	 *            The model.
	 * @param payload
	 *            The payload.
	 * @param parameters
	 *            The parameters.
	 * @param metadata
	 *            The metadata.
	 */
	List<Map<String, Object>> transform(ScriptModel model, Map<String, Object> payload,
			ListMultimap<String, String> parameters, ListMultimap<String, String> metadata);

}
