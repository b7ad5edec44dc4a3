/*
 * Box2D contact callback that flags a bubble or pipe body's user data as hit when an arrow body
 * touches it; only the start of a contact is handled.
 */
package com.peldedex.bubblearchery.component.play;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.contacts.Contact;

public class B2BodyCustomContactListener implements ContactListener {

	@Override
	public void beginContact(Contact contact) {
		B2BodyUserData bodyA = (B2BodyUserData) contact.m_fixtureA.m_body.getUserData();
		B2BodyUserData bodyB = (B2BodyUserData) contact.m_fixtureB.m_body.getUserData();
		
		// Bodies without user data are skipped; arrow-arrow and bubble-pipe pairs match neither
		// branch, and the flag is only ever set here, never cleared.
		if (bodyA != null && bodyB != null) {
			if (bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_ARROW
					&& (bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_BUBBLE
					|| bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_PIPE)) {
				
				bodyB.isHittedByArrow = true;
				
			} else if (bodyB.getBodyType() == B2BodyUserData.BODY_TYPE_ARROW
					&& (bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_BUBBLE
					|| bodyA.getBodyType() == B2BodyUserData.BODY_TYPE_PIPE)) {
				
				bodyA.isHittedByArrow = true;
				
			}
		}
	}

	@Override
	public void endContact(Contact contact) {
		
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		
	}

}
