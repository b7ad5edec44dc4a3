/*
 * Builds an obstacle whose size and texture come from its pipe type and length. It creates a
 * textured quad for drawing and a solid box fixture on a Box2D body, both anchored at one corner
 * at the pipe position and turned by the same angle. The collision box can be narrower than the
 * drawn width. update clears the body's arrow-hit flag, so getIsHittedByArrow reports only hits
 * recorded since the previous update.
 */
package com.peldedex.bubblearchery.component.play;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;
import com.peldedex.bubblearchery.data.PipeData;
import com.peldedex.bubblearchery.data.TextureSource;
import com.peldedex.bubblearchery.screen.PlayScreen;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

/**
 * A pipe is a static Box2D box tagged as a pipe body. It is drawn as a quad anchored at its
 * position.
 */
public class Pipe {
	@SuppressWarnings("unused")
	private static final String TAG = "Pipe";
	
	private PointF position;
	/**
	 * Rotation in degrees, used directly by draw and converted to radians for the body.
	 */
	private float angle;
	
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	private int textureID;	
	
	private Body b2Body;
	
	public Pipe(GL2GameSurfaceRenderer renderer, World box2Dworld,PipeData pd) {		
		position=new PointF(pd.x, pd.y);
		angle=pd.angle;
		//根据类型得到长宽的顶点图形，
		float rWidth=0.0f;
		float rHeight=pd.length;
		float gWidth=0.0f;
		float gHeight=pd.length;
			
		// TYPE_40 draws 64 wide with a 44-wide box, TYPE_30 draws 64 with 34, and TYPE_NARROW
		// draws 16 with 16; any other type leaves both widths and textureID at 0.
		switch(pd.type){
		case PipeData.TYPE_40:
			gWidth=64.0f;
			rWidth=44.0f;
			textureID=TextureSource.PIPE_40;
			break;
		case PipeData.TYPE_30:
			gWidth=64.0f;
			rWidth=34.0f;
			textureID=TextureSource.PIPE_30;
			break;
		case PipeData.TYPE_NARROW:
			gWidth=16.0f;
			rWidth=16.0f;
			textureID=TextureSource.PIPE_NARROW;
			break;
		}
		
		
		// The quad starts at the local origin, matching the corner anchor of the box below.
		vertexBuffer=OpenGLUtils.createVertexBuffer(0, 0, gHeight, gWidth);
		drawListBuffer=OpenGLUtils.createDrawListBuffer();		
		//创建刚体
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(position.x / PlayScreen.WORLD_SCALE, position.y / PlayScreen.WORLD_SCALE);
		// The body turns about its position, in radians, as the drawn quad turns in degrees.
		bodyDef.angle = (float) Math.toRadians(pd.angle);
		b2Body = box2Dworld.createBody(bodyDef);
		//创建刚体的形状
		PolygonShape box = new PolygonShape();
		//setAsBox的width,height为半个宽度,半个高度		
		box.setAsBox(rWidth/2.0f/PlayScreen.WORLD_SCALE, rHeight/2.0f/PlayScreen.WORLD_SCALE, new Vec2(rWidth/2.0f/PlayScreen.WORLD_SCALE, rHeight/2.0f/PlayScreen.WORLD_SCALE), 0);
			
		// setAsBox takes half-extents and a center offset equal to them, so the box spans
		// 0..rWidth by 0..rHeight in body space; a TYPE_40 pipe of length 200 covers 0..44 by
		// 0..200 pixels before scaling. The fixture is not a sensor, so it takes part in
		// collisions.
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = box;

		b2Body.createFixture(fixtureDef);
		b2Body.setUserData(new B2BodyUserData(B2BodyUserData.BODY_TYPE_PIPE));
	}
	
	public boolean getIsHittedByArrow(){
		return ((B2BodyUserData)b2Body.getUserData()).isHittedByArrow;
	}
	
	public void update(){
		B2BodyUserData ud  = (B2BodyUserData) b2Body.getUserData();
		// Reset on every update, so getIsHittedByArrow must be read before update is called.
		ud.isHittedByArrow  = false;
	}

	public void draw(GL2GameSurfaceRenderer renderer){
		//赋值顶点,纹理
		vertexBuffer.position(0);
		GLES20.glVertexAttribPointer(renderer.iPosition,3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
		vertexBuffer.position(3);
		GLES20.glVertexAttribPointer(renderer.iTexCoords,2, GLES20.GL_FLOAT, false, 20,	vertexBuffer);
		//计算变换
		Matrix.setIdentityM(renderer.m_fIdentity, 0);
		// Translates by the negated position and then rotates by angle in degrees around z, using
		// the renderer's shared matrices.
		Matrix.translateM(renderer.m_fIdentity, 0, -position.x, -position.y, 1.0f);
		Matrix.rotateM(renderer.m_fIdentity, 0, angle, 0, 0, 1.0f);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0,renderer.m_fIdentity, 0);
		Matrix.multiplyMM( renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
		//赋值给VPMatrix
		GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false,renderer.m_fMVPMatrix, 0);
		//渲染纹理
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[textureID]);
		GLES20.glUniform1i( renderer.iTexLoc, 0);
		//绘制
		GLES20.glDrawElements( GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT,drawListBuffer);
	}
	
	public void destroyB2Body(World box2Dworld){
		box2Dworld.destroyBody(b2Body);
		b2Body=null;		
	}
	/**
	 * Guarded so a body that is already destroyed is not destroyed again.
	 */
	public void destroy(World box2Dworld){
		if(b2Body!=null){
			destroyB2Body(box2Dworld);
		}
	}
}
