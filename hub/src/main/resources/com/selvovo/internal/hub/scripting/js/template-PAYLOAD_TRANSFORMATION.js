/*
 * Payload transformation extension.
 *
 * Called with each received request before it is processed.
 *
 * payload:    the request body as an object.
 * parameters: the request parameters, each name mapped to an array of values.
 * headers:    the request headers, each name mapped to an array of values.
 *
 * Return an array of objects, one for each item to process.
 */
function transformPayload(payload, parameters, headers) {
	return [ payload ];
}
