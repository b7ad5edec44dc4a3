/*
 * Hosts the game: builds a GLSurfaceView driven by an OpenGL ES 2.0 renderer, lays a banner ad
 * over it in a FrameLayout and starts loading an interstitial ad. Lifecycle events, touches and
 * the back key are passed to the renderer. The renderer calls the public ad methods back from the
 * GL thread, and those methods post their view and ad work to the UI thread with runOnUiThread.
 * The renderer is built first because both setRenderer and the interstitial's close listener refer
 * to it.
 */
package com.peldedex.bubblearchery;

import android.app.Activity;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import adservice.BannerAdView;
import adservice.InterstitialAd;

/**
 * The start: a GLSurfaceView running the game renderer, with the banner ad over it. Touches,
 * the back key and pause/resume are handed to the renderer; the renderer drives the ads.
 */
public class GameActivity extends Activity {

	public AssetManager assetManager;

	private GLSurfaceView glSurfaceView;
	private GL2GameSurfaceRenderer renderer;
	private BannerAdView adView;
	private FrameLayout.LayoutParams adParams;
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		assetManager = getAssets();

		renderer = new GL2GameSurfaceRenderer(this);

		glSurfaceView = new GLSurfaceView(this);
		// The context version must be set before setRenderer, and 2 matches the GLES20 calls used
		// for drawing.
		glSurfaceView.setEGLContextClientVersion(2);
		glSurfaceView.setRenderer(renderer);

		float density = getResources().getDisplayMetrics().density;
		adView = new BannerAdView(this);
		// The banner is 320x50 density-independent pixels converted to device pixels, for example
		// 640x100 at density 2.
		adParams = new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density),
				Gravity.BOTTOM | Gravity.LEFT);

		FrameLayout layout = new FrameLayout(this);
		layout.addView(glSurfaceView);
		// The banner is added after the GL view, so the FrameLayout draws it on top.
		layout.addView(adView, adParams);
		setContentView(layout);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setOnClosedListener(() -> renderer.onInterstitialAdClosed());
		interstitialAd.load();
	}

	@Override
	protected void onPause() {
		super.onPause();
		glSurfaceView.onPause();
		renderer.onSurfacePaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glSurfaceView.onResume();
		renderer.onSurfaceResumed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		renderer.onTouchEvent(event);
		// Returning true for every event keeps the move and up events coming after a down.
		return true;
	}

	/** The renderer's quit popup decides whether the game ends. */
	@Override
	public void onBackPressed() {
		renderer.onBackPressed();
	}

	// The renderer calls these from the GL thread.
	public void changeAdPosition(final int gravity) {
		// The params object is shared, so changing its gravity and setting it again moves the
		// banner without building new params.
		runOnUiThread(() -> {
			adParams.gravity = gravity;
			adView.setLayoutParams(adParams);
		});
	}

	public void showHideAdView(final boolean show) {
		runOnUiThread(() -> adView.setVisibility(show ? View.VISIBLE : View.GONE));
	}

	public boolean isInterstitialAdLoaded() {
		return interstitialAd.isLoaded();
	}

	public void triggerInterstitialAdLoad() {
		runOnUiThread(() -> interstitialAd.load());
	}

	public void showInterstitial() {
		runOnUiThread(() -> interstitialAd.show());
	}
}
