/*
 * Value transformation: the Java side calls tasktop_internal_transform with the context and the
 * value as JSON strings, and parses the returned JSON string; returning undefined or null gives
 * the empty value of the declared output type.
 */
function tasktop_internal_transform(contextJson, valuesJson) {
	var result = transform(JSON.parse(contextJson), JSON.parse(valuesJson));
	return result === undefined ? null : JSON.stringify(result);
}
