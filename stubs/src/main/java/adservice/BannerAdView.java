// Stand-in for the ad service's banner view: the ad service is not rebuilt here. It shows the
// word "Ad" on a solid colour and fetches nothing.
package adservice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerAdView extends TextView {

	public BannerAdView(Context context) {
		super(context);
		setText("Ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(40, 90, 160));
		setGravity(Gravity.CENTER);
	}
}
