/*
 * Draws a pie-slice part of a texture, growing clockwise from a base angle as a percent rises,
 * like a radial fill. updateVertices builds the polygon from the center, the point where the start
 * ray leaves the image, any corners passed and the point where the end ray leaves it. draw ends
 * the stage batch, draws that polygon through a separate PolygonSpriteBatch with the same
 * matrices, then begins the stage batch again. pointAt and angleAt give positions and angles along
 * the same sweep, so other actors can follow the fill's leading edge.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSprite;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ShortArray;

import java.util.ArrayList;

public class SectorActor extends Actor {


	/**
	 * Side hit by the latest intersectEdge call; updateVertices reads it after the second call to
	 * pick the corner points.
	 */
	Edge edge;
	private float baseAngle;
	private float baseSize;
	
	float[] vertices;
	TextureRegion texture;
	PolygonSpriteBatch spriteBatch;
	Vector2 center;
	/**
	 * Corner, center and mid-top points in local coordinates, fixed from the size at construction.
	 */
	Vector2 topMid, topLeft, bottomLeft, bottomRight, topRight, origin;
	
	public SectorActor (TextureRegion texture, float baseAngle, float baseSize, PolygonSpriteBatch spriteBatch) {
		this.baseAngle = baseAngle;
		this.baseSize = baseSize;
		this.texture = texture;
		this.spriteBatch = spriteBatch;
		
		setSize(texture.getRegionWidth(), texture.getRegionHeight());
		
		center = new Vector2(getWidth()/2, getHeight()/2);
		topMid = new Vector2(getWidth()/2, getHeight());
		topLeft = new Vector2(0, getHeight());
		bottomLeft = new Vector2(0, 0);
		bottomRight = new Vector2(getWidth(), 0);
		topRight = new Vector2(getWidth(), getHeight());
		origin = new Vector2(getWidth()/2, getHeight()/2);

		updateVertices(0);
	}
	
	public enum Edge {NONE, TOP, BOTTOM, LEFT, RIGHT};
	
	/**
	 * Sides are tested top, bottom, left, right and the first hit wins, so a ray through a corner
	 * counts as TOP or BOTTOM.
	 */
	private Vector2 intersectEdge(Vector2 p2) {
		Vector2 intersection = new Vector2();
		
		if (Intersector.intersectSegments(topLeft, topRight, center, p2, intersection)) {
			edge = Edge.TOP;
			return intersection;
		}
		if (Intersector.intersectSegments(bottomLeft, bottomRight, center, p2, intersection)) {
			edge = Edge.BOTTOM;
			return intersection;
		}
		if (Intersector.intersectSegments(topLeft, bottomLeft, center, p2, intersection)) {
			edge = Edge.LEFT;
			return intersection;
		}
		if (Intersector.intersectSegments(topRight, bottomRight, center, p2, intersection)) {
			edge = Edge.RIGHT;
			return intersection;
		}
		
		edge = Edge.NONE;

		return null;
	}
	
	/**
	 * Rebuild the vertices.
	 */
	public void updateVertices(float percent) {

		// percent is capped at 100 but not floored.
		if (percent > 100f) {
			percent = 100f;
		}

		// Using the longer side as ray length makes the ray always reach past the image edge,
		// since half the diagonal is shorter than the longer side.
		float r = getWidth()>getHeight() ? getWidth() : getHeight();
		
		float angle = toRadians(baseAngle);
		// An angle of 0 points straight up (sin 0 = 0, cos 0 = 1) and positive angles turn
		// clockwise.
		float x = center.x + (float)(Math.sin(angle)*r);
		float y = center.y + (float)(Math.cos(angle)*r);
		Vector2 v = intersectEdge(new Vector2(x, y));
		
		ArrayList<Float> coords = new ArrayList<Float>();
		coords.add(center.x);
		coords.add(center.y);
		coords.add(v.x);
		coords.add(v.y);
		
		// End angle is the base plus percent of baseSize, e.g. baseSize 360 and percent 25 add 90
		// degrees.
		angle = angle + toRadians(percent * baseSize/100f);
		x = (float)(Math.sin(angle)*r);
		y = (float)(Math.cos(angle)*r);
		v = intersectEdge(new Vector2(center.x + x, center.y + y));
		
		// Add some more vertices for the corner.
		if (edge == Edge.BOTTOM) {
			coords.add(bottomLeft.x);
			coords.add(bottomLeft.y);
			coords.add(v.x);
			coords.add(v.y);
		} else if (edge == Edge.LEFT) {
			coords.add(v.x);
			coords.add(v.y);
		} else if (edge == Edge.RIGHT) {
			coords.add(bottomLeft.x);
			coords.add(bottomLeft.y);
			coords.add(bottomRight.x);
			coords.add(bottomRight.y);
			coords.add(v.x);
			coords.add(v.y);
		} else {
			vertices = null;
			return;
		}
		
		// Flat x, y pairs in the order collected, as EarClippingTriangulator expects.
		vertices = new float[coords.size()];
		int i = 0;
		for (Float f : coords) {
			vertices[i++] = (f != null ? f : Float.NaN);
		}
	}
	
	/**
	 * Calculate a point along the sector arc.
	 */
	public Vector2 pointAt(float percent) {
		Vector2 point = new Vector2();
		
		// The radius is the width when it is larger, otherwise the height minus 26, and is halved
		// below, e.g. a 100 by 120 image gives points 47 units from the center.
		float r = getWidth()>getHeight() ? getWidth() : getHeight()-26;
		
		float angle = toRadians(baseAngle) + toRadians(percent * baseSize/100f);
		float y = center.y + (float)(Math.cos(angle)*r/2);
		float x = (float)(Math.sin(angle)*r/2);
		point.y = y;
		point.x = center.x + x;
		
		return point;
	}
	
	/**
	 * Return the angle at point 0 to 100.
	 */
	public float angleAt(float percent) {
		// Degrees, matching the angles pointAt uses for the same percent.
		return baseAngle + (percent * baseSize/100);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (vertices == null) {
			return;
		}
		
		// The matrices are copied so the polygon lands where the stage batch would draw, and the
		// stage batch is begun again afterwards because the stage expects it open on return.
		spriteBatch.setProjectionMatrix(batch.getProjectionMatrix());
		spriteBatch.setTransformMatrix(batch.getTransformMatrix());
		batch.end();
		triangulate();
		batch.begin();
	}
	
	public void triangulate() {

		// The triangulation and polygon are rebuilt every frame from the current vertices.
		EarClippingTriangulator triangulator = new EarClippingTriangulator();
		ShortArray indices = triangulator.computeTriangles(vertices);
		PolygonRegion polyReg = new PolygonRegion(texture, vertices, indices.toArray());
		PolygonSprite poly = new PolygonSprite(polyReg);
		// Applies the actor's origin, position, rotation, color and size so the slice moves with
		// the actor.
		poly.setOrigin(getOriginX(), getOriginY());
		poly.setPosition(getX(), getY());
		poly.setRotation(getRotation());
		poly.setColor(getColor());
		poly.setSize(getWidth(), getHeight());
		spriteBatch.begin();
		poly.draw(spriteBatch);
		spriteBatch.end();
	}
	
	float toRadians(float a) {
		return (float)Math.toRadians(a);
	}
	
}
