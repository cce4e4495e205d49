package app.core.main.location;

/**
 * A panel told about the state of the main screen's bottom sheet.
 */
public interface SheetStatePanel extends MapPanel {

    /**
     * newState is a BottomSheetBehavior state, such as STATE_COLLAPSED or STATE_EXPANDED.
     */
    void onSheetStateChanged(int newState);
}
