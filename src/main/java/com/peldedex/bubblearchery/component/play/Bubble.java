/*
 * Represents one bubble target: it creates a textured quad sized from its data and a circular
 * Box2D sensor body at the same place, scaled by PlayScreen.WORLD_SCALE. Box2D owns the position,
 * and update copies it back into pixel units for draw. Moving bubbles get a kinematic body whose
 * velocity is applied only by startMoving. Hits are read from the B2BodyUserData attached to the
 * body.
 */
package com.peldedex.bubblearchery.component.play;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;
import com.peldedex.bubblearchery.data.BubbleData;
import com.peldedex.bubblearchery.data.TextureSource;
import com.peldedex.bubblearchery.screen.PlayScreen;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class Bubble {
	@SuppressWarnings("unused")
	private static final String TAG = "Bubble";
	/**
	 * TYPE_DYNAMIC selects a kinematic body and a precomputed velocity; TYPE_STATIC keeps the
	 * BodyDef default type.
	 */
	public static final int TYPE_STATIC=0;
	public static final int TYPE_DYNAMIC=1;
	public int type;
	
	private PointF position;
	public  float radius;
	
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	private int textureID = 0;

	/**
	 * Null after destroyB2Body; update and getIsHittedByArrow need it set.
	 */
	private Body b2Body;
	/**
	 * Velocity in pixels per second, zero for static bubbles.
	 */
	private float vx = 0;
	private float vy = 0;
	
	public boolean isMoving=false;

	public Bubble(GL2GameSurfaceRenderer renderer, World box2Dworld,BubbleData bd) {
		type=bd.type;
		position=new PointF(bd.x, bd.y);
		radius=bd.size;
		// The quad scales with size, taking 32 at size 30: size 30 gives a half size of 32, and
		// size 15 gives 16.
		float halfSize=32.0f*(bd.size/30.0f);
		// An unmatched color leaves textureID at 0.
		switch (bd.colorType) {
		case BubbleData.COLOR_TYPE_RED:
			textureID = TextureSource.BUBBLE_RED;
			break;
		case BubbleData.COLOR_TYPE_GREEN:
			textureID = TextureSource.BUBBLE_GREEN;
			break;
		case BubbleData.COLOR_TYPE_BLUE:
			textureID = TextureSource.BUBBLE_BLUE;
			break;
		case BubbleData.COLOR_TYPE_ORANGE:
			textureID = TextureSource.BUBBLE_ORANGE;
			break;
		case BubbleData.COLOR_TYPE_PINK:
			textureID = TextureSource.BUBBLE_PINK;
			break;
		case BubbleData.COLOR_TYPE_PURPLE:
			textureID = TextureSource.BUBBLE_PURPLE;
			break;
		case BubbleData.COLOR_TYPE_YELLOW:
			textureID = TextureSource.BUBBLE_YELLOW;
			break;
		}
		//创建顶点缓冲、纹理缓冲，绘制顺序缓冲
		vertexBuffer=OpenGLUtils.createVertexBuffer(-halfSize, -halfSize, halfSize, halfSize);
		drawListBuffer=OpenGLUtils.createDrawListBuffer();		
		//创建刚体
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(position.x / PlayScreen.WORLD_SCALE, position.y / PlayScreen.WORLD_SCALE);

		if(bd.type==TYPE_DYNAMIC){
			bodyDef.type = BodyType.KINEMATIC;
		}
		
		b2Body = box2Dworld.createBody(bodyDef);
		CircleShape circle = new CircleShape();
		circle.m_radius = (bd.size / PlayScreen.WORLD_SCALE);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = circle;
		// A sensor reports overlaps but produces no collision response.
		fixtureDef.isSensor=true;
		b2Body.createFixture(fixtureDef);
		
		b2Body.setUserData(new B2BodyUserData(B2BodyUserData.BODY_TYPE_BUBBLE));
		
		if(bd.type==TYPE_DYNAMIC){
			//每帧的移动量换算为每秒速度（1/60秒一帧）
			vx=(float) Math.cos(bd.moveAngle)*bd.speed/0.016666668f;
			vy=(float) Math.sin(bd.moveAngle)*bd.speed/0.016666668f;
		}
	}
	
	public PointF getPosition(){
		return position;
	}
	
	/**
	 * Reads the hit flag stored on the body's user data.
	 */
	public boolean getIsHittedByArrow(){
		return ((B2BodyUserData)b2Body.getUserData()).isHittedByArrow;
	}

	/**
	 * Converts the body position from world units back to pixels each frame.
	 */
	public void update(){			
		Vec2 v=b2Body.getPosition();
		position.x=v.x*PlayScreen.WORLD_SCALE;
		position.y=v.y*PlayScreen.WORLD_SCALE;
	}
	
	public void startMoving(){
		isMoving=true;
		// Velocity is converted back to world units; for static bubbles it is zero.
		b2Body.setLinearVelocity(new Vec2(vx/PlayScreen.WORLD_SCALE, vy/PlayScreen.WORLD_SCALE));
	}
	public void draw(GL2GameSurfaceRenderer renderer){
		//赋值顶点和纹理坐标
		vertexBuffer.position(0);
		GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT,false, 20, vertexBuffer);
		vertexBuffer.position(3);
		GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
		
		//计算变换
		Matrix.setIdentityM(renderer.m_fIdentity, 0);
		// Translates by the negated position with no rotation, overwriting the renderer's scratch
		// matrices.
		Matrix.translateM(renderer.m_fIdentity, 0, -position.x, -position.y, 1.0f);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
		Matrix.multiplyMM(renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
		
		//赋值给VPMatrix
		GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false,renderer.m_fMVPMatrix, 0);
		//使用纹理
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[textureID]);
		GLES20.glUniform1i(renderer.iTexLoc, 0);
		//绘制
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}

	public void destroyB2Body(World box2Dworld){
		box2Dworld.destroyBody(b2Body);
		b2Body=null;		
	}
	/**
	 * Guarded so it can follow destroyB2Body or be called twice; destroyB2Body alone has no such
	 * guard.
	 */
	public void destroy(World box2Dworld) {
		if(b2Body!=null){
			destroyB2Body(box2Dworld);
		}
	}
}
