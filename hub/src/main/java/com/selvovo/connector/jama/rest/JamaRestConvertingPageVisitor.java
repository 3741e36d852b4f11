package com.selvovo.connector.jama.rest;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;

import java.util.ArrayList;
import java.util.List;

public class JamaRestConvertingPageVisitor<T extends JamaPaginatedResponse<S>, S extends JamaRestPageVisitorResult>
		extends PageVisitor<T> {

	private final ToEntityValueConversion conversion;
	private final Field<?> field;

	public JamaRestConvertingPageVisitor(ToEntityValueConversion conversion, Field<?> field) {
		this.conversion = conversion;
		this.field = field;
	}

	/**
	 * The results of the pages so far, in page order.
	 */
	private final List<S> results = new ArrayList<>();

	@Override
	public void acceptResponse(T response) {
		// Applying values to the field replaces what it holds, so the results of every page so far
		// are applied together as each page arrives.
		results.addAll(response.getPagedResults());
		conversion.convert(results).applyTo(field);

	}

}
