/*
 * Shows a category group row: icon, title and an arrow. The arrow and title style follow the
 * expanded state. Both typefaces are loaded once per holder in the constructor, so setExpanded can
 * switch between them without reloading fonts. setExpanded applies the final arrow rotation and
 * font directly. onExpansionToggled plays a short rotation toward the arrow's current angle.
 */
package app.journey.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.calvinix.lechalapp.R;

public class CategoryGroupViewHolder extends ParentViewHolder {

    public TextView titleView;
    public ImageView iconView, arrowView;
    public Typeface regularTypeface;
    public Typeface boldTypeface;
    public Context context;

    public CategoryGroupViewHolder(Context context, View v) {
        super(v);
        this.context = context;
        iconView = v.findViewById(R.id.ivIcon);
        titleView = v.findViewById(R.id.tvName);
        arrowView = v.findViewById(R.id.ivArrow);
        // ResourcesCompat.getFont loads the bundled font resources; bold marks an expanded group
        // and regular a collapsed one.
        boldTypeface = ResourcesCompat.getFont(this.context, R.font.lato_bold);
        regularTypeface = ResourcesCompat.getFont(this.context, R.font.lato_regular);
    }

    public void bindGroup(CategoryGroup group) {
        // iconRes must be a valid drawable resource id, or the lookup fails.
        iconView.setImageDrawable(ContextCompat.getDrawable(this.context, group.iconRes));
        titleView.setText(group.name);
    }

    @Override
    public void onExpansionToggled(boolean rotate) {

        RotateAnimation rotate1;
        if (rotate) {
            // Both animations end at 0 degrees relative to the view's current rotation, pivoting
            // on the arrow's centre. true starts 90 degrees ahead of it and false starts 90
            // degrees behind.
            rotate1 = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        } else {
            rotate1 = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        }
        rotate1.setDuration(200);
        // fillAfter keeps the end state once the 200 ms animation finishes, so the arrow does not
        // snap back.
        rotate1.setFillAfter(true);
        arrowView.startAnimation(rotate1);
    }

    @Override
    public void setExpanded(boolean expanded) {
        // The library's own state is updated first, then the arrow and title are set to match.
        super.setExpanded(expanded);
        if (expanded) {
            // An expanded group shows the arrow turned 90 degrees and a bold title. A collapsed
            // one shows 0 degrees and the regular font.
            arrowView.setRotation(90);
            titleView.setTypeface(boldTypeface);
        } else {
            arrowView.setRotation(0);
            titleView.setTypeface(regularTypeface);
        }
    }
}
