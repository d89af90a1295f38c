/*
 * Builds a triangle mesh of a unit sphere centred on the origin by subdividing an icosahedron, and
 * fills the inherited location, normal, index and optional texture-coordinate arrays. The
 * constructor adds the 12 icosahedron corners. On each refinement level it splits every triangle
 * into four, using getMiddlePoint to create or reuse the vertex halfway along each edge, and
 * addVertex to push that vertex onto the sphere. After refinement, normals are copied from
 * positions and the face list is flattened into indices. createTexCoords rewrites indices at the u
 * seam, so it has to run after the indices exist; the constructor calls it last when asked.
 */
package rendering.shapes;

public class icosphere extends shape
{
	/**
	 * Flat list of (edge key, vertex index) pairs shared by every getMiddlePoint call during
	 * construction and searched linearly. It is set to null once refinement ends.
	 */
	private int[] middlePointIndexCache;
	/**
	 * Number of ints used in middlePointIndexCache. It is always even, because each new midpoint
	 * adds one pair.
	 */
	private int middlePointNumValues;
	
	
	/**
	 * Appends p as the next vertex, scaled to length 1 so that it lies on the unit sphere.
	 * numVertices is advanced before the writes, so the three floats go into the slot it held on
	 * entry.
	 */
	private void addVertex(Point3D p)
	{
		double length = Math.sqrt(p.X * p.X + p.Y * p.Y + p.Z * p.Z);
		int i = numVertices++ * 3;
		
		locArray[i++] = (float) (p.X / length);
		locArray[i++] = (float) (p.Y / length);
		locArray[i++] = (float) (p.Z / length);
	}
	
	
	/**
	 * Returns the index of the vertex halfway along edge p1-p2. Two triangles that share an edge
	 * get the same midpoint vertex, not two copies.
	 */
	private int getMiddlePoint(int p1, int p2)
	{
		// first check if we have it already
		boolean firstIsSmaller = p1 < p2;
		int smallerIndex = firstIsSmaller ? p1 : p2;
		int greaterIndex = firstIsSmaller ? p2 : p1;
		// Ordering the pair first makes the key independent of edge direction: 5-11 and 11-5 both
		// give 5 * 65536 + 11 = 327691. At most 2562 vertices exist, so the low 16 bits never
		// overflow into the high index.
		int key = (smallerIndex << 16) + greaterIndex;
		
		for (int i = 0; i < middlePointNumValues; i += 2)
		{
			if (middlePointIndexCache[i] == key) { return middlePointIndexCache[i + 1]; }
		}
		
		// not in cache, calculate it
		int i = p1 * 3;
		// The index i advances across the three reads because Java evaluates arguments left to
		// right.
		Point3D point1 = new Point3D(locArray[i++], locArray[i++], locArray[i++]);
		i = p2 * 3;
		Point3D point2 = new Point3D(locArray[i++], locArray[i++], locArray[i++]);
		// The plain average lies inside the sphere; addVertex then normalises it outward.
		Point3D middle = new Point3D
		(
			(point1.X + point2.X) / 2.0,
			(point1.Y + point2.Y) / 2.0,
			(point1.Z + point2.Z) / 2.0
		);
		
		// add vertex makes sure point is on unit sphere
		i = numVertices; // index of new point being added
		// i holds numVertices from before this call, which is the index addVertex gives the
		// midpoint.
		addVertex(middle);
		middlePointIndexCache[middlePointNumValues++] = key; // store it
		middlePointIndexCache[middlePointNumValues++] = i; // store it
		
		return i;
	}
	
	
	public icosphere ( int recursionLevel ) { this(recursionLevel, false, false); }
	public icosphere ( int recursionLevel, boolean makeTexCoords ) { this(recursionLevel, makeTexCoords, false); }
	/**
	 * recursionLevel is clamped to 0..4 and the arrays are presized for that level. Level n yields
	 * 10 * 4^n + 2 vertices and 20 * 4^n triangles; for example, level 2 gives 162 vertices and
	 * 320 triangles.
	 */
	public icosphere ( int recursionLevel, boolean makeTexCoords, boolean doubleTextureU )
	{
		int maxRecursion = 4;
		if (recursionLevel < 0) { recursionLevel = 0; }
		else if (recursionLevel > maxRecursion) { recursionLevel = maxRecursion; }
		
		int numLocationValues, numIndexValues, middlePointIndexCacheSize;
		
		if (recursionLevel == 4)
		{
			numLocationValues = 2562 * 3;
			numIndexValues = 5120 * 3;
			// The cache holds one pair per vertex created by subdivision. Level 4 adds 2562 - 12 =
			// 2550 midpoints, which is 5100 ints = 1700 * 3; the lower levels are sized the same
			// way.
			middlePointIndexCacheSize = 1700 * 3;
		}
		else if (recursionLevel == 3)
		{
			numLocationValues = 642 * 3;
			numIndexValues = 1280 * 3;
			middlePointIndexCacheSize = 420 * 3;
		}
		else if (recursionLevel == 2)
		{
			numLocationValues = 162 * 3;
			numIndexValues = 320 * 3;
			middlePointIndexCacheSize = 100 * 3;
		}
		else if (recursionLevel == 1)
		{
			numLocationValues = 42 * 3;
			numIndexValues = 80 * 3;
			middlePointIndexCacheSize = 20 * 3;
		}
		else
		{
			numLocationValues = 12 * 3;
			numIndexValues = 20 * 3;
			// Level 0 never calls getMiddlePoint, so no cache is allocated.
			middlePointIndexCacheSize = 0;
		}
		
		if (middlePointIndexCacheSize == 0) { middlePointIndexCache = null; }
		else { middlePointIndexCache = new int[middlePointIndexCacheSize]; }
		
		middlePointNumValues = 0;
		locArray = new float[numLocationValues];
		indiceArray = new int[numIndexValues];
		
		// The 12 corners are the cyclic permutations of (±1, ±t, 0), with t the golden ratio;
		// addVertex scales them onto the unit sphere.
		double t = (1.0 + Math.sqrt(5.0)) / 2.0;
		addVertex(new Point3D(-1, t, 0));
		addVertex(new Point3D(1, t, 0));
		addVertex(new Point3D(-1, -t, 0));
		addVertex(new Point3D(1, -t, 0));
		
		addVertex(new Point3D(0, -1, t));
		addVertex(new Point3D(0, 1, t));
		addVertex(new Point3D(0, -1, -t));
		addVertex(new Point3D(0, 1, -t));
		
		addVertex(new Point3D(t, 0, -1));
		addVertex(new Point3D(t, 0, 1));
		addVertex(new Point3D(-t, 0, -1));
		addVertex(new Point3D(-t, 0, 1));
		
		// The 20 icosahedron faces, each given as three indices into the corners added above.
		FaceList faces = new FaceList(20);
		faces.Add(new TriangleIndices(0, 11, 5));
		faces.Add(new TriangleIndices(0, 5, 1));
		faces.Add(new TriangleIndices(0, 1, 7));
		faces.Add(new TriangleIndices(0, 7, 10));
		faces.Add(new TriangleIndices(0, 10, 11));
		
		faces.Add(new TriangleIndices(1, 5, 9));
		faces.Add(new TriangleIndices(5, 11, 4));
		faces.Add(new TriangleIndices(11, 10, 2));
		faces.Add(new TriangleIndices(10, 7, 6));
		faces.Add(new TriangleIndices(7, 1, 8));
		
		faces.Add(new TriangleIndices(3, 9, 4));
		faces.Add(new TriangleIndices(3, 4, 2));
		faces.Add(new TriangleIndices(3, 2, 6));
		faces.Add(new TriangleIndices(3, 6, 8));
		faces.Add(new TriangleIndices(3, 8, 9));
		
		faces.Add(new TriangleIndices(4, 9, 5));
		faces.Add(new TriangleIndices(2, 4, 11));
		faces.Add(new TriangleIndices(6, 2, 10));
		faces.Add(new TriangleIndices(8, 6, 7));
		faces.Add(new TriangleIndices(9, 8, 1));
		
		// refine triangles
		for (int i = 0; i < recursionLevel; i++)
		{
			// Each pass quadruples the triangle count, so the new list is sized exactly;
			// FaceList.Add does no bounds check.
			FaceList faces2 = new FaceList(faces.numTriangles * 4);
			
			for (int i2 = 0; i2 < faces.numTriangles; i2++)
			{
				TriangleIndices tri = faces.triangles[i2];
				// replace triangle by 4 triangles
				int a = getMiddlePoint(tri.v1, tri.v2);
				int b = getMiddlePoint(tri.v2, tri.v3);
				int c = getMiddlePoint(tri.v3, tri.v1);
				
				faces2.Add(new TriangleIndices(tri.v1, a, c));
				faces2.Add(new TriangleIndices(tri.v2, b, a));
				faces2.Add(new TriangleIndices(tri.v3, c, b));
				faces2.Add(new TriangleIndices(a, b, c));
			}
			
			faces.dispose();
			faces = faces2;
		}
		
		// done, now add triangles to mesh
		if (middlePointIndexCache != null) { middlePointIndexCache = null; }
		
		useNormal = true;
		
		// On a unit sphere around the origin, a vertex's outward normal equals its position, so
		// the normals are a copy of locArray.
		normalArray = new float[numVertices * 3];
		
		for (int i = 0; i < numVertices * 3; i++) { normalArray[i] = locArray[i]; }
		
		// Flattens the faces into three indices each, in face order.
		for (int i = 0; i < faces.numTriangles; i++)
		{
			TriangleIndices tri = faces.triangles[i];
			indiceArray[numIndices++] = tri.v1;
			indiceArray[numIndices++] = tri.v2;
			indiceArray[numIndices++] = tri.v3;
		}
		
		faces.dispose();
		
		if (makeTexCoords) { createTexCoords(doubleTextureU); }
	}
	
	
	public void createTexCoords ( boolean doubleU )
	{
		useUV = true;
		
		uvArray = new float[numVertices * 2];
		
		int i = 0, uv = 0;
		while (i < numVertices * 3)
		{
			double x = locArray[i + 0];
			double y = locArray[i + 1];
			double z = locArray[i + 2];
			
			// Normalises again so that acos gets an argument within -1..1 even when locArray no
			// longer holds unit vectors, as after stretchX.
			double d = Math.sqrt((x * x) + (y * y) + (z * z));
			x /= d;
			y /= d;
			z /= d;
			
			// v runs from 0 at z = -1 to 1 at z = 1. u = 0.5 + atan2(y, x) / (2π) runs from 0 to 1
			// around the z axis and jumps from 1 back to 0 at the seam.
			double v = Math.acos(-z);
			double u = Math.atan2(y, x);
			
			uvArray[uv++] = (float) (0.5 + (u / Math.PI / 2));
			uvArray[uv++] = (float) (v / Math.PI);
			i += 3;
		}
		
		// count triangles that wrap around the u seam
		int newVertices = 0;
		i = 0;
		
		while (i < numIndices)
		{
			// A triangle with one corner below 0.2 and another above 0.8 straddles the seam, and
			// interpolating u across it would sweep back over most of the texture. Each such
			// triangle later gets one new vertex.
			if ((uvArray[indiceArray[i + 0] * 2] < 0.2F || uvArray[indiceArray[i + 1] * 2] < 0.2F || uvArray[indiceArray[i + 2] * 2] < 0.2F)
			&& (uvArray[indiceArray[i + 0] * 2] > 0.8F || uvArray[indiceArray[i + 1] * 2] > 0.8F || uvArray[indiceArray[i + 2] * 2] > 0.8F))
			{ newVertices++; }
			
			i += 3;
		}
		
		int numLocationValues = numVertices * 3;
		int numNormalValues = numVertices * 3;
		// All three arrays are regrown to the new count, keeping their values. numLocationValues,
		// numNormalValues and uv stay at the old ends and serve as write cursors for the appended
		// vertices.
		numVertices += newVertices;
		
		float[] newUVArray = new float[numVertices * 2];
		for (i = 0; i < uv; i++) { newUVArray[i] = uvArray[i]; }
		uvArray = newUVArray;
		
		float[] newLocArray = new float[numVertices * 3];
		for (i = 0; i < numLocationValues; i++) { newLocArray[i] = locArray[i]; }
		locArray = newLocArray;
		
		float[] newNormalArray = new float[numVertices * 3];
		for (i = 0; i < numNormalValues; i++) { newNormalArray[i] = normalArray[i]; }
		normalArray = newNormalArray;
		
		// duplicate the odd corner of each seam triangle with a shifted u
		i = 0;
		while (i < numIndices)
		{
			if ((uvArray[indiceArray[i + 0] * 2] < 0.2F || uvArray[indiceArray[i + 1] * 2] < 0.2F || uvArray[indiceArray[i + 2] * 2] < 0.2F)
			&& (uvArray[indiceArray[i + 0] * 2] > 0.8F || uvArray[indiceArray[i + 1] * 2] > 0.8F || uvArray[indiceArray[i + 2] * 2] > 0.8F))
			{
				float newU;
				int corner;
				
				// Two corners lie on one side of 0.5 and the lone corner on the other, and the
				// lone corner is replaced by a copy with u shifted by 1 toward the pair. For
				// example, u values of 0.95, 0.97 and 0.05 match the fourth test, so the third
				// corner gets a copy at u 1.05.
				if (uvArray[indiceArray[i + 0] * 2] <= 0.5 && uvArray[indiceArray[i + 1] * 2] <= 0.5) { corner = i + 2; newU = uvArray[indiceArray[corner] * 2] - 1; }
				else if (uvArray[indiceArray[i + 0] * 2] <= 0.5 && uvArray[indiceArray[i + 2] * 2] <= 0.5) { corner = i + 1; newU = uvArray[indiceArray[corner] * 2] - 1; }
				else if (uvArray[indiceArray[i + 1] * 2] <= 0.5 && uvArray[indiceArray[i + 2] * 2] <= 0.5) { corner = i + 0; newU = uvArray[indiceArray[corner] * 2] - 1; }
				else if (uvArray[indiceArray[i + 0] * 2] >= 0.5 && uvArray[indiceArray[i + 1] * 2] >= 0.5) { corner = i + 2; newU = uvArray[indiceArray[corner] * 2] + 1; }
				else if (uvArray[indiceArray[i + 0] * 2] >= 0.5 && uvArray[indiceArray[i + 2] * 2] >= 0.5) { corner = i + 1; newU = uvArray[indiceArray[corner] * 2] + 1; }
				else if (uvArray[indiceArray[i + 1] * 2] >= 0.5 && uvArray[indiceArray[i + 2] * 2] >= 0.5) { corner = i + 0; newU = uvArray[indiceArray[corner] * 2] + 1; }
				else { return; }
				
				// The copy shares position, normal and v with the original; only u differs.
				locArray[numLocationValues++] = locArray[indiceArray[corner] * 3 + 0];
				locArray[numLocationValues++] = locArray[indiceArray[corner] * 3 + 1];
				locArray[numLocationValues++] = locArray[indiceArray[corner] * 3 + 2];
				
				normalArray[numNormalValues++] = normalArray[indiceArray[corner] * 3 + 0];
				normalArray[numNormalValues++] = normalArray[indiceArray[corner] * 3 + 1];
				normalArray[numNormalValues++] = normalArray[indiceArray[corner] * 3 + 2];
				
				uvArray[uv++] = newU;
				uvArray[uv++] = uvArray[indiceArray[corner] * 2 + 1];
				
				// The cursor now points past the copy, so this is the copy's index. Only this
				// triangle is redirected; other triangles keep the original vertex.
				indiceArray[corner] = (numLocationValues / 3) - 1;
			}
			
			i += 3;
		}
		
		if (doubleU)
		{
			// Doubles u for every vertex, copies included, so u spans about 0..2 instead of 0..1.
			for (i = 0; i < uv; i += 2) { uvArray[i] *= 2; }
		}
	}
	
	
	/**
	 * Moves vertices with negative x further toward -x and those with positive x further toward
	 * +x, pulling the halves apart by 2 * amount. Vertices at exactly x = 0 stay put, and normals
	 * and texture coordinates are unchanged.
	 */
	public void stretchX ( float amount )
	{
		for (int i = 0; i < numVertices * 3; i += 3)
		{
			if (locArray[i] < 0) { locArray[i] -= amount; }
			else if (locArray[i] > 0) { locArray[i] += amount; }
		}
	}
	
	
	
	
	
	
	
	
	/**
	 * Fixed-capacity triangle list; numTriangles counts the filled slots, not the capacity.
	 */
	private class FaceList
	{
		public TriangleIndices[] triangles;
		public int numTriangles;
		
		public FaceList ( int numTriangles )
		{
			triangles = new TriangleIndices[numTriangles];
			this.numTriangles = 0;
		}
		
		/**
		 * Drops the array; the list must not be used afterwards.
		 */
		public void dispose ()
		{
			if (triangles != null) { triangles = null; }
		}
		
		public void Add ( TriangleIndices triangle )
		{
			triangles[numTriangles++] = triangle;
		}
	}
	
	
	/**
	 * Three vertex indices of one triangle, in corner order.
	 */
	private class TriangleIndices
	{
		public int v1, v2, v3;
		public TriangleIndices ( int v1, int v2, int v3 )
		{
			this.v1 = v1;
			this.v2 = v2;
			this.v3 = v3;
		}
	}
	
	
	private class Point3D
	{
		public double X, Y, Z;
		public Point3D ( double X, double Y, double Z ) { this.X = X; this.Y = Y; this.Z = Z; }
	}
}
