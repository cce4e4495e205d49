/*
 * Drives one digit of a split-flap counter built from four half-digit images: a front and back
 * upper half and a front and back lower half. A flip runs as two chained animations with this
 * object as listener. The front upper half folds to the middle, then the front lower half unfolds
 * from it, and the callbacks swap digit images and tags between the steps. Each view's tag holds
 * the digit it shows. After every full flip the chain repeats while currentDigit and the target
 * read back from a tag differ.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.calvinix.lechalapp.R;

public class FlipMeterSpinner implements Animation.AnimationListener{
    public Animation flipToMiddleAnimation, flipFromMiddleAnimation;
    public Context context;
    public ImageView backUpperView = null,
                      backLowerView = null,
                      frontUpperView = null,
                      frontLowerView = null;
    /**
     * targetDigit is the digit the flip chain has reached; the chain stops once it equals
     * currentDigit.
     */
    public int position, currentDigit = 0, targetDigit = 0;

    public FlipMeterSpinner(Context context, int position, View view) {
        this.context = context;
        this.position = position;

        backUpperView = (ImageView) view.findViewById(R.id.FlipMeterSpinner_image_back_upper);
        backLowerView = (ImageView) view.findViewById(R.id.FlipMeterSpinner_image_back_lower);
        frontUpperView = (ImageView) view.findViewById(R.id.FlipMeterSpinner_image_front_upper);
        frontLowerView = (ImageView) view.findViewById(R.id.FlipMeterSpinner_image_front_lower);

        // Tags start at 0 so readTargetDigit can cast them to int before any digit has been shown.
        backUpperView.setTag(0);
        backLowerView.setTag(0);
        frontUpperView.setTag(0);
        frontLowerView.setTag(0);

        flipToMiddleAnimation = AnimationUtils.loadAnimation(context, R.anim.flip_point_to_middle);
        flipToMiddleAnimation.setAnimationListener(this);

        flipFromMiddleAnimation = AnimationUtils.loadAnimation(context, R.anim.flip_point_from_middle);
        flipFromMiddleAnimation.setAnimationListener(this);
    }

    /**
     * Loads targetDigit from the tag of the front upper or lower half. A tag that is not an
     * Integer leaves 0, and values above 9 wrap to 0. If the result still differs from
     * currentDigit, another full flip starts, so the animations loop digit by digit.
     */
    public final void readTargetDigit(boolean upper) {
        int target = 0;
        try {

            if(upper)
                target = (int) frontUpperView.getTag();
            else
                target = (int) frontLowerView.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(target>9)
            target = 0;
        targetDigit = target;
        //if front view digit is not equal to target digit, go again with a flip
        if(currentDigit != targetDigit)
            startFlip(true);
    }

    /**
     * The upper half gets the fold-to-middle animation and the lower half the unfold-from-middle
     * one; onAnimationEnd starts the second after the first.
     */
    public final void startFlip(boolean upper) {
        if(upper) {
            frontUpperView.clearAnimation();
            frontUpperView.setAnimation(flipToMiddleAnimation);
            frontUpperView.startAnimation(flipToMiddleAnimation);
        } else {
            frontLowerView.clearAnimation();
            frontLowerView.setAnimation(flipFromMiddleAnimation);
            frontLowerView.startAnimation(flipFromMiddleAnimation);
        }
    }
    @Override
    public void onAnimationStart(Animation arg0) {
        // At the start of the first step, the hidden front lower half and the back upper half
        // already get the next digit, so they are ready when the fold reveals them.
        if( arg0 == flipToMiddleAnimation ) {
            frontLowerView.setVisibility(ImageView.INVISIBLE);
            frontUpperView.setVisibility(ImageView.VISIBLE);
            showDigit( nextDigit() , false , frontLowerView);
            showDigit( nextDigit() , true , backUpperView);
        } else if( arg0 == flipFromMiddleAnimation ) {
            frontLowerView.setVisibility( ImageView.VISIBLE );
        }
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        if( arg0 == flipToMiddleAnimation ) {
            frontUpperView.setVisibility( ImageView.INVISIBLE );
            startFlip(false);
        } else if( arg0 == flipFromMiddleAnimation ) {
            frontUpperView.setVisibility( ImageView.VISIBLE );
            showDigit( nextDigit() , true , frontUpperView);
            showDigit( nextDigit() , false , backLowerView);
            // Example: with targetDigit 3 the halves above receive 4 and targetDigit becomes 4.
            // readTargetDigit(false) then reads back the 4 tagged on the front lower half at the
            // first step's start, so one flip advances the count by exactly one.
            targetDigit++;

            if( targetDigit < 0)
                targetDigit = 0;
            if( targetDigit > 9)
                targetDigit = 9;
            readTargetDigit(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {}

    /**
     * Wraps the digit after targetDigit into 0 to 9: 4 gives 5 and 9 gives 0.
     */
    public final int nextDigit() {
        if(!(targetDigit +1 > 9))
            return(targetDigit + 1);
        else
            return 0;
    }

    public final void showDigit(int digit, boolean upper, ImageView imageView) {
        // The tag is set even for values outside 0 to 9, for which no case matches and resId stays
        // 0.
        imageView.setTag(digit);
        int resId = 0;
        switch(digit) {
            case 0 : resId = upper ? R.mipmap.digit_0_upper : R.mipmap.digit_0_lower;
                break;
            case 1 : resId = upper ? R.mipmap.digit_1_upper : R.mipmap.digit_1_lower;
                break;
            case 2 : resId = upper ? R.mipmap.digit_2_upper : R.mipmap.digit_2_lower;
                break;
            case 3 : resId = upper ? R.mipmap.digit_3_upper : R.mipmap.digit_3_lower;
                break;
            case 4 : resId = upper ? R.mipmap.digit_4_upper : R.mipmap.digit_4_lower;
                break;
            case 5 : resId = upper ? R.mipmap.digit_5_upper : R.mipmap.digit_5_lower;
                break;
            case 6 : resId = upper ? R.mipmap.digit_6_upper : R.mipmap.digit_6_lower;
                break;
            case 7 : resId = upper ? R.mipmap.digit_7_upper : R.mipmap.digit_7_lower;
                break;
            case 8 : resId = upper ? R.mipmap.digit_8_upper : R.mipmap.digit_8_lower;
                break;
            case 9 : resId = upper ? R.mipmap.digit_9_upper : R.mipmap.digit_9_lower;
                break;
        }
        imageView.setImageResource(resId);
    }
}
