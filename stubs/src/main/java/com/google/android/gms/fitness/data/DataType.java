/*
 * Stand-in for Google Fit's DataType (com.google.android.gms.fitness.data.DataType, see Fitness):
 * the types the app writes, each with its name, the fields of its points and the scope that
 * covers it.
 */
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment",
            "https://www.googleapis.com/auth/fitness.activity", Field.FIELD_ACTIVITY);
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta",
            "https://www.googleapis.com/auth/fitness.activity", Field.FIELD_STEPS);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended",
            "https://www.googleapis.com/auth/fitness.activity", Field.FIELD_CALORIES);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta",
            "https://www.googleapis.com/auth/fitness.location", Field.FIELD_DISTANCE);

    private final String name;
    private final String scopeBase;
    private final List<Field> fields;

    private DataType(String name, String scopeBase, Field... fields) {
        this.name = name;
        this.scopeBase = scopeBase;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    /** The scope without its ".read"/".write" end; FitnessOptions adds the access. */
    public String getScopeBase() {
        return scopeBase;
    }

    @Override
    public String toString() {
        return "DataType{" + name + "}";
    }
}
