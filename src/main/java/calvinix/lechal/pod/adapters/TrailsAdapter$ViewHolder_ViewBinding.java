/*
 * Connects a trail row's views to a TrailsAdapter.ViewHolder by id and loads two resource values
 * into it. The values are a side padding in pixels and the format string for the track length. All
 * of this is done in the constructor, so it is complete by the time the holder's own constructor
 * goes on to use the fields. Unbind clears only the view references and throws if called twice.
 */
package calvinix.lechal.pod.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

public class TrailsAdapter$ViewHolder_ViewBinding implements Unbinder {
  public TrailsAdapter.ViewHolder holder;

  public TrailsAdapter$ViewHolder_ViewBinding(TrailsAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.placeTypeImageView = Utils.findRequiredViewAsType(source, R.id.place_type, "field 'placeTypeImageView'", ImageView.class);
    holder.nameTextView = Utils.findRequiredViewAsType(source, R.id.primary_text, "field 'nameTextView'", TextView.class);
    holder.trackLengthTextView = Utils.findRequiredViewAsType(source, R.id.secondary_text, "field 'trackLengthTextView'", TextView.class);
    holder.distanceTextView = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distanceTextView'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // The holder's constructor applies this padding right after binding, so it must be read here;
    // otherwise the padding would still be 0.
    holder.padding = res.getDimensionPixelSize(R.dimen.item_view_side_padding);
    // onBindViewHolder passes this string to String.format with the formatted distance as its
    // single argument.
    holder.distanceFormat = res.getString(R.string.distance_length);
  }

  @Override
  public void unbind() {
    TrailsAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Dropped first so that a repeated unbind throws instead of clearing again.
    this.holder = null;

    // padding and distanceFormat are plain values and are left as they are.
    holder.placeTypeImageView = null;
    holder.nameTextView = null;
    holder.trackLengthTextView = null;
    holder.distanceTextView = null;
  }
}
