/*
 * Common base for search request bodies, each of which supplies its search preferences through the
 * abstract getter.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.hp.ppm.model.HpPpmSearchArtifactsPreferences;

abstract public class SearchArtifactsRequest extends SoapBody {

	public abstract HpPpmSearchArtifactsPreferences getSearchPreferences();

}
