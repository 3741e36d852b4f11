/*
 * Payload transformation: the Java side calls tasktop_internal_transformPayload with the payload,
 * the request parameters and the request headers as JSON strings (parameters and headers map each
 * name to a list of values), and parses the returned JSON array of objects.
 */
function tasktop_internal_transformPayload(payloadJson, parametersJson, headersJson) {
	var result = transformPayload(JSON.parse(payloadJson), JSON.parse(parametersJson), JSON.parse(headersJson));
	return result === undefined || result === null ? null : JSON.stringify(result);
}
