/*
 * Value transformation extension.
 *
 * inputTypes and outputTypes name the value types the extension reads and returns, for example
 * "String", "Long", "Double", "Boolean", "Duration", "Date Time", "Rich Text", "Location",
 * "Single Select", "Multi Select", "Relationship", "Relationships", "Container", "Web Links" or
 * "Comments".
 * Declare an array of several types to read or return one value per type, in order.
 */
var inputTypes = "String";
var outputTypes = "String";

/*
 * Called for each value to transform.
 *
 * context: holds, where available, sourceArtifact, targetArtifact, targetRepositoryArtifact,
 *          sourceTestStep, targetTestStep, sourceWorklog, targetWorklog, and sourceField and
 *          targetField (or sourceFields and targetFields), each field with its id, label and options.
 * value:   the value in the form of inputTypes; an array with one value per type when several
 *          input types are declared.
 *
 * Return the value in the form of outputTypes; return nothing to clear the value.
 * The helpers console, html, ldap, keyValueStore, artifacts and persons are available here.
 */
function transform(context, value) {
	return value;
}
