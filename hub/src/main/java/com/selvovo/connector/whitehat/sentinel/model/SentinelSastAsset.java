package com.selvovo.connector.whitehat.sentinel.model;

/**
 * A SAST asset, which Sentinel calls an application.
 */
public class SentinelSastAsset extends SentinelConvertableModel {
}
