/*
 * Connects views inside a source view to fields of a NavigationSettingsActivity, and sends clicks
 * on eight rows to the activity's single onClick method. Each clickable view is also kept in a
 * field of this class, so that unbind can remove its listener later. The object must be built once
 * and unbound once. unbind first clears the fields on the activity, then detaches the listeners.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvinix.lechalapp.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NavigationSettingsActivity_ViewBinding implements Unbinder {
  public NavigationSettingsActivity target;

  public View selectVoiceView;

  public View dayNightView;

  public View voiceOptionsView;

  public View downLoadMapsView;

  public View trafficFlowsView;

  public View routeOptionsView;

  public View simpleTurnsView;

  public View clearHistoryView;

  /**
   * Uses the window's decor view as the source, so every view in the activity's window is in range
   * of the lookups below.
   */
  public NavigationSettingsActivity_ViewBinding(NavigationSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NavigationSettingsActivity_ViewBinding(final NavigationSettingsActivity target,
      View source) {
    this.target = target;

    View view;
    // Each clickable row goes through Utils twice. The untyped result gets the listener and is kept
    // here. The call with LinearLayout.class feeds the activity's field.
    view = Utils.findRequiredView(source, R.id.ll_select_voice, "field 'llSelectVoice' and method 'onClick'");
    target.llSelectVoice = Utils.castView(view, R.id.ll_select_voice, "field 'llSelectVoice'", LinearLayout.class);
    // Kept in this class rather than read back from the activity, because unbind nulls the
    // activity fields before it reaches the listeners.
    selectVoiceView = view;
    // Every listener forwards to the same target.onClick, so the activity has to tell the rows
    // apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_day_night, "field 'llDayNight' and method 'onClick'");
    target.llDayNight = Utils.castView(view, R.id.ll_day_night, "field 'llDayNight'", LinearLayout.class);
    dayNightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_voice_options, "field 'llVoiceOptions' and method 'onClick'");
    target.llVoiceOptions = Utils.castView(view, R.id.ll_voice_options, "field 'llVoiceOptions'", LinearLayout.class);
    voiceOptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_downLoad_maps, "field 'llDownLoadMaps' and method 'onClick'");
    target.llDownLoadMaps = Utils.castView(view, R.id.ll_downLoad_maps, "field 'llDownLoadMaps'", LinearLayout.class);
    downLoadMapsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_traffic_flows, "field 'llTrafficFlows' and method 'onClick'");
    target.llTrafficFlows = Utils.castView(view, R.id.ll_traffic_flows, "field 'llTrafficFlows'", LinearLayout.class);
    trafficFlowsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The two text views get no listener, so unbind only nulls their fields.
    target.tvMapUnits = Utils.findRequiredViewAsType(source, R.id.tvMapUnits, "field 'tvMapUnits'", TextView.class);
    target.tvDayNight = Utils.findRequiredViewAsType(source, R.id.tvDayNight, "field 'tvDayNight'", TextView.class);
    // These three rows have no field on the activity. The click wiring is their only binding, and
    // these holder fields are the only references unbind can use to detach them.
    view = Utils.findRequiredView(source, R.id.ll_route_options, "method 'onClick'");
    routeOptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_simple_turns, "method 'onClick'");
    simpleTurnsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_clear_history, "method 'onClick'");
    clearHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // target is nulled before any clearing happens, so a second call hits the null check and
    // throws instead of touching views that were already released.
    NavigationSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSelectVoice = null;
    target.llDayNight = null;
    target.llVoiceOptions = null;
    target.llDownLoadMaps = null;
    target.llTrafficFlows = null;
    target.tvMapUnits = null;
    target.tvDayNight = null;

    // Removing the listeners stops the rows from calling into the activity after unbind. The
    // holder fields are then nulled so this object keeps no references to the views.
    selectVoiceView.setOnClickListener(null);
    selectVoiceView = null;
    dayNightView.setOnClickListener(null);
    dayNightView = null;
    voiceOptionsView.setOnClickListener(null);
    voiceOptionsView = null;
    downLoadMapsView.setOnClickListener(null);
    downLoadMapsView = null;
    trafficFlowsView.setOnClickListener(null);
    trafficFlowsView = null;
    routeOptionsView.setOnClickListener(null);
    routeOptionsView = null;
    simpleTurnsView.setOnClickListener(null);
    simpleTurnsView = null;
    clearHistoryView.setOnClickListener(null);
    clearHistoryView = null;
  }
}
