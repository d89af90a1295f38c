package rendering.math;

public class coord3D {
    /*
        3D Coordinate System Utility:
            - 2 and 3 dimensional coordinate vectors
            - points on a sphere and cube-map offset
            - lateral offset by phase (rotation around y-axis)
            - check triangle winding of 3 points in 3D space
            - convert 3D spherical coordinates to a cube map

        cube faces 0-5 = right,left,top,bottom,front,back:
            0 = right
            1 = left
            2 = top
            3 = bottom
            4 = front
            5 = back

        coordinate system (right handed system)
            - x axis towards monitor and off-screen
            - y axis towards top of screen
            - z axis towards right of screen
     */

    public static final double k2PI              	 =        6.28318530717958647692;
    public static final double kPI               	 =        3.14159265358979323846;
    public static final double kHalfPI               =        1.57079632679489661923;
    /**
     * This is used as the phase in sphericalToCubeMap and sets which source column each face
     * starts from.
     */
    public static final double kPrimeMeridian            =        -0.78539816339744830962;  //-PI/4
    public static final double kMathDegreesToRadian 	 =         0.01745329251994329577;
    public static final double kMathRadianToDegrees 	 =         57.29577951308232085599;

    /*** basic functions ***/

    /***************************************************************************************************
     * Functions: latitude_to_spherical_uv / longitude_to_spherical_uv / spherical_uv_to_latitude / spherical_uv_to_longitude
     * @brief convert longitude or latitude to a u or v coordinate in range 0-1 (with no seams) and back
     * @param a longitude in range -pi to pi, latitude in range -pi/2 to pi/2, or u/v in range 0-1
     * @return u/v coordinate in range 0-1, or longitude/latitude in radians
     **************************************************************************************************/
    public static double latitude_to_spherical_uv(double a) {
        // -PI/2 maps to 0 and PI/2 maps to 1. Longitude maps -PI to 0 and PI to 1.
        return (a + kHalfPI) / kPI;
    }
    public static double longitude_to_spherical_uv(double a) {
        return (a + kPI) / k2PI;
    }
    public static double spherical_uv_to_latitude(double a) {
        return a * kPI - kHalfPI;
    }
    public static double spherical_uv_to_longitude(double a) {
        return a * k2PI - kPI;
    }

    /***************************************************************************************************
     * Function: long_lat_to_xyz
     * @brief convert (longitude,latitude) in radian to a 3D position on a sphere
     * @param longitude in range (-pi to pi)
     * @param latitude in range (-pi/2 to pi/2)
     * @param v is the output vector
     * @param phase fixes longitude in range (-pi to pi)
     **************************************************************************************************/
    public static void long_lat_to_xyz(double longitude,double latitude,vector3 v,double phase) {
        // fix for wrapping x-axis
        if (phase < 0) {
            longitude += phase;
            // Only one wrap is applied, so the result lands in -PI..PI only while longitude+phase
            // stays within one turn of that range.
            if (longitude < -kPI) {
                longitude += k2PI;
            }
        }
        else if (phase > 0) {
            longitude += phase;
            if (longitude > kPI) {
                longitude -= k2PI;
            }
        }

        // The negated longitude puts positive longitudes on -z: longitude PI/2 at latitude 0 gives
        // (0,0,-1).
        v.x = Math.cos(latitude) * Math.cos(-longitude);
        v.y = Math.sin(latitude);
        v.z = Math.cos(latitude) * Math.sin(-longitude);
    }

    /***************************************************************************************************
     * Function: xyz_to_long_lat
     * @brief convert 3D xyz coordinates to longitude and latitude
     * @param x coordinate
     * @param y coordinate
     * @param z coordinate
     * @param v is the output vector, receives (longitude,latitude) in radians
     * @param phase longitude offset, result is kept in range (-pi to pi)
     **************************************************************************************************/
    public static void xyz_to_long_lat(double x,double y,double z,vector2 v,double phase)  {
        double length = Math.sqrt(x*x + y*y + z*z);
        // Longitude is negated to match long_lat_to_xyz. The point (0,0,-1) gives PI/2. The phase
        // is subtracted here where it was added there, so the two calls with the same phase undo
        // each other.
        v.x = -Math.atan2(z,x);
        // At the origin the length is 0, and latitude comes out NaN.
        v.y = Math.asin(y / length);

        // fix for wrapping x-axis
        if (phase < 0) {
            v.x -= phase;
            if (v.x > kPI) v.x -= k2PI;
        }
        else if (phase > 0) {
            v.x -= phase;
            if (v.x < -kPI) v.x += k2PI;
        }
    }

    /***************************************************************************************************
     * Function: cube_uv_to_xyz
     * @brief convert (u,v) coordinates to a 3D position on a cube-map
     * @param index face index
     * @param u in range 0-1
     * @param v in range 0-1
     * @param a is the output vector, x,y,z coordinate range from -1 to 1
     **************************************************************************************************/
    public static void cube_uv_to_xyz(int index,double u,double v,vector3 a) {
        u = u * 2 - 1;
        v = v * 2 - 1;
        // An index outside 0-5 leaves a unchanged. The point lies on the cube, not the unit
        // sphere.
        switch (index)
        {
            case 0:
                a.x = 1;
                a.y = v;
                a.z = -u;
                break;
            case 1:
                a.x = -1;
                a.y = v;
                a.z = u;
                break;
            case 2:
                a.x = u;
                a.y = 1;
                a.z = -v;
                break;
            case 3:
                a.x = u;
                a.y = -1;
                a.z = v;
                break;
            case 4:
                a.x = u;
                a.y = v;
                a.z = 1;
                break;
            case 5:
                a.x = -u;
                a.y = v;
                a.z = -1;
                break;
        }
    }

    // result: x,y = (u,v) on the face, z = face index (left unchanged if no face matches)
    public static void xyz_to_cube_uv(double x,double y,double z,vector3 a) {

        double absX = x < 0 ? -x : x;
        double absY = y < 0 ? -y : y;
        double absZ = z < 0 ? -z : z;

        boolean isXPositive = x >= 0;
        boolean isYPositive = y >= 0;
        boolean isZPositive = z >= 0;

        double uc, vc, ma;

        // Checks run +x, -x, +y, -y, +z, -z, so on a tie the earlier face wins: (1,1,0) maps to
        // face 0. The zero vector also maps to face 0, with NaN u and v, because of 0/0.
        if (isXPositive && absX >= absY && absX >= absZ) {
            ma = absX;
            a.z = 0;
            uc = -z;
            vc = y;
        } else if (!isXPositive && absX >= absY && absX >= absZ) {
            a.z = 1;
            uc = z;
            vc = y;
            ma = absX;
        } else if (isYPositive && absY >= absX && absY >= absZ) {
            a.z = 2;
            uc = x;
            vc = -z;
            ma = absY;
        } else if (!isYPositive && absY >= absX && absY >= absZ) {
            vc = z;
            a.z = 3;
            uc = x;
            ma = absY;
        } else if (isZPositive && absZ >= absX && absZ >= absY) {
            a.z = 4;
            uc = x;
            vc = y;
            ma = absZ;
        } else if (!isZPositive && absZ >= absX && absZ >= absY) {
            a.z = 5;
            uc = -x;
            vc = y;
            ma = absZ;
        } else {
            // Only NaN input reaches this branch, since every finite vector has a largest
            // component. u and v then come out as 0.5.
            uc = vc = 0;
            ma = 1;
        }

        a.x = 0.5 * (uc / ma + 1.0);
        a.y = 0.5 * (vc / ma + 1.0);
    }

    /**************************************************************************************************
     * Function: normalize_xyz
     * @brief normalize xyz coordinates in place
     * @param v
     **************************************************************************************************/
    public static void normalize_xyz(vector3 v) {
        double len = Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        // A zero-length vector is left as is.
        if (len != 0) {
            len = 1 / len;
            v.x *= len;
            v.y *= len;
            v.z *= len;
        }
    }

    /**************************************************************************************************
     * Function: isClockwise
     * @brief is triangle wound clockwise?
     * @brief triangles can flip around when being spherically projected - check if they're still clockwise!
     * @param a - first point of triangle
     * @param b - second point of triangle
     * @param c - third point of triangle
     * @return true if triangle is wound clockwise
     **************************************************************************************************/
    public static boolean isClockwise(vector3 a, vector3 b, vector3 c) {
        int i;
        double x = 0.3333333333333333 * (a.x + b.x + c.x);
        double y = 0.3333333333333333 * (a.y + b.y + c.y);
        double z = 0.3333333333333333 * (a.z + b.z + c.z);
        double absX = x < 0 ? -x : x;
        double absY = y < 0 ? -y : y;
        double absZ = z < 0 ? -z : z;

        // The centroid's largest component picks the projection plane. Ties prefer x, then y.
        if (absX >= absY) {
            i = absX >= absZ ? 0 : 2;
        } else {
            i = absY >= absZ ? 1 : 2;
        }

        boolean isPositive;
        double ax, ay, bx, by, cx, cy;

        switch (i) {
            case 0:
                isPositive = x < 0;
                ax = a.y; ay = a.z;
                bx = b.y; by = b.z;
                cx = c.y; cy = c.z;
                break;
            case 1:
                isPositive = y >= 0;
                ax = a.x; ay = a.z;
                bx = b.x; by = b.z;
                cx = c.x; cy = c.z;
                break;
            default:
                isPositive = z < 0;
                ax = a.x; ay = a.y;
                bx = b.x; by = b.y;
                cx = c.x; cy = c.y;
                break;
        }

        // The projected sum is read with its sign flipped depending on which side of the dominant
        // axis the centroid lies. For x and z the flip happens on the negative side, for y on the
        // positive side. The same 3D winding then gives the same answer on every face.
        return isPositive ? (
                (bx - ax) * (by + ay) + (cx - bx) * (by + cy) + (ax - cx) * (ay + cy)) < 0 :
                (bx - ax) * (by + ay) + (cx - bx) * (by + cy) + (ax - cx) * (ay + cy) >= 0;
    }

    /**************************************************************************************************
     * Function: isClockwise
     * @brief is triangle wound clockwise?
     * @param x1 first point of triangle
     * @param y1 first point of triangle
     * @param x2 second point of triangle
     * @param y2 second point of triangle
     * @param x3 third point of triangle
     * @param y3 third point of triangle
     * @return true if triangle is wound clockwise
     **************************************************************************************************/
    public static boolean isClockwise(double x1, double y1, double x2, double y2, double x3, double y3) {
        // The sum equals minus twice the signed area in an x-right, y-up frame. (0,0),(0,1),(1,0)
        // gives 1, so it is clockwise. Collinear or repeated points give 0 and count as clockwise.
        return (x2 - x1) * (y2 + y1) + (x3 - x2) * (y2 + y3) + (x1 - x3) * (y1 + y3) >= 0;
    }

    /**************************************************************************************************
     * Function: sphericalToCubeMap
     * @brief 3D convert spherical to cube map by face index and resample (average of samples x samples sub-samples if samples > 1)
     * @param index - cube face 0-5 = right,left,top,bottom,front,back
     * @param samples - sub-samples per axis
     * @param dst_p - pointer to destination 24bit buffer
     * @param dst_w - width of destination buffer
     * @param dst_h - height of destination buffer
     * @param dst_bp - byte per pixel of destination buffer
     * @param dst_bpr - byte per row of destination buffer
     * @param src_p - pointer to source equirectangular 24bit buffer
     * @param src_w - width of source buffer
     * @param src_h - height of source buffer
     * @param src_bp - byte per pixel of source buffer
     * @param src_bpr - byte per row of source buffer
     **************************************************************************************************/
    public static void sphericalToCubeMap(int index, int samples, byte[]dst_p, int dst_w, int dst_h, int dst_bp, int dst_bpr,byte[] src_p, int src_w, int src_h, int src_bp, int src_bpr)
    {
        double
                dw_samples,
                inv_samples;

        // Nothing is written unless both buffers have at least 3 bytes per pixel. dst_w and dst_h
        // need to be at least 2, because u and v are divided by width-1 and height-1.
        if (src_bp >= 3 && dst_bp >= 3)
        {
            int
                    dst_offset,
                    dst_subOffset,
                    dst_x,
                    dst_y,
                    src_width = src_w-1,		// max index, so the value can not overflow
                    src_height = src_h-1,		// max index, so the value can not overflow
                    src_offset,
                    dst_width = dst_w-1,		// max index, so the value can not overflow
                    dst_height = dst_h-1,
                    ss,
                    sx,
                    sy;

            vector3 v = new vector3();
            vector2 t = new vector2();

            // average from source to destination
            if (samples > 1)
            {
                // pre-compute
                dw_samples = samples * samples;
                // The sum of samples*samples values, each 0-255, is multiplied by this and
                // truncated. The result stays within 0-255, so the byte cast keeps the right bit
                // pattern.
                inv_samples = 1 / dw_samples;

                // allocate helper lookup arrays
                double[] sxArray = new double[samples];
                // For the last column the sub-sample offsets pass 1. With samples 2 and dst_w 5
                // they are 4/4 = 1 and 4.5/4 = 1.125. Such points lie past the face edge but still
                // project to a direction on the sphere.
                double[] dxArray = new double[samples];
                double[] dyArray = new double[samples];
                double r,g,b;
                vector3 accumulate = new vector3();

                // pre-compute x sub-sample offset
                for (sx=0;sx<samples;sx++)
                    sxArray[sx] = (double)sx / samples;

                // start at the last destination row
                dst_offset = dst_height * dst_bpr;
                // The destination is filled bottom-up: dst_y = 0 writes the last row, so v = 0
                // lands at the bottom of the face. The source is flipped too, through 1 - latitude
                // uv, so the north pole reads source row 0.
                for (dst_y=0;dst_y<dst_h;dst_y++)
                {
                    // pre-compute y sub-sample offset
                    for (sy=0;sy<samples;sy++)
                        dyArray[sy] = (sxArray[sy] +  dst_y) / dst_height;

                    dst_subOffset = dst_offset;
                    dst_offset -= dst_bpr;

                    // pre-compute x offset
                    for (dst_x=0;dst_x<dst_w;dst_x++)
                    {
                        // pre-compute x sub-sample offset
                        for (sx=0;sx<samples;sx++)
                            dxArray[sx] = (sxArray[sx] +  dst_x) / dst_width;

                        // initialize accumulate buffer
                        accumulate.x = 0;
                        accumulate.y = 0;
                        accumulate.z = 0;

                        // x,y sample offset
                        for (sy=0;sy<samples;sy++)
                            for (sx=0;sx<samples;sx++)
                            {
                                cube_uv_to_xyz(index,dxArray[sx],dyArray[sy],v);
                                // The phase of -PI/4 adds PI/4 to every longitude before sampling.
                                // The centre of face 0, direction (1,0,0), gets longitude PI/4 and
                                // u = (PI/4 + PI) / 2PI = 0.625, so it reads the source column at
                                // 62.5% of the width.
                                xyz_to_long_lat(v.x,v.y,v.z,t,kPrimeMeridian);

                                // transform longitude from (-PI to PI) range to u range (0 to src_width)
                                // transform latitude from (-PI/2 to PI/2) range to v range (0 to src_height)
                                // compute source address
                                src_offset = (int)((1.0-latitude_to_spherical_uv(t.y)) * src_height + 0.5) * src_bpr +	(int)(longitude_to_spherical_uv(t.x) * src_width  + 0.5) * src_bp;

                                // The source index above rounds to the nearest pixel by adding 0.5
                                // and truncating. Scaling by the max index (width-1) keeps u = 1
                                // on the last column. Longitude stays in (-PI, PI] and latitude in
                                // [-PI/2, PI/2], so both indices stay within the source.
                                ss = src_offset + 1;

                                // read components from source sample
                                r = src_p[src_offset  ] & 0xFF;
                                // The mask undoes Java's signed byte, so 0xFF reads as 255 rather
                                // than -1.
                                g = src_p[ss] & 0xFF;
                                b = src_p[ss + 1] & 0xFF;

                                // accumulate components from source sample
                                accumulate.x += r;
                                accumulate.y += g;
                                accumulate.z += b;
                            }

                        // divide by number of samples
                        // write to destination address (skip alpha)
                        dst_p[dst_subOffset++] = (byte)(accumulate.x * inv_samples);
                        dst_p[dst_subOffset++] = (byte)(accumulate.y * inv_samples);
                        dst_p[dst_subOffset++] = (byte)(accumulate.z * inv_samples);

                        // skip the remaining bytes of the destination pixel
                        dst_subOffset += dst_bp - 3;
                    }
                }
            }
            else
            {
                // grab source to destination - no filtering

                // start at the last destination row
                dst_offset = dst_height * dst_bpr;
                // Only the first three bytes of each pixel are written, in source order. Any
                // further destination bytes keep their old values.
                for (dst_y=0;dst_y<dst_h;dst_y++)
                {
                    dst_subOffset = dst_offset;
                    dst_offset -= dst_bpr;

                    // pre-compute x offset
                    for (dst_x=0;dst_x<dst_w;dst_x++)
                    {
                        cube_uv_to_xyz(index,(double)dst_x / dst_width,(double)dst_y / dst_height,v);
                        xyz_to_long_lat(v.x,v.y,v.z,t,kPrimeMeridian);

                        // transform longitude from (-PI to PI) range to u range (0 to src_width)
                        // transform latitude from (-PI/2 to PI/2) range to v range (0 to src_height)
                        src_offset  = (int)((1.0-latitude_to_spherical_uv(t.y))  * src_height  + 0.5) * src_bpr +
                                (int)(longitude_to_spherical_uv(t.x) * src_width   + 0.5) * src_bp;

                        // copy components (skip alpha)
                        dst_p[dst_subOffset++] = src_p[src_offset++];
                        dst_p[dst_subOffset++] = src_p[src_offset++];
                        dst_p[dst_subOffset++] = src_p[src_offset++];

                        // skip the remaining bytes of the destination pixel
                        dst_subOffset += dst_bp - 3;
                    }
                }
            }
        }
    }
}
