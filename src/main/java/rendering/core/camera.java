package rendering.core;

import rendering.math.matrix3x3;
import rendering.math.matrix4x4;
import rendering.math.vector2;
import rendering.math.vector3;

// The camera class defines the position, orientation, and
// projection settings of a viewer to a scene.

public class camera
{
  // Public members

  // Viewport as x, y, width, height
  public double[] envViewport = new double [4];

  // These members are for applying transformations to models
  public matrix4x4 envModelviewMatrix;
  public matrix4x4 envProjectionMatrix;
  public matrix4x4 envMVPMatrix;
  public matrix4x4 envUnprojectMatrix;
  public matrix3x3 envNormalMatrix;

  private double envNearPlane;
  private double envFarPlane;

  // Cached depth returned by the last projectPoint call
  private double projectedDepth;

  // Cached results of the last boundsAreVisible call: projected
  // position, projected size, and whether it is visible on screen.
  public double twoD_Z;
  public double twoD_Y;
  public double twoD_X;
  public double twoD_Radius;
  public boolean twoD_Visible;

  // Private members

  // When push is used the modelview matrix is deep copied to the next stack entry.
  private static final int kStackSize  = 16;
  private matrix4x4 [] stackModelview = new matrix4x4 [kStackSize];
  private matrix4x4 [] userStackMatrix = new matrix4x4 [kStackSize];
  private boolean [] userStackActive = new boolean [kStackSize];
  private int stackCount;
  private int userStackCount;

  // Scratch vectors for the unprojected near and far points
  private vector3 locNear = new vector3 ();
  private vector3 locFar = new vector3 ();

  // Pre-allocated temporary vector used by boundsAreVisible
  private vector3 projectLoc = new vector3 ();

  // A user-supplied transformation matrix applied on top of the
  // modelview matrix, together with its cached inverse.
  private matrix4x4 userMatrix;
  private matrix4x4 userInverseMatrix;
  private boolean userInverseCreated, userMatrixActive;


  // CONSTRUCTORS
  public camera ()
  {
    // Allocate the matrix stacks
    int i;

    for (i = 0; i < kStackSize; i ++)
    {
      stackModelview [i] = new matrix4x4 ();
    }

    stackCount = 0;

    for (i = 0; i < kStackSize; i ++)
    {
      userStackMatrix [i] = new matrix4x4 ();
      userStackActive [i] = false;
    }

    userStackCount = 0;

    envModelviewMatrix = stackModelview [stackCount];
    envProjectionMatrix = new matrix4x4 ();
    envMVPMatrix = new matrix4x4 ();
    envUnprojectMatrix = new matrix4x4 ();
    envNormalMatrix = new matrix3x3 ();
    envNearPlane = 0;
    envFarPlane = 0;
    projectedDepth = 0;
    twoD_Z = 0;
    twoD_Y = 0;
    twoD_X = 0;
    twoD_Radius = 0;
    twoD_Visible = false;

    userMatrix = userStackMatrix [userStackCount];
    userInverseMatrix = new matrix4x4 ();
    userInverseCreated = true;
    userMatrixActive = false;
  }

  // PUBLIC METHODS

  // Deep-copy other onto this camera.
  public void copyCamera (camera other)
  {
    // Most members copied by value
    envViewport [0] = other.envViewport [0];
    envViewport [1] = other.envViewport [1];
    envViewport [2] = other.envViewport [2];
    envViewport [3] = other.envViewport [3];

    // Reset the matrix stacks to their bottom entries
    stackCount = 0;
    envModelviewMatrix = stackModelview [stackCount];

    userStackCount = 0;
    userMatrix = userStackMatrix [stackCount];

    // Clone the transformation matrices
    envModelviewMatrix.copyMatrix (other.envModelviewMatrix);
    envProjectionMatrix.copyMatrix (other.envProjectionMatrix);
    envMVPMatrix.copyMatrix (other.envMVPMatrix);
    envUnprojectMatrix.copyMatrix (other.envUnprojectMatrix);
    envNormalMatrix.copyMatrix (other.envNormalMatrix);

    userMatrixActive = other.userMatrixActive;
    userInverseCreated = other.userInverseCreated;
    // The inverse is copied only when it is both active and created. Otherwise the inverse here is
    // left as it was.
    if (userMatrixActive)
    {
      userMatrix.copyMatrix (other.userMatrix);
      if (userInverseCreated)
      {
        userInverseMatrix.copyMatrix (other.userInverseMatrix);
      }
    }

    // Copy over cached 2D projection results
    twoD_X = other.twoD_X;
    twoD_Y = other.twoD_Y;
    twoD_Z = other.twoD_Z;
    twoD_Radius = other.twoD_Radius;
    twoD_Visible = other.twoD_Visible;
  
    // Copy over clipping planes and projection info
    envNearPlane = other.envNearPlane;
    envFarPlane = other.envFarPlane;
    projectedDepth = other.projectedDepth;
  }

  // Set glViewport style options
  public void setViewPort (double x, double y, double w, double h)
  {
    envViewport [0] = x;
    envViewport [1] = y;
    envViewport [2] = w;
    envViewport [3] = h;
  }

  // Create the cached MVP matrix from the projection and modelview matrices.
  public matrix4x4 createMVPMatrix ()
  {
    envMVPMatrix.multiplyMatrix (envProjectionMatrix, envModelviewMatrix);
    return (envMVPMatrix);
  }
  
  /// This method updates the cached normal matrix from the modelview matrix,
  /// optionally negating it. Call it after changing the modelview matrix
  /// so that transformNormal uses the current view.
  public matrix3x3 createNormalMatrix (boolean inverseNormal)
  {
    envModelviewMatrix.createNormalMatrix (envNormalMatrix);
    if (inverseNormal)
    {
      // Negating the normal matrix flips every transformed normal.
      envNormalMatrix.scaleMatrix (-1.0, -1.0, -1.0);
    }

    return (envNormalMatrix);
  }

  // Transform a normal by the cached normal matrix
  // and, optionally, normalize the result (make it length 1)
  public void transformNormal (vector3 vOut, vector3 vIn, boolean normalizeLength)
  {
    envNormalMatrix.multiplyVector3 (vOut, vIn);
    if (normalizeLength)
    {
      vOut.normalize ();
    }
  }
  
  public void transformNormal (vector3 vOut, double x, double y, double z, boolean normalizeLength)
  {
    // This allocates a new vector on every call.
    vector3 vIn = new vector3 (x, y, z);

    envNormalMatrix.multiplyVector3 (vOut, vIn);
    if (normalizeLength)
    {
      vOut.normalize ();
    }
  }

  // MODELVIEW MATRIX SETUP AND CONTROL
  public void push ()
  {
    // Entry 0 is the base, so at most kStackSize - 1 = 15 pushes can be outstanding. Another push
    // throws ArrayIndexOutOfBoundsException.
    stackModelview [++ stackCount].copyMatrix (envModelviewMatrix);
    // References to envModelviewMatrix taken before this push still point at the previous entry.
    envModelviewMatrix = stackModelview [stackCount];
  }

  public void pop ()
  {
    // No copy is made; the entry below still holds its value from push time. Popping below entry 0
    // throws.
    envModelviewMatrix = stackModelview [--stackCount];
  }

  public void pushUserMatrix ()
  {
    userStackMatrix [++ userStackCount].copyMatrix (userMatrix);
    userStackActive [userStackCount] = userMatrixActive;
    userMatrix = userStackMatrix [userStackCount];
  }

  public void popUserMatrix ()
  {
    // The active flag was stored at this index by the matching push, so it must be read before the
    // index drops. The inverse is marked stale because it is not saved on the stack.
    userMatrixActive = userStackActive [userStackCount];
    userMatrix = userStackMatrix [-- userStackCount];
    // The inverse is marked stale because it is not saved on the stack.
    userInverseCreated = false;
  }

  public void reset (boolean bModelviewMode)
  {
    if (bModelviewMode)
    {
      envModelviewMatrix.loadIdentity ();
      // Only the flag is cleared; the userMatrix contents are left as they were.
      userMatrixActive = false;
      userInverseCreated = false;
    }
    else
    {
      envProjectionMatrix.loadIdentity ();
    }
  }

  public void matrixFrustum (double xL, double xR, double yB, double yT, double xNear, double xFar)
  {
    envNearPlane = xNear;
    envFarPlane = xFar;
    envProjectionMatrix.createFrustumMatrix (xL, xR, yB, yT, xNear, xFar);
  }

  public void matrixOrtho (double xLeft, double xRight, double yBottom, double yTop, double xNear, double xFar)
  {
    envNearPlane = xNear;
    envFarPlane = xFar;
    envProjectionMatrix.createOrthoMatrix (xLeft, xRight, yBottom, yTop, xNear, xFar);
  }
  
  public double matrixGetFarPlane ()
  {
    return (envFarPlane);
  }

  // Incrementally modify the far plane setting of the
  // current projection matrix.
  public void matrixSetFarPlane (double xFar)
  {
    envFarPlane = xFar;
    // These are the glFrustum depth terms. With near 1 and far 3, element 10 becomes -2 and
    // element 14 becomes -3. If far equals near, both divide by zero.
    envProjectionMatrix.matrix [10] = -(envFarPlane + envNearPlane) / (envFarPlane - envNearPlane);
    envProjectionMatrix.matrix [14] = -2 * (envFarPlane * envNearPlane) / (envFarPlane - envNearPlane);
  }

  /// This method sets the origin coordinates for the modelview matrix.
  public void setLoc (double x, double y, double z)
  {
    envModelviewMatrix.translateMatrix (x, y, z);
  }

  /// This method sets the scaling for the modelview matrix.
  public void setScale (double x, double y, double z)
  {
    envModelviewMatrix.scaleMatrix (x, y, z);
  }

  /// This method sets uniform scaling along all axes.
  public void setScale (double e)
  {
    envModelviewMatrix.scaleMatrix (e, e, e);
  }

  /// This method rotates the modelview matrix by an angle about an axis.
  public void setAngle (double fAngle, double fX, double fY, double fZ)
  {
    envModelviewMatrix.rotateMatrix (fAngle, fX, fY, fZ);
  }

  /// This method applies a skew to the modelview matrix.
  public void setSkew (double fU, double fV)
  {
    envModelviewMatrix.skewMatrix (fU, fV);
  }

  public void setUserMatrix (matrix4x4 inMatrix)
  {
    if (inMatrix == null)
    {
      // Only the flag is cleared. A user matrix already multiplied into the modelview stays there.
      userMatrixActive = false;
    }
    else
    {
      // The old user matrix is replaced without being removed from the modelview.
      userMatrix.copyMatrix (inMatrix);
      userInverseCreated = false;
      userMatrixActive = true;

      // Multiply the user matrix onto the global modelview matrix
      envModelviewMatrix.multiplyMatrix (userMatrix);
    }
  }

  public void appendUserMatrix (matrix4x4 inMatrix)
  {
    if (userMatrixActive)
    {
      // Modify the modelview matrix by the inverse of the current user matrix
      if (!userInverseCreated)
      {
        userInverseMatrix.invertMatrix (userMatrix);
      }
      envModelviewMatrix.multiplyMatrix (userInverseMatrix);

      // Accumulate inMatrix into the user matrix, and apply it to
      // the modelview matrix.
      userMatrix.multiplyMatrix (inMatrix, new matrix4x4 (userMatrix));
      envModelviewMatrix.multiplyMatrix (userMatrix);
      userInverseCreated = false;
    }
    else
    {
      this.setUserMatrix (inMatrix);
    }
  }

  public void reverseUserMatrix ()
  {
    if (userMatrixActive)
    {
      if (!userInverseCreated)
      {
        userInverseMatrix.invertMatrix (userMatrix);
        userInverseCreated = true;
      }

      // The active flag stays set, so a second call removes the user matrix again.
      envModelviewMatrix.multiplyMatrix (userInverseMatrix);
    }
  }

  /// This method updates the modelview matrix by multiplying it by the
  /// specified matrix.
  public void multiplyMatrix (matrix4x4 inM)
  {
    envModelviewMatrix.multiplyMatrix (inM);
  }


  public double getEyeDepth ()
  {
    return (envModelviewMatrix.getEyeDepth ());
  }

  public void getEyePosition (vector3 vOut)
  {
    envModelviewMatrix.getEyePosition (vOut);
  }

  // Note that this function does NOT multiply by the
  // projection matrix
  public double getDistanceFromEye (vector3 vTest, double px, double py, double pz)
  {
    return (envModelviewMatrix.getDistanceFromEye (vTest, px, py, pz));
  }

  public double getDistanceFromEye (vector3 vTest)
  {
    return (envModelviewMatrix.getDistanceFromEye (vTest));
  }


  // Project an xyz coordinate into the viewport and return the
  // x, y, and z result in pDest. The projected depth is cached
  // in projectedDepth.
  public boolean projectPoint (double px, double py, double pz, vector3 pDest)
  {
    boolean vResult = envModelviewMatrix.project (px, py, pz, envProjectionMatrix, envViewport, pDest);
    projectedDepth = envModelviewMatrix.renderProjectedDepth;
    return (vResult);
  }

  // Calculate the depth buffer result one would see from a given object
  // space depth, measured from the near plane.
  public double projectDepth (double objSpaceDepth)
  {
    // A depth of zero is the near plane itself, which maps to 0 anyway.
    if (objSpaceDepth == 0)
    {
      return (0);
    }

    // Eye z is -tempZ and w is tempZ. The NDC z in -1..1 is then mapped to 0..1. With near 1 and
    // far 3, a depth of 1 gives (4 - 3) / 2 = 0.5, which maps to 0.75. A depth of 2 reaches the
    // far plane and gives 1.
    double tempZ = objSpaceDepth + envNearPlane;
    double projectZ = (envProjectionMatrix.matrix [10] * -tempZ + envProjectionMatrix.matrix [14]) / tempZ;
    return (0.5 * (projectZ + 1));
  }

  // Return the width of an object in pixels at the last projected depth cached in projectedDepth
  public double projectSize (double objSpaceDepth)
  {
    if ((objSpaceDepth == 0) || (projectedDepth == 0))
    {
      return (0);
    }

    // The result depends on whichever projectPoint ran last. With element 0 = 1, size 2,
    // projectedDepth 4 and width 800, this gives 0.5 * 1 * 2 / 4 * 800 = 200 pixels.
    return ((0.5 * envProjectionMatrix.matrix [0] * objSpaceDepth / projectedDepth) * envViewport [2]);
  }

  // Return true if the point has a valid 2D position, lies in front of
  // the given depth and its projected radius overlaps the viewport
  public boolean boundsAreVisible (double vXpos, double vYpos, double vZpos, double vXradius,
    double vZradius)
  {
    // Project the origin of the bounds
    projectPoint (vXpos, vYpos, vZpos, projectLoc);
    twoD_X = projectLoc.x;
    twoD_Y = projectLoc.y;
    twoD_Z = projectLoc.z;

    // A window depth outside 0..1 lies before the near plane or past the far plane, so the point
    // is hidden and twoD_Radius keeps its previous value.
    if ((twoD_Z < 0) || (twoD_Z > 1))
    {
      twoD_Visible = false;
    }
    else if (twoD_Z < projectDepth (vZradius))
    {
      twoD_Visible = false;
    }
    else
    {
      twoD_Visible = true;
      // Must follow projectPoint above, since projectSize reads the projectedDepth it caches.
      twoD_Radius = projectSize (vXradius);

      // Check clipping
      if ((twoD_X + twoD_Radius < envViewport [0]) || (twoD_X - twoD_Radius > envViewport [0] + envViewport [2]))
      {
        twoD_Visible = false;
      }
      else if ((twoD_Y + twoD_Radius < envViewport [1]) || (twoD_Y - twoD_Radius > envViewport [1] + envViewport [3]))
      {
        twoD_Visible = false;
      }
    }

    return (twoD_Visible);
  }

  // Use this routine to determine whether or not the back
  // of the specified coords is more likely to be visible.
  public boolean lookingAtBack (double ax, double ay, double az, 
                                double bx, double by, double bz,
                                double cx, double cy, double cz)
  {
    vector3 projectLoc = new vector3 ();

    projectPoint (ax, ay, az, projectLoc);
    double proj_ax = projectLoc.x;
    double proj_ay = projectLoc.y;

    projectPoint (bx, by, bz, projectLoc);
    double proj_bx = projectLoc.x;
    double proj_by = projectLoc.y;

    projectPoint (cx, cy, cz, projectLoc);
    double proj_cx = projectLoc.x;
    double proj_cy = projectLoc.y;

    // This is the same edge sum as isClockwise, applied to the projected points. Collinear points
    // give 0 and count as back-facing. projectedDepth ends up holding the depth of c.
    double cp_Result = (proj_bx - proj_ax) * (proj_by + proj_ay) +
      (proj_cx - proj_bx) * (proj_by + proj_cy) +
      (proj_ax - proj_cx) * (proj_ay + proj_cy);

    return (cp_Result >= 0);
  }

  // Call this after setting projection and applying the modelview
  // matrix to create the inverse transformation needed by unProject.
  public void createUnprojectMatrix ()
  {
    // This also overwrites the cached MVP matrix. The unproject methods read from this inverse, so
    // call it again after changing projection, modelview or the viewport.
    envMVPMatrix.multiplyMatrix (envProjectionMatrix, envModelviewMatrix);
    envUnprojectMatrix.invertMatrix (envMVPMatrix);
  }

  public void createUnprojectMatrix (matrix4x4 unprojectMatrix)
  {
    // This overwrites envMVPMatrix even though the inverse goes to the supplied matrix.
    envMVPMatrix.multiplyMatrix (envProjectionMatrix, envModelviewMatrix);
    unprojectMatrix.invertMatrix (envMVPMatrix);
  }

  // Projects the screen space position onto the plane at depth pz using
  // the last-cached unproject matrix, and return it in pDest.
  // Returns true if the position was found OK.
  public boolean unprojectPoint (double px, double py, double pz, vector3 pDest)
  {
    // Get the points on the near and far clip planes and find
    // a ray proceeding from the near clip plane position
    if (!envUnprojectMatrix.unProjectFast (px, py, 0, envViewport, locNear))
    {
      return (false);
    }

    if (!envUnprojectMatrix.unProjectFast (px, py, 1, envViewport, locFar))
    {
      return (false);
    }

    // This is the fraction along the near-to-far ray where object z equals pz. With near z -1, far
    // z -11 and pz -6, it gives 0.5. If both z values are equal the division is by zero.
    double lengthFactor = (pz - locNear.z) / (locFar.z - locNear.z);

    pDest.x = locNear.x + (locFar.x - locNear.x) * lengthFactor;
    pDest.y = locNear.y + (locFar.y - locNear.y) * lengthFactor;
    pDest.z = pz;

    return (true);
  }

  // Same as above, but using the supplied unproject matrix.
  public boolean unprojectPoint (double px, double py, double pz, vector3 pDest, matrix4x4 unprojectMatrix)
  {
    // Get the points on the near and far clip planes and find
    // a ray proceeding from the near clip plane position
    if (!unprojectMatrix.unProjectFast (px, py, 0, envViewport, locNear))
    {
      return (false);
    }

    if (!unprojectMatrix.unProjectFast (px, py, 1, envViewport, locFar))
    {
      return (false);
    }

    double lengthFactor = (pz - locNear.z) / (locFar.z - locNear.z);

    pDest.x = locNear.x + (locFar.x - locNear.x) * lengthFactor;
    pDest.y = locNear.y + (locFar.y - locNear.y) * lengthFactor;
    pDest.z = pz;

    return (true);
  }

  // Converts 2D screen coordinates into a mouse pointing direction,
  // relative to the eye FOV. Returns true if OK.
  public boolean unprojectDirection (double px, double py,vector3 pDest)
  {
    // here the near and far planes of clipping coordinates are being used.
    if (!envUnprojectMatrix.unProjectFast (px, py, 0, envViewport, locNear))
    {
      return (false);
    }

    // pDest first receives the far point and is then turned into the far-minus-near direction.
    if (!envUnprojectMatrix.unProjectFast (px, py, 1, envViewport, pDest))
    {
      return (false);
    }

    pDest.x -= locNear.x;
    pDest.y -= locNear.y;
    pDest.z -= locNear.z;
    pDest.normalize ();
    return (true);
  }

  // Converts 2D screen coordinates into a normalized 2D pointing direction,
  // relative to the eye FOV. Returns true if OK.
  public boolean unprojectDirection2D (double px, double py, vector2 pDest)
  {
    // here the near and far planes of clipping coordinates are being used.
    if (!envUnprojectMatrix.unProjectFast (px, py, 0, envViewport, locNear))
    {
      return (false);
    }

    if (!envUnprojectMatrix.unProjectFast (px, py, 1, envViewport, locFar))
    {
      return (false);
    }

    pDest.x = locFar.x - locNear.x;
    pDest.y = locFar.y - locNear.y;

    // Normalize the xy direction
    double denom = 1 / Math.sqrt (pDest.x * pDest.x + pDest.y * pDest.y);

    pDest.x *= denom;
    pDest.y *= denom;

    return (true);
  }

  public static boolean isClockwise (double cv_X0, double cv_Y0, double cv_X1, double  cv_Y1, double cv_X2, double  cv_Y2)
  {
    double checkResult;

    // The sum of (x2 - x1) * (y2 + y1) over the edges is minus twice the signed area. For (0,0),
    // (1,0), (0,1) it is -1, so the result is false.
    checkResult = (cv_X1 - cv_X0) * (cv_Y1 + cv_Y0);
    checkResult += (cv_X2 - cv_X1) * (cv_Y2 + cv_Y1);
    checkResult += (cv_X0 - cv_X2) * (cv_Y0 + cv_Y2);

    // return true if the summation is not negative
    return (checkResult >= 0);
  }
}
