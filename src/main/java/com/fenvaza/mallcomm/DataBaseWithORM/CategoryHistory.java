package com.fenvaza.mallcomm.DataBaseWithORM;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A table of the old schema that DataBaseHelper still creates and drops; nothing reads it. */
@DatabaseTable(tableName = "category_history")
public class CategoryHistory {
    /**
     * Only the generated key is mapped; rows carry no other column.
     */
    @DatabaseField(generatedId = true)
    int id;
}
