/*
 * Stand-in for Google Fit's DataSource (com.google.android.gms.fitness.data.DataSource, see
 * Fitness): which app wrote a data set, of what type, under what stream name.
 */
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final String appPackageName;
    private final DataType dataType;
    private final int type;
    private final String streamName;

    private DataSource(Builder builder) {
        this.appPackageName = builder.appPackageName;
        this.dataType = builder.dataType;
        this.type = builder.type;
        this.streamName = builder.streamName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getType() {
        return type;
    }

    public static final class Builder {
        private String appPackageName;
        private DataType dataType;
        /**
         * This defaults to TYPE_RAW, so build succeeds without setType; the library's builder
         * starts with no type and throws IllegalStateException from build until one is set.
         */
        private int type = TYPE_RAW;
        private String streamName = "";

        public Builder setAppPackageName(Context context) {
            this.appPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            return new DataSource(this);
        }
    }
}
