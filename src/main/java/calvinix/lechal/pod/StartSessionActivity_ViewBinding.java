/*
 * Looks up the views of a StartSessionActivity layout, stores them in the activity's fields, and
 * wires six of them to the activity's single onClick handler. The constructor does all of the
 * binding at once. unbind reverses it by clearing the activity's fields, detaching the six
 * listeners and dropping the views it held. The six view fields exist so that unbind can reach the
 * views whose listeners it must remove. Each binding object can be unbound only once.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.customViews.CircularSeekBar;
import calvinix.lechal.pod.customViews.PausableChronometer;

public class StartSessionActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also uses it to tell whether unbinding has already happened.
   */
  public StartSessionActivity target;

  public View batteryStatusView;

  public View startView;

  public View stopView;

  public View acceptView;

  public View rejectView;

  public View pauseView;

  public StartSessionActivity_ViewBinding(StartSessionActivity target) {
    // Searches from the window's decor view, so it must run after the activity has set its
    // content; a view that is missing from that tree fails the lookup.
    this(target, target.getWindow().getDecorView());
  }

  public StartSessionActivity_ViewBinding(final StartSessionActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at bind time, naming the quoted field in its message, when the id
    // is absent or the view has a different type, instead of leaving a null field.
    target.mProgressSeekBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressSeekBar'", CircularSeekBar.class);
    target.mPercentageTextView = Utils.findRequiredViewAsType(source, R.id.tvPercentage, "field 'mPercentageTextView'", TextView.class);
    target.mHourTextView = Utils.findRequiredViewAsType(source, R.id.txtHours, "field 'mHourTextView'", TextView.class);
    target.mMinuteTextView = Utils.findRequiredViewAsType(source, R.id.txtMin, "field 'mMinuteTextView'", TextView.class);
    target.mSecondsTextView = Utils.findRequiredViewAsType(source, R.id.txtSec, "field 'mSecondsTextView'", TextView.class);
    target.mProgressGroupLayout = Utils.findRequiredViewAsType(source, R.id.layout_progress_view, "field 'mProgressGroupLayout'", RelativeLayout.class);
    // A clickable view is found and cast in two steps so that the uncast view can also be kept for
    // unbind. The description names both the field and onClick for the error message.
    view = Utils.findRequiredView(source, R.id.imgBatteryStatus, "field 'mBatteryStatusImageView' and method 'onClick'");
    target.mBatteryStatusImageView = Utils.castView(view, R.id.imgBatteryStatus, "field 'mBatteryStatusImageView'", ImageView.class);
    batteryStatusView = view;
    // DebouncingOnClickListener drops rapid repeat taps; all six views share target.onClick, which
    // must tell them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mModeImageView = Utils.findRequiredViewAsType(source, R.id.ivMode, "field 'mModeImageView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTextView'", TextView.class);
    target.mSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'mSubtitleTextView'", TextView.class);
    // The Start and Stop cards share the same onClick, which can tell them apart only by the view
    // passed in.
    view = Utils.findRequiredView(source, R.id.cwStart, "field 'mStartCardView' and method 'onClick'");
    target.mStartCardView = Utils.castView(view, R.id.cwStart, "field 'mStartCardView'", CardView.class);
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cwStop, "field 'mStopCardView' and method 'onClick'");
    target.mStopCardView = Utils.castView(view, R.id.cwStop, "field 'mStopCardView'", CardView.class);
    stopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cardAccept, "field 'mAcceptCardView' and method 'onClick'");
    target.mAcceptCardView = Utils.castView(view, R.id.cardAccept, "field 'mAcceptCardView'", CardView.class);
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cardReject, "field 'mRejectCardView' and method 'onClick'");
    target.mRejectCardView = Utils.castView(view, R.id.cardReject, "field 'mRejectCardView'", CardView.class);
    rejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mChallengeLayout = Utils.findRequiredViewAsType(source, R.id.ll_challenge, "field 'mChallengeLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ivPause, "field 'mPauseImageView' and method 'onClick'");
    target.mPauseImageView = Utils.castView(view, R.id.ivPause, "field 'mPauseImageView'", ImageView.class);
    pauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPausableChronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'mPausableChronometer'", PausableChronometer.class);
    target.mAccessibilityView = Utils.findRequiredViewAsType(source, R.id.rl_accessibility, "field 'mAccessibilityView'", RelativeLayout.class);
    // Kept as a plain View, so there is no cast and no type check.
    target.mPodsOutOfRangeView = Utils.findRequiredView(source, R.id.view_pods_disconnect, "field 'mPodsOutOfRangeView'");
  }

  @Override
  public void unbind() {
    // target is copied and the field nulled first, so a second call throws instead of working on
    // an activity that has already been cleared.
    StartSessionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressSeekBar = null;
    target.mPercentageTextView = null;
    target.mHourTextView = null;
    target.mMinuteTextView = null;
    target.mSecondsTextView = null;
    target.mProgressGroupLayout = null;
    target.mBatteryStatusImageView = null;
    target.mModeImageView = null;
    target.mTitleTextView = null;
    target.mSubtitleTextView = null;
    target.mStartCardView = null;
    target.mStopCardView = null;
    target.mAcceptCardView = null;
    target.mRejectCardView = null;
    target.mChallengeLayout = null;
    target.mPauseImageView = null;
    target.mPausableChronometer = null;
    target.mAccessibilityView = null;
    target.mPodsOutOfRangeView = null;

    // Each anonymous listener holds target, so leaving one on a view would keep the activity
    // reachable through that view. Removing the listener before dropping the view reference breaks
    // that link.
    batteryStatusView.setOnClickListener(null);
    batteryStatusView = null;
    startView.setOnClickListener(null);
    startView = null;
    stopView.setOnClickListener(null);
    stopView = null;
    acceptView.setOnClickListener(null);
    acceptView = null;
    rejectView.setOnClickListener(null);
    rejectView = null;
    pauseView.setOnClickListener(null);
    pauseView = null;
  }
}
