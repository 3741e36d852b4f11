/*
 * Holds a lookup table's Name; CustomField reads the package-private field directly.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.gson.annotations.SerializedName;

class LookupTable {

	@SerializedName("Name")
	String name;

}
