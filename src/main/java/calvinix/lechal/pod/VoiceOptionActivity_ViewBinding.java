/*
 * Connects VoiceOptionActivity to its layout: it finds the two row layouts and the gender label,
 * stores them in the activity's fields, and sends clicks on both rows to the activity's onClick.
 * unbind clears those fields and listeners, and may run only once per binding.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

public class VoiceOptionActivity_ViewBinding implements Unbinder {
  public VoiceOptionActivity target;

  public View downloadLanguageView;
  public View selectVoiceView;

  /**
   * With no root view given, views are searched from the window's decor view, so setContentView
   * must have run first.
   */
  public VoiceOptionActivity_ViewBinding(VoiceOptionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VoiceOptionActivity_ViewBinding(final VoiceOptionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the layout has no view with this id, so
    // a missing row stops binding at once.
    view = Utils.findRequiredView(source, R.id.llDownloadLanguage, "field 'llDownloadLanguage' and method 'onClick'");
    target.llDownloadLanguage = Utils.castView(view, R.id.llDownloadLanguage, "field 'llDownloadLanguage'", LinearLayout.class);
    downloadLanguageView = view;
    // Both rows share the activity's onClick, which tells them apart by view id.
    // DebouncingOnClickListener suppresses repeat clicks in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.llSelectVoice, "field 'llSelectVoice' and method 'onClick'");
    target.llSelectVoice = Utils.castView(view, R.id.llSelectVoice, "field 'llSelectVoice'", LinearLayout.class);
    selectVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tvSelectGender = Utils.findRequiredViewAsType(source, R.id.tvSelectGender, "field 'tvSelectGender'", TextView.class);
  }

  @Override
  public void unbind() {
    VoiceOptionActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llDownloadLanguage = null;
    target.llSelectVoice = null;
    target.tvSelectGender = null;

    // Removing the listeners drops the views' references to the activity held by the anonymous
    // click handlers.
    downloadLanguageView.setOnClickListener(null);
    downloadLanguageView = null;
    selectVoiceView.setOnClickListener(null);
    selectVoiceView = null;
  }
}
