/*
 * Mutable wrapper; value can be replaced after construction.
 */
package com.ui;

/**
 * A string held in a field of its own type, filled from a JSON string by JsonObjectReader.
 */
public class StringValue
{
    public String value;

    public StringValue(String value)
    {
        this.value = value;
    }
}
