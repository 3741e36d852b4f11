package com.selvovo.connector.jama.rest;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;

public class JamaRestConvertingPageVisitor<T extends JamaPaginatedResponse<S>, S extends JamaRestPageVisitorResult>
		extends PageVisitor<T> {

	private final ToEntityValueConversion conversion;
	private final Field<?> field;

	public JamaRestConvertingPageVisitor(ToEntityValueConversion conversion, Field<?> field) {
		this.conversion = conversion;
		this.field = field;
	}

	@Override
	public void acceptResponse(T response) {
		// Each page is converted and applied to the field as it arrives rather than being
		// collected first.
		conversion.convert(response.getPagedResults()).applyTo(field);

	}

}
