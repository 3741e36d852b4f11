package com.selvovo.connector.whitehat.sentinel.model;

/**
 * A DAST asset, which Sentinel calls a site.
 */
public class SentinelDastAsset extends SentinelConvertableModel {
}
