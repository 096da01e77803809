/*
 * Builds the on-screen cell for one board tile as a scene2d Group: a spinning or static item
 * sprite, or for monster, egg and hole tiles a background and an animated center image, plus an
 * optional ice overlay and thunder booster effects. The constructor and later calls to updateItem
 * and updateIce reuse, swap or remove these child actors as the tile changes. Children whose user
 * object is null are stretched to the cell size whenever the size changes, while children marked
 * false keep their own size. centerX and centerY remember the cell's middle, so a resize grows or
 * shrinks the cell around that point. The hit circle is recomputed only when updateHitCircle or
 * setHitCircleOffset is called.
 */
package com.galravo.actors;

import com.galravo.effects.SpriteAnimationActor;
import com.galravo.events.Tile;
import com.galravo.utils.Initializer;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;

public class CellGroup extends Group {

	private RegionActor itemSprite;
	private RegionActor iceSprite;
	private SpriteAnimationActor centerImage;
	private Actor centerBackground;
	
	private SpriteAnimationActor boomEffect = null;

	private ArrayList<Actor> boostEffects;
	
	/**
	 * Middle of the cell in parent coordinates; positionChanged keeps it current and sizeChanged
	 * positions the group around it.
	 */
	private float centerX = 67.3684f;
	private float centerY = 67.3684f;

	private Circle hitCircle = new Circle();
	
	private ArrayList<Action> actions = new ArrayList<Action>();
	
	public CellGroup(Tile tile) {
		this.updateItem(tile);
		if (tile.level > 0) {
			this.updateIce(tile);
		}
		// At construction getX and getY are still 0, so the center becomes (33.6842, 33.6842) and
		// the setSize below leaves the group at (0, 0).
		this.centerX = getX() + 33.6842f;
		this.centerY = getY() + 33.6842f;

		addSpecialEffects(tile);

		// Sized last so sizeChanged runs layoutChildren over the children added above.
		super.setSize(67.3684f, 67.3684f);
	}
	
	private void addSpecialEffects(Tile tile) {
		// Only ThunderH adds actors. Otherwise boostEffects stays null and removeBoostEffects does
		// nothing.
		if (tile.effect == Tile.TileEffect.None) return;
		
		boostEffects = new ArrayList<Actor>();
		SpriteAnimationActor thunderBackground;
		SpriteAnimationActor boosterIcon;
		switch (tile.effect) {
		case ThunderH:
			thunderBackground = new SpriteAnimationActor(Initializer.animationAssets.createSprites("thunderbg"), 0.07f);
			thunderBackground.setPosition((67.3684f - thunderBackground.getWidth())/2, (67.3684f - thunderBackground.getHeight())/2);
			// A false user object keeps layoutChildren from stretching this animation to the cell
			// size.
			thunderBackground.setUserObject(false);
			addActor(thunderBackground);
			boostEffects.add(thunderBackground);
			
			boosterIcon = new SpriteAnimationActor(Initializer.animationAssets.createSprites("booster_thunder"), 0.3f);
			boosterIcon.setPosition((67.3684f - boosterIcon.getWidth())/2, (67.3684f - boosterIcon.getHeight())/2);
			boosterIcon.setUserObject(false);
			addActor(boosterIcon);
			boostEffects.add(boosterIcon);
			break;
		default:
			break;
		}
	}
	
	public void clearIce() {
		if (iceSprite != null) {
			iceSprite.remove();
			iceSprite = null;
		}
	}
	
	public void removeBoostEffects() {
		
		if (this.boostEffects != null) {
			for (Actor a : boostEffects) {
				a.remove();
			}
			
			this.boostEffects = null;
		}
	}
	
	public void updateItem(Tile tile) {
		// Plain item tiles take this branch; monster, egg and hole tiles take the else branch.
		if ((!tile.isEgg() && !tile.isMonster() && !tile.isType(Tile.TileType.Hole))) {
			// A cell that held a monster, egg or hole before drops those animations.
			removeActor(centerBackground);
			removeActor(centerImage);
			if (itemSprite == null) {
				itemSprite = new RegionActor(Initializer.bubbleAtlas.findRegion(tile.describe()));
				addActor(itemSprite);
			} else {
				itemSprite.setRegion(Initializer.bubbleAtlas.findRegion(tile.describe()));
			}
			if (!tile.isType(Tile.TileType.Boom)) {
				
				itemSprite.setUserObject(null);
				itemSprite.setSize(67.3684f, 67.3684f);
				
				if (tile.isType(Tile.TileType.Color)) {
					itemSprite.setOrigin(33.6842f, 33.6842f);
					// A cell that already spins starts one new turn instead of a second one on top.
					itemSprite.clearActions();
					itemSprite.addAction(Actions.forever(Actions.rotateBy(360, 0.5f)));
				} else {
					itemSprite.clearActions();
				}
				
				if (boomEffect != null) {
					boomEffect.remove();
					boomEffect = null;
				}
			} else {
				itemSprite.clearActions();
				// The boom item is drawn taller than the cell (87 high) and is marked false so
				// layoutChildren does not squash it back to a square.
				itemSprite.setSize(67.3684f, 87f);
				itemSprite.setUserObject(false);
				
				// Any earlier boom effect is taken off before a new one is made, so repeated calls
				// do not stack effects.
				removeActor(boomEffect);
				boomEffect = new SpriteAnimationActor(Initializer.animationAssets.createSprites("boom_effect"), 0.07f);
				boomEffect.setUserObject(false);
				boomEffect.setPosition(10, 71);
				addActor(boomEffect);
			}
		} else {
			// The item, boom effect and animations of the cell's last tile go, so only the new
			// tile's actors stay drawn.
			removeActor(itemSprite);
			itemSprite = null;
			removeActor(boomEffect);
			removeActor(centerBackground);
			removeActor(centerImage);
			if (tile.isMonster()) {
				centerImage = new SpriteAnimationActor(Initializer.animationAssets.createSprites("monsterbg"), 0.1f);
				centerImage.setPosition((67.3684f - centerImage.getWidth())/2, (67.3684f - centerImage.getHeight())/2);
				centerImage.setUserObject(false);
				
				addActor(centerImage);
				// The background is kept in centerBackground so the next updateItem can remove it;
				// centerImage then holds the monster sprite itself.
				centerBackground = centerImage;
				
				centerImage = new SpriteAnimationActor(Initializer.bubbleAtlas.createSprites(tile.describe()), 0.5f);
				
				addActor(centerImage);
			} else if (tile.isEgg()) {
				
				RegionActor sprite = new RegionActor(Initializer.bubbleAtlas.findRegion("pumpkinbg"));
				addActor(sprite);
				centerBackground = sprite;
				
				centerImage = new SpriteAnimationActor(Initializer.bubbleAtlas.createSprites("pumpkin"), 0.2f);
				addActor(centerImage);
				
			} else {
				centerImage = new SpriteAnimationActor(Initializer.bubbleAtlas.createSprites("Hole"), 0.1f);
				addActor(centerImage);
			}
			// Sizes whichever center image was just created (monster, pumpkin or hole); the
			// backgrounds keep their own size.
			centerImage.setSize(67.3684f, 67.3684f);
		}
	}
	
	
	public void updateIce(Tile item) {
		
		// The region name follows the ice level, e.g. level 2 looks up "ice2"; when findRegion
		// finds no region the ice overlay is removed.
		TextureAtlas.AtlasRegion region = Initializer.bubbleAtlas.findRegion("ice" + item.level);
		
		if (region != null) {
			if (iceSprite != null) {
				iceSprite.setRegion(region);
			} else {
				iceSprite = new RegionActor(region);
				addActor(iceSprite);
			}
		} else {
			clearIce();
		}
	}

	/**
	 * Fades the cell out over 0.15 s and then takes it off its parent.
	 */
	public void removeWithFade() {
		addAction(
				Actions.sequence(
						Actions.alpha(0f, 0.15f),
						Actions.run(
								new Runnable() {
									@Override
									public void run() {
										remove();
									}
								}
						)
				)
		);
	}

	public void updateHitCircle(boolean fullSize) {
		if (fullSize) {
			// Uses getX/getY at call time, so call again after moving. fullSize gives the full
			// half-cell radius; others get 8 less.
			hitCircle.set(getX()+33.6842f, getY()+33.6842f, 33.6842f);
		} else {
			hitCircle.set(getX()+33.6842f, getY()+33.6842f, 25.6842f);
		}
	}

	public void setHitCircleOffset(float offset) {
		// Shifts the circle's center down by offset with the smaller radius, e.g. at (0, 0) with
		// offset 10 the center is (33.6842, 23.6842).
		hitCircle.set(getX()+33.6842f, getY()+33.6842f - offset, 25.6842f);
	}

	public Circle getHitCircle() {
		return hitCircle;
	}

	/**
	 * Shake.
	 */
	public void shake() {
		// The random start delay of up to 0.25 s staggers cells shaken together; each round moves
		// -3+6-3 on both axes, so after three rounds of 0.12 s the cell is back where it began.
		addAction(
				Actions.sequence(
						Actions.delay(MathUtils.random(0f, 0.25f)),
						Actions.repeat(3,
							Actions.sequence(
								Actions.moveBy(-3, 0, 0.015f),
								Actions.moveBy(6, 0, 0.03f),
								Actions.moveBy(-3, 0, 0.015f),
								Actions.moveBy(0, -3, 0.015f),
								Actions.moveBy(0, 6, 0.03f),
								Actions.moveBy(0, -3, 0.015f)
							)
						)
				)
		);
	}
	
	public void destroy() {
		removeWithFade();
	}
	
	public void playIdleAnimation() {
		shake();
	}
	
	
	// Children without a user object follow the size of the cell.
	private void layoutChildren() {
		for (Actor a : getChildren()) {
			if(a.getUserObject() == null) {
				a.setSize(getWidth(), getHeight());
			}
		}
	}
	
		
	@Override
	protected void sizeChanged () {
		super.sizeChanged();
		// Origin at the middle makes rotation and scaling happen about the center; e.g. growing
		// from 67.3684 to 80 wide around center 33.6842 moves x to -6.3158.
		super.setOrigin(getWidth()/2, getHeight()/2);
		super.setPosition(centerX - getWidth()/2, centerY - getHeight()/2);
		layoutChildren();
	}

	@Override
	protected void positionChanged () {
		super.positionChanged();
		// Updating the center here means a later resize stays centered on where the cell was moved
		// to, not where it started.
		centerX = getX() + getWidth()/2;
		centerY = getY() + getHeight()/2;
	}

}
