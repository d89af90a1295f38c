/*
 * Builds one pipe piece at (x, y) in the z = 0 plane whose arms reach toward the sides whose flags
 * are set, with up toward -y and down toward +y. When len is non-zero and exactly one horizontal
 * and one vertical side are set, the piece is a quarter-torus bend. Otherwise it is a horizontal
 * part, a vertical part or both, each a cube when len is 0 and a cylinder otherwise. The round
 * flags request caps on connected arms, and an arm end with no perpendicular part is capped as
 * well. The first part enters this shape through transfer and a second one through merge.
 */
package rendering.shapes;

public class pipe extends shape
{
	public pipe ( int len, double radius, double x, double y, double rad, double radY, boolean left, boolean up, boolean right, boolean down ) { this(len, radius, x, y, rad, radY, left, up, right, down, false, false, false, false); }
	public pipe ( int len, double radius, double x, double y, double rad, double radY, boolean left, boolean up, boolean right, boolean down, boolean roundLeft, boolean roundUp, boolean roundRight, boolean roundDown )
	{
		// rounded is fixed to roundFull, so every requested cap is a full round one, and pullOut
		// below is 0 whenever len > 0.
		capTypes rounded = capTypes.roundFull;
		
		// a single bend: one quarter of a torus
		if (len != 0 && left != right && up != down)
		{
			shape pipe;
			
			// Each quadrant picks its own 90-degree angle range and offsets the torus centre by
			// rad and radY toward both connected sides. For left and up, the arc spans 0 to 90
			// around (x - rad, y - radY).
			if (left && up)
			{
				pipe = torus.newTorusWithEndCaps(rad, radius, 8, len, 0.0, 90.0, roundUp ? rounded : capTypes.none, roundLeft ? rounded : capTypes.none);
				pipe.offset(x - rad, y - radY, 0.0);
			}
			else if (right && up)
			{
				pipe = torus.newTorusWithEndCaps(rad, radius, 8, len, 90.0, 180.0, roundRight ? rounded : capTypes.none, roundUp ? rounded : capTypes.none);
				pipe.offset(x + rad, y - radY, 0.0);
			}
			else if (right && down)
			{
				pipe = torus.newTorusWithEndCaps(rad, radius, 8, len, 180.0, 270.0, roundDown ? rounded : capTypes.none, roundRight ? rounded : capTypes.none);
				pipe.offset(x + rad, y + radY, 0.0);
			}
			else
			{
				pipe = torus.newTorusWithEndCaps(rad, radius, 8, len, 270.0, 360.0, roundLeft ? rounded : capTypes.none, roundDown ? rounded : capTypes.none);
				pipe.offset(x - rad, y + radY, 0.0);
			}
			
			transfer(pipe);
			return;
		}
		
		boolean vertical = down || up;
		boolean horizontal = left || right;
		// With no sides set, both a horizontal and a vertical part are built, each capped at both
		// ends.
		boolean neither = !vertical && !horizontal;
		
		double pullOut;
		if (len > 0 && rounded != capTypes.flat) { pullOut = 0; }
		else { pullOut = radius; }
		
		// horizontal segment
		if (horizontal || neither)
		{
			// A left cap is made when the left end is free and no vertical part meets it, or when
			// left is connected and roundLeft asks for it.
			boolean capLeft = (!left && !vertical) || (left && roundLeft);
			boolean capRight = (!right && !vertical) || (right && roundRight);
			
			double x1;
			// A connected end reaches out by rad. With no vertical part, the end stops at radius +
			// pullOut. Beside a straight vertical run (up and down both set) the part starts at
			// the centre, and beside a single vertical arm it overlaps the centre by radius.
			if (left) { x1 = x - rad; }
			else if (!vertical) { x1 = x - radius - pullOut; }
			else if (up && down) { x1 = x; }
			else { x1 = x - radius; }
			
			double x2;
			if (right) { x2 = x + rad; }
			else if (!vertical) { x2 = x + radius + pullOut; }
			else if (up && down) { x2 = x; }
			else { x2 = x + radius; }
			
			shape segment;
			if (len == 0)
			{
				segment = new cube(x1, x2, y - radius, y + radius, -radius, radius, capLeft, capRight, true, true, true, true, true, false);
			}
			else
			{
				// Centred between x1 and x2 with length x2 - x1 along the x axis.
				cylinder cyl = new cylinder(axis.x, (x1 + x2) * 0.5, y, 0.0, x2 - x1, radius, len, capLeft ? rounded : capTypes.none, capRight ? rounded : capTypes.none);
				
				if (up != down)
				{
					if (left && !right) { cyl.slantEnds(directions.none, up ? directions.negY : directions.posY); }
					else if (!left && right) { cyl.slantEnds(up ? directions.negY : directions.posY, directions.none); }
				}
				
				segment = cyl;
			}
			
			transfer(segment);
		}
		
		// vertical segment
		if (vertical || neither)
		{
			boolean capUp = (!up && !horizontal) || (up && roundUp);
			boolean capDown = (!down && !horizontal) || (down && roundDown);
			
			double y1;
			// Mirrors the horizontal end rules on the y axis, with up meaning smaller y.
			if (up) { y1 = y - radY; }
			else if (!horizontal) { y1 = y - radius - pullOut; }
			else if (left && right) { y1 = y; }
			else { y1 = y - radius; }
			
			double y2;
			if (down) { y2 = y + radY; }
			else if (!horizontal) { y2 = y + radius + pullOut; }
			else if (left && right) { y2 = y; }
			else { y2 = y + radius; }
			
			shape segment;
			if (len == 0)
			{
				segment = new cube(x - radius, x + radius, y1, y2, -radius, radius, true, true, capUp, capDown, true, true, true, false);
			}
			else
			{
				cylinder cyl = new cylinder(axis.y, x, (y1 + y2) * 0.5, 0.0, y2 - y1, radius, len, capUp ? rounded : capTypes.none, capDown ? rounded : capTypes.none);
				
				if (left != right)
				{
					if (up && !down) { cyl.slantEnds(directions.none, left ? directions.negX : directions.posX); }
					else if (!up && down) { cyl.slantEnds(left ? directions.negX : directions.posX, directions.none); }
				}
				
				segment = cyl;
			}
			
			// A non-zero vertex count means the horizontal part was already placed, so the
			// vertical part is merged into it; otherwise it is the only part.
			if (numVertices != 0) { merge(segment, true); }
			else { transfer(segment); }
		}
	}
}
