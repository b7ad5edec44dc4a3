package com.peldedex.bubblearchery;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Shader, texture and quad helpers shared by the texture source and every drawing class.
 */
public class OpenGLUtils {

	private static final String TAG = "OpenGLUtils";

	private static final short[] DRAW_ORDER = { 0, 1, 2, 0, 2, 3 };

	public static int LoadProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);

		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		if (linked[0] == 0) {
			Log.e(TAG, "Link error: " + GLES20.glGetProgramInfoLog(program));
		}

		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);

		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e(TAG, "Compile error: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	public static int LoadTexture(Bitmap bitmap, boolean recycle) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		if (recycle) {
			bitmap.recycle();
		}
		return textures[0];
	}

	/**
	 * A quad from (left, top) to (right, bottom) in game units, texture (0,0) at its top-left.
	 * The view matrix shows world x and y negated, and sprites translate by their negated
	 * position, so the corners are stored negated. Each vertex is x, y, z, u, v (stride 20).
	 */
	public static FloatBuffer createVertexBuffer(float top, float left, float bottom, float right) {
		float[] vertices = {
			-left, -top, 0, 0, 0,
			-left, -bottom, 0, 0, 1,
			-right, -bottom, 0, 1, 1,
			-right, -top, 0, 1, 0
		};

		FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(vertices).position(0);
		return buffer;
	}

	public static ShortBuffer createDrawListBuffer() {
		ShortBuffer buffer = ByteBuffer.allocateDirect(DRAW_ORDER.length * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		buffer.put(DRAW_ORDER).position(0);
		return buffer;
	}
}
