/*
 * Fetches a field's validation details from the server's configuration/validations endpoint, keyed
 * by the field's validation id. Callers pass either a schema Field, whose id is read from its
 * validation-id property, or a RequestField from the REST model. Both paths end in the same
 * private GET. getDetailLegacy sends the same request but decodes the reply as
 * RequestFieldDetailLegacy.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.hp.ppm.HpPpmConstants;
import com.selvovo.connector.hp.ppm.model.rest.RequestField;
import com.selvovo.connector.hp.ppm.model.rest.RequestFieldDetail;
import com.selvovo.connector.hp.ppm.model.rest.RequestFieldDetailLegacy;

/**
 * Retrieves a {@link RequestFieldDetail} from the server.
 *
 */
public class HpPpmFieldDetailRetriever {

	private final RestClient restClient;

	public HpPpmFieldDetailRetriever(RestClient restClient) {
		this.restClient = restClient;
	}

	public RequestFieldDetail getDetail(Field<?> field) {
		// The Field must carry the validation-id property for the lookup to have an id.
		String fieldValidationId = field.getPropertyChecked(HpPpmConstants.FIELD_PROPERTY_VALIDATION_ID);
		return getDetail(fieldValidationId);
	}

	public RequestFieldDetail getDetail(RequestField field) {
		return getDetail(field.getValidationId());
	}

	public RequestFieldDetailLegacy getDetailLegacy(Field<?> field) {
		String fieldValidationId = field.getPropertyChecked(HpPpmConstants.FIELD_PROPERTY_VALIDATION_ID);
		return createFieldDetailGet(fieldValidationId).execute(RequestFieldDetailLegacy.class).getPayload();
	}

	private RequestFieldDetail getDetail(String fieldValidationId) {
		return createFieldDetailGet(fieldValidationId).execute(RequestFieldDetail.class).getPayload();
	}

	private RestRequest createFieldDetailGet(String fieldValidationId) {
		// The id fills the {validationId} placeholder of the path that the request is built from.
		return restClient.createGet("configuration/validations/{validationId}", fieldValidationId);
	}
}
