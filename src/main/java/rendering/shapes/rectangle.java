/*
 * Builds flat rectangular meshes in the z = 0 plane as shape objects, filling positions, optional
 * normals and UVs, and triangle indices. The main constructor places four corners and two
 * triangles, and the shorter constructors feed it centre and half-extent values with one texture
 * scale for both axes. Static helpers build a subdivided grid, a border frame merged from four
 * rectangles, and a nine-vertex quad whose texture is mirrored into each quarter.
 */
package rendering.shapes;

public class rectangle extends shape{
    
    // rectangle from coordinates
    public rectangle(double x1, double y1, double x2, double y2, double u1, double u2, double v1, double v2, boolean normals)
    { 
        // Each vertex takes its first coordinate from y1 or y2 and its second from x1 or x2, which
        // is why the wrappers pass their horizontal bounds as y1 and y2. For rectangle(2, 1) the
        // vertices are (-2,1), (2,1), (2,-1), (-2,-1): top-left, top-right, bottom-right,
        // bottom-left.
        numVertices = 4;
        locArray = new float[numVertices * 3];
        locArray[0] = (float)y1;
        locArray[1] = (float)x2;
        locArray[2] = 0;
        locArray[3] = (float)y2;
        locArray[4] = (float)x2;
        locArray[5] = 0;
        locArray[6] = (float)y2;
        locArray[7] = (float)x1;
        locArray[8] = 0;
        locArray[9] = (float)y1;
        locArray[10] = (float)x1;
        locArray[11] = 0;
        
        if (normals)
        {
            useNormal = true;
            normalArray = new float[numVertices * 3];
            float dir = 1;
            // Reversing exactly one coordinate range mirrors the quad and turns its triangles
            // clockwise seen from +Z, so the normal flips to -Z; a negative width passed to the
            // wrappers is one such case.
            if (x1 < x2 ^ y1 < y2) dir = -1;
            for (int a = 0, b; a < numVertices; a++)
            {
                normalArray[b = a * 3] = 0;
                normalArray[b + 1] = 0;
                normalArray[b + 2] = dir;
            }
        }
        
        // The wrappers pass 0 for u1 and u2 and textureScale for v1 and v2, so a textureScale of 0
        // leaves the rectangle untextured; otherwise the corners get (0,t), (t,t), (t,0), (0,0),
        // with u growing along X and v along Y.
        if (u2 != 0 || v2 != 0)
        {
            useUV = true;
            uvArray = new float[numVertices * 2];
            uvArray[0] = (float)u2;
            uvArray[1] = (float)v1;
            uvArray[2] = (float)v2;
            uvArray[3] = (float)v1;
            uvArray[4] = (float)v2;
            uvArray[5] = (float)u1;
            uvArray[6] = (float)u2;
            uvArray[7] = (float)u1;
        }
        
        indiceArray = new int[6];
        // Both triangles share the bottom-right to top-left diagonal and wind counter-clockwise
        // seen from +Z for the corner order above, matching a +Z normal.
        indiceArray[numIndices++] = 2;
        indiceArray[numIndices++] = 0;
        indiceArray[numIndices++] = 3;
        indiceArray[numIndices++] = 0;
        indiceArray[numIndices++] = 2;
        indiceArray[numIndices++] = 1;
    }
    
    /**
     * The result spans x-width..x+width and y-height..y+height, so width and height are
     * half-extents.
     */
    public rectangle(double x, double y, double width, double height, double textureScale, boolean normals)
    
    { this(y - height, x - width, y + height, x + width, 0, 0, textureScale, textureScale, normals); }
    public rectangle(double width, double height, double textureScale, boolean normals)
    
    { this(-height, -width, height, width, 0, 0, textureScale, textureScale, normals); }
    public rectangle(double width, double height, double textureScale)
    
    { this(-height, -width, height, width, 0, 0, textureScale, textureScale, false); }
    public rectangle(double width, double height)
    
    { this(-height, -width, height, width, 0, 0, 0, 0, false); }
    
    /**
     * Vertices are laid out row by row from y = -height, so row a, column b has index a*xVertices
     * + b; xSegments 2 and ySegments 1 with width = height = 1 give six vertices with x in
     * {-1,0,1} and y in {-1,1}.
     */
    public static shape newRectMesh(int xSegments, int ySegments, double width, double height, double textureScale, boolean normals)
    {
        int xVertices = xSegments + 1, vertice = 0, c, c2;
        double y, v, width2 = width + width, height2 = height + height;
        shape mesh = new shape();
        
        mesh.numVertices = xVertices * (ySegments + 1);
        mesh.locArray = new float[mesh.numVertices * 3];
        for (int a = 0; a <= ySegments; a++)
        {
            y = height2 * a / ySegments - height;
            for (int b = 0; b <= xSegments; b++)
            {
                mesh.locArray[vertice++] = (float)(width2 * b / xSegments - width);
                mesh.locArray[vertice++] = (float)y;
                mesh.locArray[vertice++] = 0f;
            }
        }
        
        if (normals)
        {
            mesh.useNormal = true;
            mesh.normalArray = new float[mesh.numVertices * 3];
            vertice = 0;
            for (int a = 0; a <= ySegments; a++)
                for (int b = 0; b <= xSegments; b++)
                {
                    mesh.normalArray[vertice++] = 0;
                    mesh.normalArray[vertice++] = 0;
                    mesh.normalArray[vertice++] = 1;
                }
        }
        
        // UVs rise linearly from 0 at the bottom-left vertex to textureScale at the top-right one.
        if (textureScale != 0)
        {
            mesh.useUV = true;
            mesh.uvArray = new float[mesh.numVertices * 2];
            vertice = 0;
            for (int a = 0; a <= ySegments; a++)
            {
                v = textureScale * a / ySegments;
                for (int b = 0; b <= xSegments; b++)
                {
                    mesh.uvArray[vertice++] = (float)(textureScale * b / xSegments);
                    mesh.uvArray[vertice++] = (float)v;
                }
            }
        }
        
        mesh.indiceArray = new int[xSegments * ySegments * 2 * 3];
        vertice = 0;
        // vertice tracks the lower-left vertex of the current cell and c2 the vertex directly
        // above it, one row ahead.
        c2 = xVertices;
        for (int a = 0; a < ySegments; a++)
        {
            for (int b = 0; b < xSegments; b++)
            {
                // Each cell emits (lower-right, upper-left, lower-left) and (upper-left,
                // lower-right, upper-right), both counter-clockwise from +Z; with xSegments 2 the
                // first row gives (1,3,0), (3,1,4), (2,4,1), (4,2,5).
                c = vertice + 1;
                mesh.indiceArray[mesh.numIndices++] = c;
                mesh.indiceArray[mesh.numIndices++] = c2;
                mesh.indiceArray[mesh.numIndices++] = vertice;
                mesh.indiceArray[mesh.numIndices++] = c2;
                mesh.indiceArray[mesh.numIndices++] = c;
                mesh.indiceArray[mesh.numIndices++] = ++c2;
                vertice = c;
            }
            // After a row's last cell both cursors sit on the last column, so one extra step moves
            // them to the start of the next row: in the example vertice goes from 2 to 3 and c2
            // from 5 to 6.
            c2++;
            vertice++;
        }
        
        return mesh;
    }
    
    public static shape newRectFrame(double x, double y, double x2, double y2, boolean normals)
    {
        // x and y act as outer half-extents and x2, y2 as inner ones; the thicknesses are halved
        // and the offsets are strip centres, so x=3, y=2, x2=2, y2=1 gives strips 0.5 thick
        // centred at 2.5 and 1.5.
        double sideWidth = (x-x2)*.5;
        double barHeight = (y-y2)*.5;
        double sideOffset = (x+x2)*.5;
        double barOffset = (y+y2)*.5;
        
        // The top and bottom bars span the full outer width and so cover the corners, while the
        // side pieces are only y2 tall and fill the gap between the bars; texture scale 0 means
        // the frame carries no UVs.
        shape frame = new rectangle(x, barHeight, 0, normals);
        frame.offset(0, -barOffset, 0);
        shape mesh = new rectangle(x, barHeight, 0, normals);
        mesh.offset(0, barOffset, 0);
        frame.merge(mesh, true);
        mesh = new rectangle(sideWidth, y2, 0, normals);
        mesh.offset(-sideOffset, 0, 0);
        frame.merge(mesh, true);
        mesh = new rectangle(sideWidth, y2, 0, normals);
        mesh.offset(sideOffset, 0, 0);
        frame.merge(mesh, true);
        
        return frame;
    }
    
    public static shape newRectMirrorTexture(double maxx, double maxy, boolean normals)
    {
        shape mesh = new shape();
        float dir;
        
        // Vertices 0 to 3 are the corners clockwise from top-left, 4 to 7 the top, right, bottom
        // and left edge midpoints, and 8 the centre.
        mesh.numVertices = 9;
        mesh.locArray = new float[mesh.numVertices * 3];
        mesh.locArray[0] = -(float)maxx;
        mesh.locArray[1] = (float)maxy;
        mesh.locArray[2] = 0;
        mesh.locArray[3] = (float)maxx;
        mesh.locArray[4] = (float)maxy;
        mesh.locArray[5] = 0;
        mesh.locArray[6] = (float)maxx;
        mesh.locArray[7] = -(float)maxy;
        mesh.locArray[8] = 0;
        mesh.locArray[9] = -(float)maxx;
        mesh.locArray[10] = -(float)maxy;
        mesh.locArray[11] = 0;
        mesh.locArray[12] = 0;
        mesh.locArray[13] = (float)maxy;
        mesh.locArray[14] = 0;
        mesh.locArray[15] = (float)maxx;
        mesh.locArray[16] = 0;
        mesh.locArray[17] = 0;
        mesh.locArray[18] = 0;
        mesh.locArray[19] = -(float)maxy;
        mesh.locArray[20] = 0;
        mesh.locArray[21] = -(float)maxx;
        mesh.locArray[22] = 0;
        mesh.locArray[23] = 0;
        mesh.locArray[24] = 0;
        mesh.locArray[25] = 0;
        mesh.locArray[26] = 0;
        
        if (normals)
        {
            mesh.useNormal = true;
            mesh.normalArray = new float[mesh.numVertices * 3];
            dir = 1;
            if (maxx < 0 ^ maxy < 0) dir = -1;
            for (int a = 0, b; a < mesh.numVertices; a++)
            {
                mesh.normalArray[b = a * 3] = 0;
                mesh.normalArray[b + 1] = 0;
                mesh.normalArray[b + 2] = dir;
            }
        }
        
        // Corners get (0,0), the centre (1,1), top and bottom midpoints (1,0), left and right
        // midpoints (0,1), so each quarter holds the whole 0..1 texture, mirrored against its
        // neighbours.
        mesh.useUV = true;
        mesh.uvArray = new float[mesh.numVertices * 2];
        mesh.uvArray[0] = 0;
        mesh.uvArray[1] = 0;
        mesh.uvArray[2] = 0;
        mesh.uvArray[3] = 0;
        mesh.uvArray[4] = 0;
        mesh.uvArray[5] = 0;
        mesh.uvArray[6] = 0;
        mesh.uvArray[7] = 0;
        mesh.uvArray[8] = 1;
        mesh.uvArray[9] = 0;
        mesh.uvArray[10] = 0;
        mesh.uvArray[11] = 1;
        mesh.uvArray[12] = 1;
        mesh.uvArray[13] = 0;
        mesh.uvArray[14] = 0;
        mesh.uvArray[15] = 1;
        mesh.uvArray[16] = 1;
        mesh.uvArray[17] = 1;
        
        // Two triangles per quarter fan from the centre through a corner and its adjacent
        // midpoints, counter-clockwise from +Z when both extents are positive.
        mesh.indiceArray = new int[24];
        mesh.indiceArray[mesh.numIndices++] = 8;
        mesh.indiceArray[mesh.numIndices++] = 0;
        mesh.indiceArray[mesh.numIndices++] = 7;
        mesh.indiceArray[mesh.numIndices++] = 8;
        mesh.indiceArray[mesh.numIndices++] = 4;
        mesh.indiceArray[mesh.numIndices++] = 0;
        mesh.indiceArray[mesh.numIndices++] = 8;
        mesh.indiceArray[mesh.numIndices++] = 1;
        mesh.indiceArray[mesh.numIndices++] = 4;
        mesh.indiceArray[mesh.numIndices++] = 8;
        mesh.indiceArray[mesh.numIndices++] = 5;
        mesh.indiceArray[mesh.numIndices++] = 1;
        mesh.indiceArray[mesh.numIndices++] = 8;
        mesh.indiceArray[mesh.numIndices++] = 6;
        mesh.indiceArray[mesh.numIndices++] = 2;
        mesh.indiceArray[mesh.numIndices++] = 8;
        mesh.indiceArray[mesh.numIndices++] = 2;
        mesh.indiceArray[mesh.numIndices++] = 5;
        mesh.indiceArray[mesh.numIndices++] = 8;
        mesh.indiceArray[mesh.numIndices++] = 7;
        mesh.indiceArray[mesh.numIndices++] = 3;
        mesh.indiceArray[mesh.numIndices++] = 8;
        mesh.indiceArray[mesh.numIndices++] = 3;
        mesh.indiceArray[mesh.numIndices++] = 6;
        
        return mesh;
    }
}
