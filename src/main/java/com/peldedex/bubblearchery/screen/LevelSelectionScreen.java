/*
 * Shows the levels as pages of thumbnails, 15 per page in a 5-by-3 grid, with each page offset by
 * one screen width to the right. The static thumbHolderPos acts as a shared scroll offset:
 * dragging changes its x, and the thumb positions are relative to it. On release, changePage
 * decides from the drag distance whether to flip the page, then tweens the holder to that page's
 * rest position. If no flip occurred, the tap is passed to the current page's unlocked thumbs and
 * to the back button. A later update notices the touched thumb or button, records the selection or
 * raises the back flag, and turns input off.
 */
package com.peldedex.bubblearchery.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.peldedex.bubblearchery.GL2GameSurfaceRenderer;
import com.peldedex.bubblearchery.component.screen.Background;
import com.peldedex.bubblearchery.component.screen.InnockButton;
import com.peldedex.bubblearchery.component.screen.LevelThumb;
import com.peldedex.bubblearchery.data.LevelData;
import com.peldedex.bubblearchery.data.TextureSource;
import com.peldedex.bubblearchery.utils.Tween;

import java.util.ArrayList;

public class LevelSelectionScreen {

	private static final String TAG = "LevelSelectionScreen";

	private static final int INVALID_POINTER_ID = -1;
	public static final int PER_PAGE_THUMB_COUNT = 15;
	/**
	 * The holder's rest position for page 0. Page n rests at x = PAGE_POS.x - n *
	 * GAME_SCREEN_WIDTH.
	 */
	public static final PointF PAGE_POS = new PointF(80.0f, 20.0f);
	/**
	 * Public and static, so every instance shares this one offset. The constructor resets it to
	 * PAGE_POS.
	 */
	public static PointF thumbHolderPos = new PointF(); 
	
	private GL2GameSurfaceRenderer renderer;
	private ArrayList<LevelThumb> levelThumbs = new ArrayList<LevelThumb>();
	private int pageIndex = 0;
	private int pageCount = 0;
	private Background background;
	private InnockButton backButton;
	private Tween thumbHolderTween;
	/**
	 * -1 means no level has been chosen yet. Once it is set, the search loop in update stops
	 * looking.
	 */
	private int selectedLevelIndex = -1;
	
	public boolean isBackButtonPressed = false;
	public boolean enabled = false;
	private int mActivePointerId = INVALID_POINTER_ID;
	
	public LevelSelectionScreen(GL2GameSurfaceRenderer renderer, ArrayList<LevelData> levels) {
		this.renderer = renderer;
		
		background = new Background(
			renderer,
			new PointF(0.0f, 0.0f),
			new PointF(1024.0f, 512.0f),
			renderer.textureSource.levelScreenTextures[TextureSource.LEVEL_SCREEN_BG]
		);
		
		backButton = new InnockButton(
			renderer,
			15.0f,
			400.0f,
			renderer.textureSource.commonTextures[TextureSource.BACK_BTN],
			new RectF(0.0f, 0.0f, 76.0f, 76.0f),
			new RectF(0.0f, 0.0f, 128.0f, 128.0f)
		);
		
		// Resets the shared offset, so a freshly built screen always starts on page 0.
		thumbHolderPos.x = PAGE_POS.x;
		thumbHolderPos.y = PAGE_POS.y;
		for(int i = 0; i < levels.size(); i++) {
			LevelData ld = levels.get(i);
			PointF pos = new PointF();
			// i / 15 is already integer division, so this picks the page, and i % 5 picks the
			// column. For example, i = 17 gives x = GAME_SCREEN_WIDTH + 260 and y = 0 (page 1,
			// column 2, row 0). i = 7 gives x = 260 and y = 130.
			pos.x = (float) Math.floor(i / LevelSelectionScreen.PER_PAGE_THUMB_COUNT)*GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH + i%5 * 130;
			pos.y = (float) Math.floor((i%LevelSelectionScreen.PER_PAGE_THUMB_COUNT)/5)*130;
			
			levelThumbs.add(new LevelThumb(renderer, pos, ld, i));
			
			// Adds a page at each multiple of 15 (i = 0, 15, 30, …). So 16 levels make 2 pages,
			// and an empty list makes 0 pages.
			if(i % PER_PAGE_THUMB_COUNT == 0) {
				pageCount++;
			}
		}
		
		enabled = true;
	}
	
	public int getSelectedLevelIndex() {
		return this.selectedLevelIndex;
	}

	public void update() {
		isBackButtonPressed = false;
		
		if(thumbHolderTween != null) {
			thumbHolderTween.update();
			
			// Only x is animated. The holder's y stays at PAGE_POS.y.
			thumbHolderPos.x = thumbHolderTween.positions[0];
			
			// The tween is dropped once it finishes, so a later drag is not overwritten by the
			// animation.
			if(thumbHolderTween.isMotionFinished == true) {
				thumbHolderTween = null;
			}
		} 
		
		// Finds the last index on the current page. For example, page 1 with 20 levels gives i =
		// 15 and toIndex = 19 (20 is not greater than 30). With 40 levels it gives toIndex = 29.
		int toIndex, i = pageIndex * PER_PAGE_THUMB_COUNT;
		if(levelThumbs.size() > (i + PER_PAGE_THUMB_COUNT)) {
			toIndex = i + PER_PAGE_THUMB_COUNT - 1;
		} else {
			toIndex = levelThumbs.size() - 1;
		}
		// Selects the first unlocked thumb on the current page that reports a touch. Locked thumbs
		// are never selectable.
		while(selectedLevelIndex == -1 && i <= toIndex) {
			LevelThumb lt = levelThumbs.get(i);
			if(lt.getIsLocked() == false) {
				if(lt.getIsTouched()) {
					selectedLevelIndex = i;
					lt.update();
					enabled = false;
				}
			}
			i++;
		}      
		
		if(backButton.getIsTouched()) {
			isBackButtonPressed = true;
			backButton.update();
			enabled = false;
		} 
	}
	
	public void draw(GL2GameSurfaceRenderer renderer) {
		background.draw(renderer);
		
		for(int i = 0; i < levelThumbs.size(); i++) {
			LevelThumb lt = levelThumbs.get(i);

			// check if this thumb is seeable, if so then draw
			float transformedX = thumbHolderPos.x + lt.getPosition().x;
			// Culls thumbs that are off screen: a thumb is drawn only if its shifted x lies in
			// (-100, GAME_SCREEN_WIDTH). For example, with the holder at x 80, a thumb at
			// GAME_SCREEN_WIDTH + 260 is skipped.
			if(transformedX > -100 && transformedX < GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH) {
				lt.draw(renderer);
			}
		}
		
		backButton.draw(renderer);
	}
	
	/**
	 * ==========================
	 * SECTION: PAGE MOVE SETTINGS
	 * ==========================
	 */
	
	private float lastTouchX;
	
	public void onTouchEvent(MotionEvent event) {
		if(enabled == false) {
			return;
		}
		
		int pointerIndex;
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final PointF scaledTouchLocation = 
					renderer.getScaledTouchLocation(event.getX(), event.getY());
				lastTouchX = scaledTouchLocation.x;

				// Save the ID of this pointer
				mActivePointerId = event.getPointerId(0);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Find the index of the active pointer and fetch its position
				if (mActivePointerId != INVALID_POINTER_ID) {
					pointerIndex = event.findPointerIndex(mActivePointerId);
					
					final PointF scaledTouchLocation = 
						renderer.getScaledTouchLocation(event.getX(pointerIndex), event.getY(pointerIndex));

					final float dx = scaledTouchLocation.x - lastTouchX;

					// The drag is applied directly and without limits. changePage snaps the holder
					// back on release.
					thumbHolderPos.x += dx;
					lastTouchX = scaledTouchLocation.x;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (mActivePointerId != INVALID_POINTER_ID) {
					// A release that flips or snaps the page is treated as a swipe and is never
					// passed on as a tap.
					if(!changePage()) {
						pointerIndex = event.findPointerIndex(mActivePointerId);
						// The tap position is moved into the holder's coordinate space by
						// subtracting thumbHolderPos, because the thumb positions are relative to
						// the holder. The back button receives the unshifted position.
						final PointF scaledTouchLocation = 
							renderer.getScaledTouchLocation(event.getX(pointerIndex), event.getY(pointerIndex));
						
						// Buttons
						PointF scalePosForThumb = 
								new PointF(scaledTouchLocation.x - thumbHolderPos.x, 
										   scaledTouchLocation.y - thumbHolderPos.y);
						
						int toIndex, i = pageIndex * PER_PAGE_THUMB_COUNT;
						if(levelThumbs.size() > (i + PER_PAGE_THUMB_COUNT)) {
							toIndex = i + PER_PAGE_THUMB_COUNT - 1;
						} else {
							toIndex = levelThumbs.size() - 1;
						}
						while(i <= toIndex) {
							LevelThumb lt = levelThumbs.get(i);
							if(lt.getIsLocked() == false) {
								lt.onTouchEvent(scalePosForThumb);
							}
							i++;
						}
						
						backButton.onTouchEvent(event.getAction(), scaledTouchLocation);					
					}
					
					mActivePointerId = INVALID_POINTER_ID;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				// A cancelled gesture still snaps the holder, or flips the page, so it never stays
				// stuck partway through a drag.
				changePage();
				
				mActivePointerId = INVALID_POINTER_ID;
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				pointerIndex = (event.getAction() & 
						  MotionEvent.ACTION_POINTER_INDEX_MASK) 
						    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);

				if (pointerId == mActivePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

					final PointF scaledTouchLocation = 
						renderer.getScaledTouchLocation(event.getX(newPointerIndex), event.getY(newPointerIndex));
					lastTouchX = scaledTouchLocation.x;
					
					mActivePointerId = event.getPointerId(newPointerIndex);
				}
				break;
			}						
		}		
	}
	
	/**
	 * offset = rest x of the current page minus the holder's current x, i.e. how far the holder
	 * has been dragged left. Over 40 moves forward a page, under -40 moves back. The result is
	 * true even at the first or last page where the index cannot change, so a swipe past either
	 * end still suppresses the tap. For example, on page 0 with the holder at x 20: 80 - 20 = 60 >
	 * 40, so the page advances. A tween from the current x to the chosen page's rest x is always
	 * started, with a duration argument of 100.
	 */
	private boolean changePage() {
		boolean pageChangeInvoked = false;
		
		if(PAGE_POS.x - pageIndex * GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH - thumbHolderPos.x > 40) {
			if(pageIndex < (pageCount - 1))  {
				pageIndex++;
			} 
			pageChangeInvoked = true;
		} else if(PAGE_POS.x - pageIndex * GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH - thumbHolderPos.x < -40) {
			if(pageIndex > 0) {
				pageIndex--;
			}
			pageChangeInvoked = true;
		}
		
		float[] start = new float[] { thumbHolderPos.x };
		float[] end = new float[] {PAGE_POS.x - pageIndex * GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH };
		thumbHolderTween = new Tween(start, end, 100, Tween.TYPE_NORMAL);
		
		return pageChangeInvoked;
	}
	
	/**
	 * ==========================
	 * SECTION: DISPOSE
	 * ==========================
	 */
	
	public void destroy() {
		background.destroy();
		// Destroys each thumb and then removes it from the front of the list, until the list is
		// empty.
		while(levelThumbs.size() > 0) {
			levelThumbs.get(0).destroy();
			levelThumbs.remove(0);
		}
	}
	
}
