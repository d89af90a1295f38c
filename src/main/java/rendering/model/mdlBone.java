package rendering.model;

import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.math.matrix4x4;
import rendering.math.quat4;
import rendering.math.vector3;

public class mdlBone
{
	/**
	 * Both tags are built once from their two-letter strings. fileWrite and fileRead must use the
	 * same values, or written bones cannot be read back.
	 */
	private static int kTagParent = fileString.tagToInt("pa");
	private static int kTagJoint = fileString.tagToInt("jl");

	public String name = ""; // name of bone
	public int index; // index of bone
	/**
	 * index9 and index16 are set only here, so they do not follow later changes to index. An index
	 * of 3 gives 27 and 48.
	 */
	public int index9; // precalculated index of bone * 9
	public int index16; // precalculated index of bone * 16
	public int parentIndex; // index of parent bone
	public int connectIndex;
	public int usageCount;
	public boolean flaggedForDelete;
	public boolean done;
	public double maxChaseDistance;
	public double chaseRatioPer60th;
	public vector3 joint; // location of joint
	public vector3 offset; // offset from rest position
	public vector3 scale; // scale relative to rest position
	public quat4 rotation; // angle relative to rest position
	public vector3 chaseLocation;
	public vector3 endLocation;
	public vector3 endScale;
	public quat4 endRotation;
	public mdlMotion boneMotion; // table of key positions for the bone

	public mdlBone(int theIndex)
	{
		index = theIndex;
		index9 = index * 9;
		index16 = index * 16;
		// A parentIndex of -1 means the bone has no parent.
		parentIndex = -1;
		connectIndex = -1;
		usageCount = 0;
		flaggedForDelete = false;
		maxChaseDistance = 0;
		chaseRatioPer60th = 0.900000;

		chaseLocation = new vector3();
		joint = new vector3();
		offset = new vector3();
		scale = new vector3(1,1,1);
		rotation = new quat4();
		endLocation = new vector3();
		endScale = new vector3(1,1,1);
		endRotation = new quat4();

		boneMotion = null;
		done = false;
	}

	public void dispose()
	{
		deleteMotion();
		// After dispose, methods such as copy, resetTransformations and processMotion throw
		// NullPointerException on the nulled vectors.
		if (joint != null) joint = null;
		if (offset != null) offset = null;
		if (scale != null) scale = null;
		if (rotation != null) rotation = null;
		if (endLocation != null) endLocation = null;
		if (endScale != null) endScale = null;
		if (endRotation != null) endRotation = null;
	}

	// Methods
	public void copy(mdlBone bone)
	{
		// index, index9 and index16 are not copied, so the bone keeps its own slot.
		this.name = bone.name;
		this.parentIndex = bone.parentIndex;
		this.connectIndex = bone.connectIndex;
		this.usageCount = bone.usageCount;
		this.flaggedForDelete = bone.flaggedForDelete;
		this.done = bone.done;
		this.maxChaseDistance = bone.maxChaseDistance;
		this.joint.copy(bone.joint);
		this.offset.copy(bone.offset);
		this.scale.copy(bone.scale);
		this.rotation.copy(bone.rotation);
		this.endLocation.copy(bone.endLocation);
		this.endScale.copy(bone.endScale);
		this.endRotation.copy(bone.endRotation);
		// A source bone with no motion disposes this bone's motion. Otherwise the existing
		// mdlMotion is reused and filled in place.
		if (bone.boneMotion == null)
		{
			if (this.boneMotion != null)
			{
				this.boneMotion.dispose();
				this.boneMotion = null;
			}
		}
		else
		{
			if (this.boneMotion == null) this.boneMotion = new mdlMotion();
			this.boneMotion.copy(bone.boneMotion);
		}
	};

	public void resetTransformations()
	{
		offset.z = 0.0;
		offset.y = 0.0;
		offset.x = 0.0;
		scale.z = 1.0;
		scale.y = 1.0;
		scale.x = 1.0;
		rotation.loadIdentity();
		endLocation.z = 0.0;
		endLocation.y = 0.0;
		endLocation.x = 0.0;
		endScale.z = 1.0;
		endScale.y = 1.0;
		endScale.x = 1.0;
		endRotation.loadIdentity();
		done = false;
	}

	public void setOffset(double x, double y, double z)
	{
		offset.x = x;
		offset.y = y;
		offset.z = z;
		done = false;
	}

	public void addOffset(double x, double y, double z)
	{
		offset.x += x;
		offset.y += y;
		offset.z += z;
		done = false;
	}

	public void setScale(double x, double y, double z)
	{
		scale.x = x;
		scale.y = y;
		scale.z = z;
		done = false;
	}

	public void addScale(double x, double y, double z)
	{
		// Scale multiplies rather than adds: calling addScale(2, 2, 2) twice gives a scale of 4.
		scale.x *= x;
		scale.y *= y;
		scale.z *= z;
		done = false;
	}

	public void setAngle(double x, double y, double z, double w)
	{
		rotation.create(x,y,z,w);
		done = false;
	}

	public void addAngle(double x, double y, double z, double w)
	{
		rotation.rotate(x,y,z,w);
		done = false;
	}

	public void createMatrix(matrix4x4 matrix)
	{
		matrix.quaternionToMatrix(rotation);
		matrix.preTranslate(joint.x,joint.y,joint.z);
		// The rotation is loaded before both translations. The offset is applied relative to the
		// joint by subtracting the joint from it.
		matrix.translateMatrix(offset.x-joint.x,offset.y-joint.y,offset.z-joint.z);
	}

	// apply matrix transformation on joint
	// note: this doesn't incorporate offset or rotation.
	public void applyMatrix(matrix4x4 matrix)
	{
		// Only the joint is transformed here. The offset and rotation stay as they are.
		matrix.multiplyVector3(joint);
	}

	public void rotate(quat4 rotation)
	{
		// The parameter hides the field, so the joint is turned by the argument, not by this
		// bone's own rotation.
		rotation.rotateVector(joint,joint);
	}

	public void deleteMotion()
	{
		if (boneMotion != null)
		{
			boneMotion.dispose();
			boneMotion = null;
		}
	}

	public void resetMotion()
	{
		// An existing motion is reset and reused rather than replaced.
		if (boneMotion == null) boneMotion = new mdlMotion();
		else boneMotion.reset();
	}

	/**
	 * With no direction, no motion or no keys, the pose goes back to rest only when restContext is
	 * true; otherwise it is left as it was.
	 */
	public void processMotion(double currentTime, double direction, boolean interpolate, boolean restContext)
	{
		// if boneMotion is null, it is not animated..
		if ((direction == 0.0) || (boneMotion == null) || (boneMotion.numKeys <= 0))
		{
			// restore bone to original motionless pose...
			if (restContext)
			{
				offset.z = 0.0;
				offset.y = 0.0;
				offset.x = 0.0;
				scale.z = 1.0;
				scale.y = 1.0;
				scale.x = 1.0;
				rotation.loadIdentity();
			}
		}
		else
		{
			// interpolate between keys to get our next pose
			boneMotion.processMotion(currentTime,direction,interpolate);
			// start with our motion vars and copy into this bone.
			offset.x = boneMotion.interLoc.x;
			offset.y = boneMotion.interLoc.y;
			offset.z = boneMotion.interLoc.z;
			// The motion supplies only location and rotation, so the scale is reset to 1 on every
			// animated frame.
			scale.z = 1.0;
			scale.y = 1.0;
			scale.x = 1.0;
			rotation.copy(boneMotion.interQuat);
		}
		// done is cleared on both paths, so the bone is always treated as changed after this call.
		done = false;
	}

	// File Methods
	public void fileWrite(fileString thefile, int level)
	{
		// Start the scope of this bone
		thefile.writeTagWithString(level,("\"" + name + "\""),'[');
		// Write out the index of our parent bone
		thefile.writeTagWithInt(kTagParent,parentIndex,' ');
		// Write out our joint
		thefile.writeTagWithVector3(kTagJoint,joint,' ',9);
		// End the scope of this bone
		thefile.writeEndTag();
	};

	/**
	 * The bone name comes from the tag that opened this scope. The loop stops at the end tag or
	 * when no further tag can be read, and unknown tags are skipped with their whole scope.
	 */
	public void fileRead(fileString theFile, fileReader reader)
	{
		// get the name of this bone
		name = reader.readData;
		// read all data for this bone
		while ((reader.readNextTag(theFile)) && (reader.readTag != fileString.kIntEndTag))
		{
			// read the parent of this bone
			if (reader.readTag == kTagParent) parentIndex = reader.readDataAsInt(parentIndex);
			// read the joint of this bone
			else if (reader.readTag == kTagJoint) reader.readDataAsVector3(joint);
			// skip any unsupported tags
			else reader.skipScopeOfTag(theFile);
		}
	};
};
