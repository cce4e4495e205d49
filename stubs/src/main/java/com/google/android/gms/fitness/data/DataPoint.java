/*
 * Stand-in for Google Fit's DataPoint (com.google.android.gms.fitness.data.DataPoint, see
 * Fitness): one reading of a data set over a time interval, its values in the order of its type's
 * fields.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private long startTimeNanos;
    private long endTimeNanos;
    private final Object[] values;

    DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
        this.values = new Object[dataSource.getDataType().getFields().size()];
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        this.startTimeNanos = timeUnit.toNanos(startTime);
        this.endTimeNanos = timeUnit.toNanos(endTime);
        return this;
    }

    public DataPoint setIntValues(int... intValues) {
        for (int i = 0; i < intValues.length; i++) {
            values[i] = intValues[i];
        }
        return this;
    }

    public DataPoint setFloatValues(float... floatValues) {
        for (int i = 0; i < floatValues.length; i++) {
            values[i] = floatValues[i];
        }
        return this;
    }

    /** The value of one of the type's fields: an Integer, a Float, or null when not set. */
    public Object getValue(Field field) {
        int index = dataSource.getDataType().getFields().indexOf(field);
        return index < 0 ? null : values[index];
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }
}
