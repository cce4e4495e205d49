/*
 * Stand-in for Google Fit's Session (com.google.android.gms.fitness.data.Session, see Fitness):
 * a named stretch of one activity between a start and an end time.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {
    private final String name;
    private final String identifier;
    private final String description;
    private final long startTimeMillis;
    private final long endTimeMillis;
    private final String activity;

    private Session(Builder builder) {
        this.name = builder.name;
        this.identifier = builder.identifier;
        // Always null, since this builder has no setter for a description, unlike Google Fit's
        // Session.Builder, which offers setDescription.
        this.description = builder.description;
        this.startTimeMillis = builder.startTimeMillis;
        this.endTimeMillis = builder.endTimeMillis;
        this.activity = builder.activity;
    }

    public String getName() {
        return name;
    }

    public static final class Builder {
        private String name;
        private String identifier;
        private String description;
        private long startTimeMillis;
        private long endTimeMillis;
        private String activity = "unknown";

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit timeUnit) {
            this.startTimeMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit timeUnit) {
            this.endTimeMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setActivity(String activity) {
            this.activity = activity;
            return this;
        }

        public Session build() {
            if (startTimeMillis <= 0) {
                throw new IllegalStateException("Start time should be specified.");
            }
            if (endTimeMillis != 0 && endTimeMillis < startTimeMillis) {
                throw new IllegalStateException("End time should be later than start time.");
            }
            return new Session(this);
        }
    }
}
