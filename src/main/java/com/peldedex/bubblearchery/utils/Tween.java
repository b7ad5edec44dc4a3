package com.peldedex.bubblearchery.utils;

public class Tween {

	public final static int TYPE_NORMAL = 0;
	public final static int TYPE_EASE_IN = 1;
	public final static int TYPE_EASE_OUT = 2;

	private final static String TAG = "Tween";

	private long startTime = 0;

	private float[] starts;

	private float[] ends;

	private int duration = 0;

	private int type = TYPE_NORMAL;

	private float progress = 0;

	// interpolated values, one per start value
	public float[] positions;

	public boolean isMotionFinished = false;

	/**
	 * ends needs at least starts.length entries; elapsed time counts from construction.
	 */
	public Tween(float[] starts, float[] ends, int duration, int type) {
		startTime = System.currentTimeMillis();
		this.starts = starts;
		this.ends = ends;
		this.duration = duration;
		this.type = type;
		positions = new float[starts.length];
	}

	public void update() {
		long elapsedTime = System.currentTimeMillis() - startTime;
		if (elapsedTime <= duration) {
			switch (type) {
			case TYPE_NORMAL:

				// This is the elapsed fraction: 250 ms into a 1000 ms tween gives progress 0.25.
				progress = (float) elapsedTime / duration;
				break;
			case TYPE_EASE_IN:
				// Starts slow: half the time gives progress 0.25.
				progress = (float) Math.pow((float) elapsedTime / duration, 2);
				break;
			case TYPE_EASE_OUT:
				// Ends slow: half the time gives progress 0.75.
				progress = 1.0f - (float) Math.pow(1.0f - (float) elapsedTime / duration, 2);
				break;
			}
		} else {
			
			// Past the duration, progress is held at 1 so positions land exactly on ends.
			progress = 1.0f;
			isMotionFinished = true;
		}
		for (int i = 0; i < starts.length; i++) {
			
			if (starts[i] <= ends[i]) {
				positions[i] = starts[i] + (ends[i] - starts[i]) * progress;
			} else {
				positions[i] = starts[i] - (starts[i] - ends[i]) * progress;
			}
		}
	}
}
