/*
 * Builds a flat rounded rectangle in the z = 0 plane around the origin, with width and height as
 * half-extents and cornerX, cornerY as corner radii. An arc for the top-right corner is computed
 * and mirrored into the other three, followed by four inner vertices; each arc is fanned from its
 * inner vertex, a centre quad joins the inner vertices, and optional strips fill the straight
 * sides. Negative radii turn the corners inward, and negative sizes mirror the finished positions
 * and reverse the normal.
 */
package rendering.shapes;

public class roundRect extends shape{
    
    public roundRect(double width, double height, double cornerX, double cornerY, double textureScale, int resolution, boolean normals)
    {
        int vertice = 0;
        boolean makeUV = textureScale != 0, rev = false, flipX, flipY, intoBack;
        boolean hasVerticalSides, hasHorizontalSides;
        double u1, v1, iter, locX, locY, uvX, uvY;
        int loc, loc2, c, c2, c3, c4, newRes = resolution+1;
        
        // A negative radius on either axis selects inward corners for all four; only the
        // magnitudes are used afterwards.
        if (cornerX < 0 || cornerY < 0) rev = true;
        if (cornerX < 0) cornerX = -cornerX;
        if (cornerY < 0) cornerY = -cornerY;
        
        flipX = width < 0;
        flipY = height < 0;
        // Mirroring in exactly one axis reverses triangle winding, so intoBack sends the normals
        // to -Z; the mirroring itself is applied only after all vertices are built, so the
        // arithmetic below works with positive sizes.
        intoBack = flipX ^ flipY;
        
        if (flipX) width = -width;
        if (flipY) height = -height;
        
        // The full width 2*width maps to textureScale, so u1 and v1 are the texture span of one
        // radius; width 2, cornerX 1 and textureScale 1 give u1 = 0.25.
        u1 = textureScale * cornerX / (width * 2);
        v1 = textureScale * cornerY / (height * 2);
        
        numVertices = 4 + (newRes * 4);
        
        locArray = new float[numVertices * 3];
        if (makeUV)
        {
            useUV = true;
            uvArray = new float[numVertices * 2];
        }
        if (normals)
        {
            useNormal = true;
            normalArray = new float[numVertices * 3];
        }
        
        // each corner holds newRes vertices, stored one corner after another, followed by the four inner vertices
        loc = 0;
        loc2 = 0;
        
        // Outward corners sweep 0 to π/2 about (width-cornerX, height-cornerY), inward ones -π/2
        // to -π about the outer corner (width, height); both start at (width, height-cornerY) and
        // end at (width-cornerX, height), so the inner vertices and strips fit either case.
        for (int a = 0; a <= resolution; a++)
        {
            if (rev)
            {
                iter = -Math.PI / 2 - Math.PI / 2 * a / resolution;
                locX = Math.cos(iter) * cornerX + width;
                locY = Math.sin(iter) * cornerY + height;
            }
            else
            {
                iter = Math.PI / 2 * a / resolution;
                locX = Math.cos(iter) * cornerX + width - cornerX;
                locY = Math.sin(iter) * cornerY + height - cornerY;
            }
            
            vertice = loc;
            locArray[vertice] = (float)locX;
            locArray[vertice + 1] = (float)locY;
            locArray[vertice + 2] = 0;
            // The point is mirrored into the top-left, bottom-left and bottom-right blocks; in
            // every block index 0 lies on a vertical side and index resolution on a horizontal
            // one.
            vertice += newRes * 3;
            locArray[vertice] = (float)-locX;
            locArray[vertice + 1] = (float)locY;
            locArray[vertice + 2] = 0;
            vertice += newRes * 3;
            locArray[vertice] = (float)-locX;
            locArray[vertice + 1] = (float)-locY;
            locArray[vertice + 2] = 0;
            vertice += newRes * 3;
            locArray[vertice] = (float)locX;
            locArray[vertice + 1] = (float)-locY;
            locArray[vertice + 2] = 0;
            loc += 3;
            
            if (makeUV)
            {
                // UVs follow the planar mapping u = textureScale*(x+width)/(2*width), and likewise
                // for v; uvX is the point's distance in from the outer edge in texture units,
                // subtracted from textureScale on the positive side.
                if (rev)
                {
                    uvX = -Math.cos(iter) * u1;
                    uvY = -Math.sin(iter) * v1;
                }
                else
                {
                    uvX = (1-Math.cos(iter)) * u1;
                    uvY = (1-Math.sin(iter)) * v1;
                }
                
                vertice = loc2;
                uvArray[vertice] = (float)(textureScale - uvX);
                uvArray[vertice + 1] = (float)(textureScale - uvY);
                vertice += newRes * 2;
                uvArray[vertice] = (float)uvX;
                uvArray[vertice + 1] = (float)(textureScale - uvY);
                vertice += newRes * 2;
                uvArray[vertice] = (float)uvX;
                uvArray[vertice + 1] = (float)uvY;
                vertice += newRes * 2;
                uvArray[vertice] = (float)(textureScale - uvX);
                uvArray[vertice + 1] = (float)uvY;
                loc2 += 2;
            }
        }
        
        // The inner vertices are the outward arc centres, in top-right, top-left, bottom-left,
        // bottom-right order.
        vertice = newRes * 12;
        locArray[vertice++] = (float)(width - cornerX);
        locArray[vertice++] = (float)(height - cornerY);
        locArray[vertice++] = 0;
        locArray[vertice++] = (float)(cornerX - width);
        locArray[vertice++] = (float)(height - cornerY);
        locArray[vertice++] = 0;
        locArray[vertice++] = (float)(cornerX - width);
        locArray[vertice++] = (float)(cornerY - height);
        locArray[vertice++] = 0;
        locArray[vertice++] = (float)(width - cornerX);
        locArray[vertice++] = (float)(cornerY - height);
        locArray[vertice++] = 0;
        
        if (makeUV)
        {
            vertice = newRes * 8;
            uvArray[vertice++] = (float)(textureScale - u1);
            uvArray[vertice++] = (float)(textureScale - v1);
            uvArray[vertice++] = (float)u1;
            uvArray[vertice++] = (float)(textureScale - v1);
            uvArray[vertice++] = (float)u1;
            uvArray[vertice++] = (float)v1;
            uvArray[vertice++] = (float)(textureScale - u1);
            uvArray[vertice++] = (float)v1;
        }
        
        if (normals)
        {
            iter = 1;
            if (intoBack) iter = -1;
            for (int a = 0, b; a < numVertices; a++)
            {
                normalArray[b = a * 3] = 0;
                normalArray[b + 1] = 0;
                normalArray[b + 2] = (float)iter;
            }
        }
        
        // Only positions are negated; each vertex keeps the UV computed for positive sizes, so the
        // texture is mirrored along with the shape.
        if (flipX) for (locY = 0; locY < numVertices * 3; locY = locY + 3)
        { locArray[(int)locY] = -locArray[(int)locY]; }
        if (flipY) for (locY = 1; locY < numVertices * 3; locY = locY + 3)
        { locArray[(int)locY] = -locArray[(int)locY]; }
        
        /* creating indices */
        hasHorizontalSides = width != cornerX;
        hasVerticalSides = height != cornerY;
        
        // A strip exists only where the straight part of a side has length: the top and bottom
        // strips vanish when cornerX equals width, the left and right ones when cornerY equals
        // height. Resolution 4 with all strips needs 48 fan, 6 centre and 24 strip indices, 78 in
        // all.
        indiceArray = new int[(resolution * 12) + 6 + (hasHorizontalSides ? 12 : 0) + (hasVerticalSides ? 12 : 0)];
        
        c = newRes * 4;
        c2 = newRes;
        c3 = newRes * 2;
        c4 = newRes * 3;
        
        for (int a = 0; a < resolution; a++)
        {
            indiceArray[numIndices++] = c;
            indiceArray[numIndices++] = a;
            indiceArray[numIndices++] = a+1;
        }
        // The mirrored top-left and bottom-right arcs run clockwise around their centres, so these
        // fans put the inner vertex second to keep the counter-clockwise winding of the other two.
        for (int a = 0; a < resolution; a++)
        {
            indiceArray[numIndices++] = c2+a;
            indiceArray[numIndices++] = c+1;
            indiceArray[numIndices++] = c2+a+1;
        }
        for (int a = 0; a < resolution; a++)
        {
            indiceArray[numIndices++] = c+2;
            indiceArray[numIndices++] = c3+a;
            indiceArray[numIndices++] = c3+a+1;
        }
        for (int a = 0; a < resolution; a++)
        {
            indiceArray[numIndices++] = c4+a;
            indiceArray[numIndices++] = c+3;
            indiceArray[numIndices++] = c4+a+1;
        }
        // When cornerX equals width and cornerY equals height all four inner vertices coincide and
        // these two triangles have no area.
        indiceArray[numIndices++] = c;
        indiceArray[numIndices++] = c+1;
        indiceArray[numIndices++] = c+2;
        indiceArray[numIndices++] = c+2;
        indiceArray[numIndices++] = c+3;
        indiceArray[numIndices++] = c;
        if (hasHorizontalSides)
        {
            // c2-1 and c3-1 are the last top-right and top-left arc vertices, at
            // (±(width-cornerX), height), so with c+1 and c this is the top strip; the bottom
            // strip uses c4-1 and c-1 the same way.
            indiceArray[numIndices++] = c2-1;
            indiceArray[numIndices++] = c3-1;
            indiceArray[numIndices++] = c+1;
            indiceArray[numIndices++] = c+1;
            indiceArray[numIndices++] = c;
            indiceArray[numIndices++] = c2-1;
        }
        if (hasVerticalSides)
        {
            // c2 and c3 are the first top-left and bottom-left arc vertices, at (-width,
            // ±(height-cornerY)), giving the left strip; the right strip uses c4 and vertex 0.
            indiceArray[numIndices++] = c2;
            indiceArray[numIndices++] = c3;
            indiceArray[numIndices++] = c+2;
            indiceArray[numIndices++] = c+2;
            indiceArray[numIndices++] = c+1;
            indiceArray[numIndices++] = c2;
        }
        if (hasHorizontalSides)
        {
            indiceArray[numIndices++] = c4-1;
            indiceArray[numIndices++] = c-1;
            indiceArray[numIndices++] = c+3;
            indiceArray[numIndices++] = c+3;
            indiceArray[numIndices++] = c+2;
            indiceArray[numIndices++] = c4-1;
        }
        if (hasVerticalSides)
        {
            indiceArray[numIndices++] = c4;
            indiceArray[numIndices++] = 0;
            indiceArray[numIndices++] = c;
            indiceArray[numIndices++] = c;
            indiceArray[numIndices++] = c+3;
            indiceArray[numIndices++] = c4;
        }
    }
    
    public roundRect(double width, double height, double corner, double textureScale, int resolution, boolean normals)
    { this(width, height, corner, corner, textureScale, resolution, normals); }
    
    public roundRect(double width, double height, double corner, int resolution, boolean normals)
    { this(width, height, corner, corner, 0, resolution, normals); }
}
