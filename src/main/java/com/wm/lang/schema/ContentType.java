package com.wm.lang.schema;

/**
 * The schema content type of a record.
 */
public class ContentType
{
}
