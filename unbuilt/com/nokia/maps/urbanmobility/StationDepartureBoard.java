/*
 * Adds a departure board to the station data held by StationInfo and converts instances to the
 * public StationWithDepartureBoard through a static Creator installed by setStationCache. The
 * constructor first lets StationInfo read the station part of StationBoardData. It then wraps the
 * board part in DepartureBoardInfo and converts that to a public DepartureBoard straight away.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.urbanmobility.DepartureBoard;
import com.here.android.mpa.urbanmobility.StationWithDepartureBoard;
import com.here.transit.client.api.model.StationBoardData;
import com.nokia.maps.ClassLoaderUtils;
import com.nokia.maps.Creator;

public class StationDepartureBoard extends StationInfo {

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StationDepartureBoard that = (StationDepartureBoard) o;
        // Requires StationInfo's equality as well as board equality. The exact-class check above
        // stops a plain StationInfo from ever equalling this subclass.
        return super.equals(that) && this.departureBoard.equals(that.departureBoard);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Must stay in step with equals, so it combines StationInfo's hash with the board's hash.
        result = 31 * result + departureBoard.hashCode();

        return result;
    }

    public DepartureBoard getDepartureBoard() {
        return departureBoard;
    }

    public DepartureBoard departureBoard;

    public StationDepartureBoard(StationBoardData cm) {
        super(cm);
        departureBoard = DepartureBoardInfo.toDepartureBoard(new DepartureBoardInfo(cm.getDepartureBoard()));
    }

    public static StationWithDepartureBoard toStation(StationDepartureBoard stationDepartureBoard) {
        // Null in, null out; otherwise stationCache must have been set through setStationCache.
        if (stationDepartureBoard != null)
            return stationCache.create(stationDepartureBoard);

        return null;
    }

    public static void setStationCache(Creator<StationWithDepartureBoard, StationDepartureBoard> stationCache) {
        StationDepartureBoard.stationCache = stationCache;
    }

    static {
        ClassLoaderUtils.ensureLoaded(StationWithDepartureBoard.class);
    }

    public static Creator<StationWithDepartureBoard, StationDepartureBoard> stationCache;
}
