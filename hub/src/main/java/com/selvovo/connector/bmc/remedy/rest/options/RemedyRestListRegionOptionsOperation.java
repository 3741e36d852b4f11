/*
 * Lists every enabled region from the CTM:Region form, whatever the field and any other chosen
 * values. The fixed qualification matches any Company with LIKE "%", and Status must be Enabled.
 * Each entry becomes one option taken from its Region attribute. Duplicates are removed and the
 * options are ordered by label.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.RemedyRestPaginationStrategy;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestListRegionOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// Unlike the other listings, the placeholder here has no unencoded marker, so the fixed
		// qualification goes through the default substitution.
		String path = UriUtil.replacePathSegments("/CTM:Region?q={qualification}&fields=values(Region,Region+ID)&limit=500",
				getQualification());

		// There is no filter step, so every returned entry goes through the checked Region getter.
		return restClient //
				.doGetPaged(path, RemedyRestPaginatedResponse.class,
						new RemedyRestPaginationStrategy(),
						RemedyRestResponse::getEntries) //
				.stream().map(entry -> entry.getAttributeAsStringChecked("Region")) //
				.map(ValueWithLabel::create) //
				.distinct() //
				.collect(Collectors.toList());
	}

	private String getQualification() {
		return "'Company'+LIKE+\"%\"+AND+'Status'=\"Enabled\"";
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
