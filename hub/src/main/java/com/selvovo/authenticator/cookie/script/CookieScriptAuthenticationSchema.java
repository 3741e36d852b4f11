/*
 * Declares the four settings fields of the script-cookie authenticator, which
 * CookieScriptPerformAuthentication reads to run the script and build cookies. Script and domain
 * are marked required and read with getAttributeChecked. Delimiter and path are optional, and
 * absent values fall back to "=" and "/".
 */
package com.selvovo.authenticator.cookie.script;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.FileFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

import java.io.File;

/**
 * Schema-info for script, used for authentication.
 */
public class CookieScriptAuthenticationSchema extends DefineAuthenticationSchema {

    /**
     * The executor runs this file as a process and reads its merged output and error streams. Each
     * line must split into exactly two parts on the delimiter: with "=", the line "SID=abc" gives
     * cookie SID with value abc, while "a=b=c" fails.
     */
    public static final Field<File> COOKIE_SCRIPT = Fields
            .<File> newFileField()
            .identity("cookie.script")
            .label("Cookie Script")
            .description(
                    "Script that returns a list of key/value pairs. Pairs should be delimited by a new-line character. The pairs are used as HTTP cookies for authentication.")
            .required().create();

    /**
     * A null setting becomes "=", while an empty string is rejected by the CookieScriptExecutor
     * constructor.
     */
    public static final Field<String> COOKIE_KEY_VALUE_DELIMITER = Fields
            .newStringField()
            .identity("cookie.script.delimiter")
            .label("Cookie Key/Value Delimiter")
            .description(
                    "Character used to split key and value for each value pair returned by the script. Default delimiter is \"=\".")
            .create();

    /**
     * Read again for each cookie and set on every cookie built from the script output.
     */
    public static final Field<String> COOKIE_DOMAIN = Fields
            .newStringField()
            .identity("cookie.domain")
            .label("Cookie Domain")
            .description(
                    "The domain the cookies are valid for. E.g. \".company.com\" defines that the cookies are valid for any subdomain of company.com.")
            .required().create();

    public static final Field<String> COOKIE_PATH = Fields
            .newStringField()
            .identity("cookie.path")
            .label("Cookie Path")
            .description(
                    "The path the cookies are valid for. E.g. \"/path\" defines that the cookies are only valid for paths under \"/path\". Default is \"/\"")
            .create();

}
