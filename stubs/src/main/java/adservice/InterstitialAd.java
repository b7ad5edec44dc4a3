// Stand-in for the ad service's interstitial ad: the ad service is not rebuilt here. A load
// completes by itself on the main looper (no network); show() opens a plain full-screen dialog
// with the word "Ad" and a Close button. Closing it runs the closed listener, and the ad must be
// loaded again before it can show again.
package adservice;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd {

	private final Activity activity;
	private volatile boolean loaded = false;
	private Runnable onClosedListener;

	public InterstitialAd(Activity activity) {
		this.activity = activity;
	}

	public void setOnClosedListener(Runnable listener) {
		onClosedListener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> loaded = true);
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Call on the UI thread. */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;

		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		TextView text = new TextView(activity);
		text.setText("Ad");
		text.setTextColor(Color.WHITE);
		text.setTextSize(48);
		layout.addView(text);

		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(v -> dialog.dismiss());
		layout.addView(close);

		dialog.setContentView(layout);
		dialog.setOnDismissListener(d -> {
			if (onClosedListener != null) {
				onClosedListener.run();
			}
		});
		dialog.show();
	}
}
