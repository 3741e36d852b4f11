/*
 * Turns a Windchill product returned by a product query into a ValueWithLabel option, using the
 * work item's ufid and property map.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

public class WindchillProductItem extends WindchillWorkItem implements ValueWithLabels.ToValueWithLabel {

    @Override
    public @NonNull ValueWithLabel toValueWithLabel() {

        Map<String, String> additionalProperties = new HashMap<>();
        additionalProperties.put("containerInfo.defaultCabinetRef",
                getPropertiesAsMap().get("containerInfo.defaultCabinetRef"));
        // Drops the last colon segment of the ufid, so "a:b:c:d" gives id "a:b:c"; a ufid with no
        // colon makes substring throw.
        return ValueWithLabel.create(getUfid().substring(0, getUfid().lastIndexOf(':')),
                getPropertiesAsMap().get("name"), additionalProperties);
    }

}
