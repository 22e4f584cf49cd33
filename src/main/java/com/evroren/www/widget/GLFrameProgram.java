package com.evroren.www.widget;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES20 program drawing a planar YUV 4:2:0 frame as RGB: one luminance texture a plane, converted
 * (BT.601, video range) in the fragment shader. Call the GL methods on the GL thread.
 */
public class GLFrameProgram {
	public static final float[] squareVertices = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
	// Image row 0 is the top of the quad
	private static final float[] TEX_COORDS = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

	private static final String VERTEX_SHADER = "attribute vec4 aPos;attribute vec2 aTex;varying vec2 vTex;"
			+ "void main(){gl_Position=aPos;vTex=aTex;}";
	private static final String FRAGMENT_SHADER = "precision mediump float;varying vec2 vTex;"
			+ "uniform sampler2D texY;uniform sampler2D texU;uniform sampler2D texV;"
			+ "void main(){float y=1.164*(texture2D(texY,vTex).r-0.0625);"
			+ "float u=texture2D(texU,vTex).r-0.5;float v=texture2D(texV,vTex).r-0.5;"
			+ "gl_FragColor=vec4(y+1.596*v,y-0.391*u-0.813*v,y+2.018*u,1.0);}";
	private static final String[] SAMPLERS = {"texY", "texU", "texV"};

	private final int mFirstUnit;
	private int mProgram;
	private int mPosHandle;
	private int mTexHandle;
	private final int[] mSamplers = new int[3];
	private final int[] mTextures = new int[3];
	private volatile FloatBuffer mVertices;
	private final FloatBuffer mTexCoords = floats(TEX_COORDS);

	/** @param firstUnit the first of the three texture units this program uses */
	public GLFrameProgram(int firstUnit) {
		mFirstUnit = firstUnit;
		createBuffers(squareVertices);
	}

	public boolean isProgramBuilt() {
		return mProgram != 0;
	}

	public void buildProgram() {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		if (linked[0] != GLES20.GL_TRUE) {
			throw new RuntimeException("link: " + GLES20.glGetProgramInfoLog(program));
		}
		mPosHandle = GLES20.glGetAttribLocation(program, "aPos");
		mTexHandle = GLES20.glGetAttribLocation(program, "aTex");
		for (int i = 0; i < 3; i++) {
			mSamplers[i] = GLES20.glGetUniformLocation(program, SAMPLERS[i]);
		}
		mProgram = program;
	}

	/** Uploads the planes: y is w x h, u and v are w/2 x h/2. */
	public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int w, int h) {
		if (mTextures[0] == 0) {
			GLES20.glGenTextures(3, mTextures, 0);
			for (int tex : mTextures) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			}
		}
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		ByteBuffer[] planes = {y, u, v};
		for (int i = 0; i < 3; i++) {
			int pw = i == 0 ? w : w / 2;
			int ph = i == 0 ? h : h / 2;
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, pw, ph, 0,
					GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
		}
	}

	public void drawFrame() {
		GLES20.glUseProgram(mProgram);
		GLES20.glVertexAttribPointer(mPosHandle, 2, GLES20.GL_FLOAT, false, 8, mVertices);
		GLES20.glEnableVertexAttribArray(mPosHandle);
		GLES20.glVertexAttribPointer(mTexHandle, 2, GLES20.GL_FLOAT, false, 8, mTexCoords);
		GLES20.glEnableVertexAttribArray(mTexHandle);
		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mFirstUnit + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
			GLES20.glUniform1i(mSamplers[i], mFirstUnit + i);
		}
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(mPosHandle);
		GLES20.glDisableVertexAttribArray(mTexHandle);
	}

	/** The quad's corners (x, y pairs: bottom left, bottom right, top left, top right). */
	public void createBuffers(float[] vertices) {
		mVertices = floats(vertices);
	}

	private static FloatBuffer floats(float[] values) {
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(values).position(0);
		return fb;
	}

	private static int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			throw new RuntimeException("shader: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}
}
