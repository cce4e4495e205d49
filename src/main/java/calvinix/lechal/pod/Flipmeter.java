/*
 * Displays a number across six digit spinners, which are inflated from a layout and held in order
 * from ones to hundred-thousands. setValue splits the number into digits from the highest place
 * down and hands each to its FlipmeterSpinner, which clamps it to 0..9. setValue also records the
 * value for getValue and moves a synchronized counter once per spinner.
 */
package calvinix.lechal.pod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.calvinix.lechalapp.R;

/**
 * A class that provides a flipmeter view.
 */
public class Flipmeter extends LinearLayout {
    private static final int FLIP_SPINNER_COUNT = 6;

    public FlipmeterSpinner[] spinners;
    public int counter = 0;
    public int value;

    public Flipmeter(Context context) {
        super(context);
        initSpinners();
    }

    public Flipmeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpinners();
    }

    /**
     * Flipmeter creation steps:
     * 1. Create an array of objects to keep each digit view
     * 2. Read the UI from XML
     * 3. Link the flipper's views to the array values
     */
    public final void initSpinners() {
        // Index i holds the spinner for place 10^i, which is the order setValue depends on.
        spinners = new FlipmeterSpinner[FLIP_SPINNER_COUNT];
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_flipmeter, this, true);
        spinners[0] = (FlipmeterSpinner) findViewById(R.id.widget_flipmeter_spinner_1);
        spinners[1] = (FlipmeterSpinner) findViewById(R.id.widget_flipmeter_spinner_10);
        spinners[2] = (FlipmeterSpinner) findViewById(R.id.widget_flipmeter_spinner_100);
        spinners[3] = (FlipmeterSpinner) findViewById(R.id.widget_flipmeter_spinner_1k);
        spinners[4] = (FlipmeterSpinner) findViewById(R.id.widget_flipmeter_spinner_10k);
        spinners[5] = (FlipmeterSpinner) findViewById(R.id.widget_flipmeter_spinner_100k);
    }

    /**
     * Sets the value that is shown on the Flipmeter, one digit per spinner.
     *
     * @param value The new number to show.
     * @param animate Whether to use animations or not.
     */
    public void setValue(int value, boolean animate) {
        this.value = value;
        // Walks places 5 down to 1, taking each digit off the top; for example, 4321 gives 0, 0,
        // 4, 3, 2 and leaves 1 for spinners[0]. Integer division already truncates, so the floor
        // changes nothing. A top digit above 9, for values over 999999, is clamped to 9 by
        // setDigit.
        for(int i = FLIP_SPINNER_COUNT - 1; i > 0; i--) {
            int multiplier = (int) Math.pow(10, i);
            int fd = (int)Math.floor(value/multiplier);

            value -= (fd * multiplier);
            spinners[i].setDigit(fd, animate);
            // Each spinner moves the counter by one, up when animate is true and down when it is
            // false, so one setValue call shifts it by six.
            adjustCounter(animate);
        }
        spinners[0].setDigit(value, animate);
        adjustCounter(animate);
    }

    public int getValue() {
        return value;
    }
    /**
     * Updates the counter under a lock.
     *
     * @param boolInc If a boolean is passed it increments or decrements the counter by 1 based on that
     *                value. If a null value is passed then it just return the current value.
     *
     * @return Current counter value after modification.
     */
    public final synchronized int adjustCounter(Boolean boolInc) {

        // A null argument only reads the counter; setValue always passes a boolean, so it never
        // takes this path.
        if(boolInc == null) return this.counter;
        else if(boolInc) return ++this.counter;
        else return --this.counter;

    }
}
