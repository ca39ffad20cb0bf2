package com.tencent.tcic.core.model.params;

/**
 * Base of the params classes a bridge message is read into (by Gson: the JSON keys the page
 * sends are the field names).
 */
public class BaseParams {
}
