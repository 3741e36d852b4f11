/*
 * Common base for search response bodies that yield matching ids.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

abstract public class SearchArtifactsResponse extends SoapBody {

	public abstract List<Long> getIds();
}
