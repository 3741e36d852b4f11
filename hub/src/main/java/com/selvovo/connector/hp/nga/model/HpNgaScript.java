/*
 * Gson model carrying a single script string under the "script" key; the no-argument constructor
 * leaves it null until JSON fills it.
 */
package com.selvovo.connector.hp.nga.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaScript {

    @SerializedName("script")
    private String script;

    public HpNgaScript(String script) {
        this.script = script;
    }

    public HpNgaScript() {
    }

    @Nullable
    public String getScript() {
        return script;
    }
}
