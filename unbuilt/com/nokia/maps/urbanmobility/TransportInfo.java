/*
 * Holds the description of one transit transport: station, line, headsign, operator, access and
 * boarding availability, two colours, priority and type. It is filled from a TransportData record,
 * with a default for each optional string, colour, priority and type. Instances convert to the
 * public Transport through a static Creator installed by setCache. The operator stays null when
 * the record has none, and equals and hashCode guard it with null checks. The other object fields
 * are compared and hashed by calling their methods directly, so those fields must be non-null.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.FeatureAvailability;
import com.here.android.mpa.urbanmobility.Operator;
import com.here.android.mpa.urbanmobility.Transport;
import com.here.android.mpa.urbanmobility.TransportType;
import com.here.transit.client.api.model.TransportData;
import com.nokia.maps.ClassLoaderUtils;
import com.nokia.maps.Creator;

public class TransportInfo {

    public String stationName;

    public TransportType transportType;

    public String lineName;

    public Operator operator;

    public FeatureAvailability accessAvailability;

    public FeatureAvailability boardingAvailability;

    public int primaryColor;

    public int secondaryColor;

    public int priority;

    public String headsign;

    public String getStationName() {
        return stationName;
    }

    public TransportType getTransportType() {
        return transportType;
    }

    public String getLineName() {
        return lineName;
    }

    public String getHeadsign() {
        return headsign;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getPriority() {
        return priority;
    }

    public Operator getOperator() {
        return operator;
    }

    public FeatureAvailability getBoardingAvailability() {
        return boardingAvailability;
    }

    public FeatureAvailability getAccessAvailability() {
        return accessAvailability;
    }

    /**
     * Missing strings default to empty because equals and hashCode call methods on them without
     * checks.
     */
    public TransportInfo(TransportData cm) {
        stationName = cm.stationName.orElse("");
        lineName = cm.lineName.orElse("");
        // The operator is converted to the public type at once through OperatorInfo; without one,
        // the field stays null.
        if (cm.operator.isPresent())
            operator = OperatorInfo.toOperator(new OperatorInfo(cm.operator.get()));
        accessAvailability = FeatureAvailabilityMapper.map(cm.accessAvailability);
        boardingAvailability = FeatureAvailabilityMapper.map(cm.boardingAvailability);
        // Both colours fall back to the same value, -16777216, when absent, and priority falls
        // back to 0.
        primaryColor = cm.primaryColor.orElse(-16777216);
        secondaryColor = cm.secondaryColor.orElse(-16777216);
        priority = cm.priority.orElse(0);
        headsign = cm.headsign.orElse("");
        // A missing type becomes TransportType.UNKNOWN rather than null, because hashCode calls
        // transportType.hashCode() without a check.
        transportType = cm.transportType.isPresent() ? TransportTypeMapper.map(cm.transportType.get()) : TransportType.UNKNOWN;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TransportInfo that = (TransportInfo) o;

        // Compares every field. In the operator branch, two null operators are equal and a null
        // operator never equals a non-null one.
        return this.stationName.equals(that.stationName) &&
                this.lineName.equals(that.lineName) &&
                this.accessAvailability.equals(that.accessAvailability) &&
                this.boardingAvailability.equals(that.boardingAvailability) &&
                (
                        this.operator != null ?
                                this.operator.equals(that.operator) :
                                that.operator == null
                ) &&
                this.primaryColor == that.primaryColor &&
                this.secondaryColor == that.secondaryColor &&
                this.priority == that.priority &&
                this.headsign.equals(that.headsign) &&
                this.transportType == that.transportType;
    }

    @Override
    public int hashCode() {
        // Mixes the fields with the same multiplier of 31. A null operator contributes 0, so the
        // hash agrees with equals.
        int result = stationName.hashCode();
        result = 31 * result + lineName.hashCode();
        result = 31 * result + (operator != null ? operator.hashCode() : 0);
        result = 31 * result + accessAvailability.hashCode();
        result = 31 * result + boardingAvailability.hashCode();
        result = 31 * result + primaryColor;
        result = 31 * result + secondaryColor;
        result = 31 * result + priority;
        result = 31 * result + headsign.hashCode();
        result = 31 * result + transportType.hashCode();

        return result;
    }

    public static void setCache(Creator<Transport, TransportInfo> transportCache) {
        TransportInfo.transportCache = transportCache;
    }

    public static Transport toTransport(TransportInfo transport) {
        // Null in, null out; otherwise transportCache must have been installed through setCache.
        if (transport != null)
            return transportCache.create(transport);

        return null;
    }

    static {
        ClassLoaderUtils.ensureLoaded(Transport.class);
    }

    public static Creator<Transport, TransportInfo> transportCache;
}
