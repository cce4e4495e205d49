/*
 * Injects DownloadVoiceActivity's RecyclerView, ProgressBar and loading TextView by id for
 * ButterKnife, and clears them again on unbind. No click listeners are attached here; the activity
 * handles row taps itself.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.calvinix.lechalapp.R;

import butterknife.internal.Utils;

public class DownloadVoiceActivity_ViewBinding implements Unbinder {
  public DownloadVoiceActivity target;

  public DownloadVoiceActivity_ViewBinding(DownloadVoiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DownloadVoiceActivity_ViewBinding(DownloadVoiceActivity target, View source) {
    this.target = target;

    target.rvDownloadVoice = Utils.findRequiredViewAsType(source, R.id.rv_download_voice, "field 'rvDownloadVoice'", RecyclerView.class);
    target.pbVoice = Utils.findRequiredViewAsType(source, R.id.pb_voice, "field 'pbVoice'", ProgressBar.class);
    target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tv_loading, "field 'tvLoading'", TextView.class);
  }

  @Override
  public void unbind() {
    DownloadVoiceActivity target = this.target;
    // Allows only one unbind, because target is set to null right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDownloadVoice = null;
    target.pbVoice = null;
    target.tvLoading = null;
  }
}
