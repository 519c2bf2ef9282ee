/*
 * Enumerates the input kinds that fields are built with; SelectionField, for one, always passes
 * Selection.
 */
package com.fenvaza.mallcomm.prelogin.fields;

public enum FieldType {
    Text,
    Email,
    Password,
    Phone,
    Postcode,
    Checkbox,
    Date,
    Selection,
}
