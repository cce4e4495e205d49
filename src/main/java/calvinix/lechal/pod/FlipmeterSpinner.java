/*
 * Represents one digit of a Flipmeter. Every constructor inflates the spinner layout into this
 * view and creates a FlipMeterSpinner over it. setDigit clamps the digit, stores it as
 * the controller's target and then either animates toward it or sets all four digit images at
 * once.
 */
package calvinix.lechal.pod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.ui.FlipMeterSpinner;

import com.calvinix.lechalapp.R;

/**
 * Wraps a flipmeter spinner view and its controller.
 */
public class FlipmeterSpinner extends RelativeLayout {

    public Context context;
    public View spinnerView = null;
    public FlipMeterSpinner controller = null;
    public int currentDigit;

    public FlipmeterSpinner(Context context) {
        super(context);
        this.context = context;
        initView(); 
    }

    public FlipmeterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(); 
    }

    public FlipmeterSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public final void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.spinnerView = inflater.inflate(R.layout.view_flipmeter_spinner, this);
        // getId is read during construction, so the controller gets whatever id the view has at
        // that moment.
        this.controller = new FlipMeterSpinner(context, this.getId(), spinnerView);
    }

    public int getCurrentDigit() {
        return currentDigit;
    }

    public View getFlipmeterSpinner() {
        return spinnerView;
    }

    public void setDigit(int digit, boolean animated) {
        FlipMeterSpinner controller = this.controller;
        // Keep the digit within 0..9
        if (digit < 0) {
            digit = 0;
        }
        if (digit > 9) {
            digit = 9;
        }
        // startFlip receives no digit, so the target must be stored on the controller
        // before it is called.
        controller.targetDigit = digit;
        this.currentDigit = digit;
        if (animated) {
            controller.startFlip(true);
        } else {
            // Without animation, the upper and lower halves of both the front and back faces show
            // the new digit straight away.
            controller.showDigit(digit, true, controller.frontUpperView);
            controller.showDigit(digit, false, controller.frontLowerView);
            controller.showDigit(digit, true, controller.backUpperView);
            controller.showDigit(digit, false, controller.backLowerView);
        }
    }
}
