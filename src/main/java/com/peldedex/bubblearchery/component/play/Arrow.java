/*
 * Arrow sprite that tracks the bow while aiming and a Box2D body after it is shot. Callers use
 * updateWithBow before shoot, then updateWithBox2D each frame once shoot has created the body;
 * both write position and angleDegree, which draw turns into one rotated quad. fadeOut lowers
 * alpha until fadedOut is set, and destroyB2Body or destroy release the body.
 */
package com.peldedex.bubblearchery.component.play;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.OpenGLUtils;
import com.peldedex.bubblearchery.data.ArrowStructure;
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

public class Arrow {

	private static final String TAG = "Arrow";
	/**
	 * Screen units; shoot divides by WORLD_SCALE for Box2D and updateWithBox2D multiplies back.
	 */
	private PointF position = new PointF(10, 10);
	
	/**
	 * Nothing in this class changes it; callers set and read it.
	 */
	public int status = STATUS_ON_BOW;
	public static final int STATUS_ON_BOW = 0;
	public static final int STATUS_ON_AIR = 1;
	
	public boolean fadedOut = false;
	private float alpha = 1f;
	private float angleDegree = 0;
	
	private ArrowStructure structure;
	private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    
    // box2d
    private Body b2Body;
    
    public Arrow(GL2GameSurfaceRenderer renderer, ArrowStructure structure) {
    	this.structure = structure;
    	
    	// Corners are graphicTopLeft and that point moved 16 on y and 128 on x, so the structure
    	// decides where the quad sits around the origin that draw rotates about.
    	vertexBuffer = OpenGLUtils.createVertexBuffer(structure.graphicTopLeft.y, structure.graphicTopLeft.x, structure.graphicTopLeft.y + 16, structure.graphicTopLeft.x + 128);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
    }
    
    public PointF getPosition() {
    	return position;
    }
    
    public void shoot(World box2Dworld, float power, float angle) {
    	// Create a body
        BodyDef bd = new BodyDef();
        bd.position.set(position.x / PlayScreen.WORLD_SCALE, position.y / PlayScreen.WORLD_SCALE);
        bd.type = BodyType.DYNAMIC;
        // Continuous collision checks, so a fast arrow does not pass through bodies between steps.
        bd.bullet = true;
        bd.angularDamping = 0.5f;
        b2Body = box2Dworld.createBody(bd);
        
        // Create shape
        CircleShape ballShape = new CircleShape();
        ballShape.m_radius = 4f / PlayScreen.WORLD_SCALE;
        
        // create fixture 
        FixtureDef fixDef = new FixtureDef();
        fixDef.density = 1f;
        fixDef.shape = ballShape;
        fixDef.restitution = 0.7f;
        fixDef.friction = 1f;
        b2Body.createFixture(fixDef);
        
        // create direction (vector)
        power = power * 4.5f;
        // Angle is in radians. Example: power 10 becomes 45, and angle 0 gives the vector (45, 0).
        Vec2 vector = new Vec2((float) Math.cos(angle) * power, (float) Math.sin(angle) * power);
        // Applied once as a force, not an impulse; Box2D clears forces after each step, so only
        // the next step gets this push.
        b2Body.applyForce(vector, b2Body.getWorldCenter());
        
        // Set data user
        // The contact listener reads this user data to recognise the arrow.
        b2Body.setUserData(new B2BodyUserData(B2BodyUserData.BODY_TYPE_ARROW));
    }
    
    public void updateWithBow(PointF bowThreadCenter, float angle) {
    	// Puts the arrow structure.length along the aim from the thread centre; angle π/2 gives
    	// about the centre plus length on y and angleDegree 90.
    	position.y = bowThreadCenter.y + ((float) Math.sin(angle) * structure.length);
		position.x = bowThreadCenter.x + ((float) Math.cos(angle) * structure.length);
		
		angleDegree = 180 / (float) Math.PI * angle;
    }
    
    /**
     * Needs the body from shoot; fails after destroyB2Body or destroy.
     */
    public void updateWithBox2D() {
    	Vec2 vec2Pos = b2Body.getPosition();
    	position.x = vec2Pos.x * PlayScreen.WORLD_SCALE;
    	position.y = vec2Pos.y * PlayScreen.WORLD_SCALE;
    	
    	Vec2 linearVel = b2Body.getLinearVelocity();
    	// Zero velocity keeps the last angle rather than letting atan2(0, 0) give 0. Example:
    	// velocity (1, 1) gives 45 degrees.
    	if (linearVel.length() > 0) {
	    	angleDegree = (float) Math.atan2(linearVel.y, linearVel.x) * 180/(float) Math.PI;
    	}
    }
    
    public void fadeOut() {
    	// From 1, alpha is about 0.01 after 33 calls and drops below 0 on the 34th.
    	alpha -= 0.03;
    	if (alpha <= 0) {
    		fadedOut = true;
    	}
    }
    
    public void destroyB2Body(World box2Dworld) {
    	box2Dworld.destroyBody(b2Body);
    	// Cleared so destroy does not destroy the body again.
    	b2Body = null;
    }
    
    public void draw(GL2GameSurfaceRenderer renderer) {
    	vertexBuffer.position(0);
        // Stride 20 bytes is 5 floats: 3 position values, then 2 texture coordinates from float 3.
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
         
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        
        // Apply a ModelView Projection transformation
        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // Translate then rotate gives model T·R, so the quad turns about its origin before moving
        // to the negated position; MVP is Projection · View · Model.
        Matrix.translateM(renderer.m_fIdentity, 0, -position.x, -position.y, 1);
        Matrix.rotateM(renderer.m_fIdentity, 0, angleDegree, 0, 0, 1);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fMVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fMVPMatrix, 0);
        
        // Set the texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.textureSource.playScreenTextures[TextureSource.ARROW]);
        GLES20.glUniform1i(renderer.iTexLoc, 0);
        GLES20.glUniform1f(renderer.iAlpha, alpha);
        
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }
    
    public void destroy(World box2Dworld) {
    	vertexBuffer = null;
    	drawListBuffer = null;
    	
    	// Null when shoot never ran or destroyB2Body already did.
    	if (b2Body != null) {
    		destroyB2Body(box2Dworld);
    	}
    }
    
}
