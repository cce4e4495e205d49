/*
 * Binds the views of DestinationMapActivity's layout to that activity's fields and routes clicks
 * on six of them to its onClick, then undoes this on unbind. The constructor finds each view by id
 * under a root view and stores it on the target. It also keeps its own reference to every
 * clickable view, so unbind can detach their listeners after it clears the target's fields. unbind
 * may run only once per binding.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

public class DestinationMapActivity_ViewBinding implements Unbinder {
	public DestinationMapActivity target;

	/**
	 * Each view field here is held only so unbind can remove that view's click listener; the
	 * target's own fields are nulled separately.
	 */
	public View viewNavigate;

	public View viewTag;

	public View viewShare;

	public View viewHomeWork;

	public View viewLocationName;

	public View viewBack;

	/**
	 * Uses the activity window's decor view as the lookup root, so each id is searched across the
	 * whole window.
	 */
	public DestinationMapActivity_ViewBinding(DestinationMapActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public DestinationMapActivity_ViewBinding(final DestinationMapActivity target, View source) {
		this.target = target;

		View view;
		// Utils.findRequiredView throws if the id is absent under the root, so a layout missing
		// any of these views fails here rather than later with a null field.
		view = Utils.findRequiredView(source, R.id.navigate, "field 'navigate' and method 'onClick'");
		target.navigate = view;
		viewNavigate = view;
		// The debouncing listener drops repeat clicks that arrive before the first has been
		// handled, so a quick double tap reaches onClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
		// edit is bound as a field only; it gets no click listener and has no matching view field
		// here.
		target.edit = Utils.findRequiredView(source, R.id.edit, "field 'edit'");
		view = Utils.findRequiredView(source, R.id.tag, "field 'tag' and method 'onClick'");
		// castView checks that the found view is an ImageView before assigning it and fails with
		// the given description otherwise.
		target.tag = Utils.castView(view, R.id.tag, "field 'tag'", ImageView.class);
		viewTag = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onClick'");
		target.share = view;
		viewShare = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.setHomeWork, "field 'homeWork' and method 'onClick'");
		target.homeWork = view;
		viewHomeWork = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
		target.homeWorkTv = Utils.findRequiredViewAsType(source, R.id.setHomeWorkTv, "field 'homeWorkTv'", TextView.class);
		view = Utils.findRequiredView(source, R.id.location_name, "field 'locationName' and method 'onClick'");
		target.locationName = Utils.castView(view, R.id.location_name, "field 'locationName'", TextView.class);
		viewLocationName = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
		target.locationDetails = Utils.findRequiredViewAsType(source, R.id.location_title, "field 'locationDetails'", TextView.class);
		// back is wired for clicks only; no target field receives it, so unbind just detaches its
		// listener.
		view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
		viewBack = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
	}

	@Override
	public void unbind() {
		DestinationMapActivity target = this.target;
		// A second unbind on the same binding throws, because the first call already set target to
		// null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.navigate = null;
		target.edit = null;
		target.tag = null;
		target.share = null;
		target.homeWork = null;
		target.homeWorkTv = null;
		target.locationName = null;
		target.locationDetails = null;

		// Removing the listeners from the retained views drops the anonymous listeners' references
		// to the target activity.
		viewNavigate.setOnClickListener(null);
		viewNavigate = null;
		viewTag.setOnClickListener(null);
		viewTag = null;
		viewShare.setOnClickListener(null);
		viewShare = null;
		viewHomeWork.setOnClickListener(null);
		viewHomeWork = null;
		viewLocationName.setOnClickListener(null);
		viewLocationName = null;
		viewBack.setOnClickListener(null);
		viewBack = null;
	}
}
