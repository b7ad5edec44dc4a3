/*
 * Models the player's bow: onTouchEvent queues touch actions as flags, and each update call
 * handles at most one of them, aiming the bow, setting a pull force clamped to 0..45 and
 * rebuilding the bowstring. The string is kept as three points relative to the bow position: the
 * two rotated tips and a pulled-back center. createThreadVertexAndAngle turns these points into
 * one strip length and two angles, so calculateThreadPoints must run before it. draw renders the
 * wood quad and then the same string strip twice through the renderer's shared matrices. A release
 * sets isReleased, which stays set until reset.
 */
package com.peldedex.bubblearchery.component.play;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;
import com.peldedex.bubblearchery.data.BowData;
import com.peldedex.bubblearchery.data.BowStructure;
import com.peldedex.bubblearchery.data.TextureSource;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Bow {
	@SuppressWarnings("unused")
	private static final String TAG="Bow";
	
	/**
	 * Index buffer shared by the wood quad and both string halves; each draw call reads six
	 * indices from it.
	 */
	private ShortBuffer drawListBuffer;
	private FloatBuffer woodVertexBuffer;
	private float alpha=1.0f;
	
	private PointF position;
	/**
	 * Aim angle in radians; calculateBowAngleAndForce keeps it out of the open ranges (π/4.5, π)
	 * and (π, 1.5π).
	 */
	public float angleRadian=0.0f;		//默认0角度 
	/**
	 * Degree copy of angleRadian, used as the wood rotation in draw.
	 */
	private float angleDegree=0.0f;
	
	/**
	 * String points are relative to the bow position and already rotated by angleRadian.
	 */
	private PointF threadCenterPoint=new PointF();
	private FloatBuffer threadVertexBuffer;
	private PointF threadTopPoint=new PointF();
	private PointF threadBottomPoint=new PointF();
	private float upperThreadAngle=0.0f;
	private float lowerThreadAngle=0.0f;
	/**
	 * Pull distance, clamped to 0..45; reset returns it to zero.
	 */
	public float force=0.0f;
	/**
	 * True from a press accepted within 120 units until the next release.
	 */
	public boolean stretchable=false;
	/**
	 * Set when a stretched string is released and kept until reset, so the caller can poll it.
	 */
	public boolean isReleased=false;
	
	/**
	 * Pending touch actions, written by onTouchEvent and cleared as update consumes them.
	 */
	private boolean isActionDown=false;
	private boolean isActionUp=false;
	private boolean isActionMove=false;
	private PointF touchPosition;
	
	private BowStructure structure;
	
	public Bow(GL2GameSurfaceRenderer renderer,BowData bowData,BowStructure bowStructure){
		position=new PointF(bowData.x, bowData.y);
		// Set before the buffers below, which all read from it.
		structure=bowStructure;
		
		//绘制木头纹理顶点缓冲以及绘制顺序缓冲
		woodVertexBuffer=OpenGLUtils.createVertexBuffer(structure.graphicTopLeft.y, structure.graphicTopLeft.x, structure.graphicTopLeft.y+128.0f, structure.graphicTopLeft.x+64.0f);
		
		//弦的顶点坐标计算		
		calculateThreadPoints();
		// Needs the points just computed; with angle and force still zero, the strip runs from the
		// unrotated upper tip to a center at (bowUpperTip.x, 0).
		createThreadVertexAndAngle();
		
		drawListBuffer=OpenGLUtils.createDrawListBuffer();		
	}
	
	/**
	 * Adds the local string center to the bow position and returns a new PointF on each call.
	 */
	public PointF getThreadCenterOnWorld(){
		return new PointF(position.x+threadCenterPoint.x,position.y+threadCenterPoint.y);
	}

	/**
	 * Aims the bow away from the touch: atan2 of the bow-to-touch vector plus π points the
	 * opposite way, in (0, 2π]. Values between π/4.5 (40°) and π snap to 40°, and values between π
	 * and 1.5π snap to 270°. Example: a touch offset of (-1, -1) gives atan2 -3π/4, plus π that is
	 * π/4 = 45°, clamped to 40°; an offset of (-1, 0) gives 2π, which is kept.
	 */
	private void calculateBowAngleAndForce(PointF touchPosition){
		//计算角度,指向目标点的向量与x轴的夹角
		float nowAngle=(float) Math.atan2(touchPosition.y-position.y, touchPosition.x-position.x)+(float)Math.PI;
		if(nowAngle>Math.PI/4.5 && nowAngle<Math.PI){
			angleRadian=(float) (Math.PI/4.5f);
		}else if(nowAngle<Math.PI*1.5f && nowAngle>Math.PI){
			angleRadian=(float)(Math.PI*1.5f);
		}else{
			angleRadian=nowAngle;
		}
		angleDegree=angleRadian*(180.0f/(float)Math.PI);
		//计算出力大小		
		float nowForce=(float)Math.sqrt(Math.pow(touchPosition.x-position.x, 2.0f)+Math.pow(touchPosition.y-position.y, 2.0f))+structure.bowUpperTip.x;
		if(nowForce>45.0f){				
			nowForce=45.0f;			
		}else if(nowForce<0.0f){
			nowForce=0.0f;
		}
		force=nowForce;
	}
	
	/**
	 * Rotates each tip by angleRadian with the standard 2D rotation (x cosθ - y sinθ, y cosθ + x
	 * sinθ). The center is the point (bowUpperTip.x - force, 0) rotated the same way, so a larger
	 * force moves it further back along the bow's own x axis.
	 */
	private void calculateThreadPoints(){
		//计算三个点的坐标
		threadTopPoint.x=(float)Math.cos(angleRadian)*structure.bowUpperTip.x-(float)Math.sin(angleRadian)*structure.bowUpperTip.y;
		threadTopPoint.y=(float)Math.cos(angleRadian)*structure.bowUpperTip.y+(float)Math.sin(angleRadian)*structure.bowUpperTip.x;
		
		threadBottomPoint.x=(float)Math.cos(angleRadian)*structure.bowLowerTip.x-(float)Math.sin(angleRadian)*structure.bowLowerTip.y;
		threadBottomPoint.y=(float)Math.cos(angleRadian)*structure.bowLowerTip.y+(float)Math.sin(angleRadian)*structure.bowLowerTip.x;
				
		threadCenterPoint.x=(float)Math.cos(angleRadian)*(-force+structure.bowUpperTip.x)-(float)Math.sin(angleRadian)*0.0f;
		threadCenterPoint.y=(float)Math.cos(angleRadian)*0.0f+(float)Math.sin(angleRadian)*(-force+structure.bowUpperTip.x);	
	}
	
	/**
	 * The distance from the center to the top tip becomes the strip length for both halves, and
	 * the strip is 2 units wide. A new buffer is allocated on every call. Each half's angle, in
	 * degrees, is the direction from the center to its tip, and draw uses it as a rotation.
	 */
	private void createThreadVertexAndAngle(){
		float halfLength=(float) Math.sqrt(Math.pow(threadTopPoint.x-threadCenterPoint.x, 2.0f)+Math.pow(threadTopPoint.y-threadCenterPoint.y, 2.0f));
		//创建两根弦的顶点,x顶点坐标为自己的坐标系的坐标系，
		threadVertexBuffer=OpenGLUtils.createVertexBuffer(-1.0f,0.0f, 1.0f, halfLength);
		//计算两根弦的方向，角度，弧度
		upperThreadAngle=(float) (Math.atan2(threadTopPoint.y-threadCenterPoint.y, threadTopPoint.x-threadCenterPoint.x)*(180.0f/Math.PI));
		lowerThreadAngle=(float) (Math.atan2(threadBottomPoint.y-threadCenterPoint.y, threadBottomPoint.x-threadCenterPoint.x)*(180.0f/Math.PI));		
	}
	
	/**
	 * Handles at most one pending action per call, in the order down, up, move; if several are
	 * pending, the later ones wait for following calls. Each handled flag is cleared first.
	 */
	public void update(){
		if(isActionDown){
			isActionDown=false;
			//判断位置是否在范围内，如果是改变stretchable状态为true，否则状态保持不变
			float dist=(float) Math.sqrt(Math.pow(touchPosition.x-this.position.x, 2)+Math.pow(touchPosition.y-this.position.y, 2));
			// Only a press within 120 units of the bow position starts a pull; a press elsewhere
			// changes nothing.
			if(dist<120){
				stretchable=true;
				calculateBowAngleAndForce(touchPosition);
				//重新计算三个点的位置
				calculateThreadPoints();
				//重新生成线的顶点，计算两条线的角度
				createThreadVertexAndAngle();
			}
		}else if(isActionUp){
			isActionUp=false;
			// A release without a pull is ignored; force and angle stay as they were until reset.
			if(stretchable){
				stretchable=false;
				//放箭事件
				isReleased=true;				
			}
		}else if(isActionMove){
			isActionMove=false;
			// Moves re-aim the bow only while a pull is active.
			if(stretchable){
				//重新计算角度
				calculateBowAngleAndForce(touchPosition);
				//重新计算三个点的位置
				calculateThreadPoints();
				//重新生成线的顶点，计算两条线的角度
				createThreadVertexAndAngle();
			}
		}
	}
	
	public void onTouchEvent(int action,PointF position){
		// The caller's PointF is kept by reference, not copied, and it is replaced even for
		// actions that set no flag.
		touchPosition=position;
		if(action==MotionEvent.ACTION_DOWN){
			isActionDown=true;
		}else if(action==MotionEvent.ACTION_UP){
			isActionUp=true;
		}else if(action==MotionEvent.ACTION_MOVE){
			isActionMove=true;
		}
	}
	/**
	 * 重置状态
	 */
	public void reset(){
		// Keeps the aim angle and the stretchable state; with force back to zero, the string is
		// rebuilt relaxed.
		isReleased=false;
		force=0.0f;
		//清空状态数据
		calculateThreadPoints();
		createThreadVertexAndAngle();
	}
	public void draw(GL2GameSurfaceRenderer renderer){
		//-----------绘制弓-------------------------------------------
		//顶点
		woodVertexBuffer.position(0);
		// Interleaved layout: a stride of 20 bytes is five floats, three for position and then two
		// texture coordinates starting at float offset 3.
		GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, woodVertexBuffer);
		//纹理
		woodVertexBuffer.position(3);
		GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, woodVertexBuffer);
		//计算变换矩阵
		Matrix.setIdentityM(renderer.m_fIdentity, 0);
		// The model matrix moves by the negated bow position and then rotates by angleDegree
		// around z; MVP is projection × view × model, built in the renderer's shared scratch
		// arrays, which each draw overwrites.
		Matrix.translateM(renderer.m_fIdentity, 0, -position.x, -position.y, 1.0f);
		Matrix.rotateM(renderer.m_fIdentity, 0, angleDegree, 0, 0, 1);
		Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);				
		Matrix.multiplyMM(renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
		//赋值给VPMatrix
		GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fMVPMatrix,0);
		//使用纹理
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[TextureSource.BOW]);
		// The sampler reads texture unit 0, and six indices draw the quad as two triangles.
		GLES20.glUniform1i(renderer.iTexLoc, 0);		
		//绘制
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		
		//-----------绘制弦-----------------------------------------
		for(int i=0;i<2;i++){
			//赋值顶点
			threadVertexBuffer.position(0);
			GLES20.glVertexAttribPointer(renderer.iPosition,3, GLES20.GL_FLOAT, false, 20, threadVertexBuffer);
			//赋值纹理
			threadVertexBuffer.position(3);
			GLES20.glVertexAttribPointer(renderer.iTexCoords,2, GLES20.GL_FLOAT, false, 20, threadVertexBuffer);
			//计算变换				
			Matrix.setIdentityM(renderer.m_fIdentity, 0);			
			// Both halves reuse one strip, placed at the string center in world units and then
			// turned toward their own tip.
			Matrix.translateM(renderer.m_fIdentity, 0, -(position.x+threadCenterPoint.x), -(position.y+threadCenterPoint.y), 1.0f);
			if(i==0){
				//绘制上部的线
				Matrix.rotateM(renderer.m_fIdentity, 0, upperThreadAngle, 0, 0, 1.0f);
			}else{
				//绘制下部的线
				Matrix.rotateM(renderer.m_fIdentity, 0, lowerThreadAngle, 0, 0, 1.0f);
			}			
			Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
			Matrix.multiplyMM(renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
			//m_fMVPMatrix赋值
			GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fMVPMatrix, 0);
			//使用纹理
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,renderer.textureSource.playScreenTextures[TextureSource.ROPE]);
			GLES20.glUniform1i(renderer.iTexLoc, 0);
			//绘制
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		}
	}
	
	public void destroy(){	
	}
}
