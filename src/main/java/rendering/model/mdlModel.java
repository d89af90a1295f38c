package rendering.model;

import rendering.core.renderer;
import rendering.file.exportObj;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.file.importDae;
import rendering.file.importMesh;
import rendering.file.importObj;
import rendering.file.importPmd;
import rendering.file.importPmx;
import rendering.math.matrix4x4;
import rendering.platform.myFile;
import rendering.platform.myTask;
import rendering.shapes.shape;

public class mdlModel
{
public enum modelState {busy, notReady, readyToPrepare, readyToRender, failed}
private static final mdlModel.modelState[] modelState_values = mdlModel.modelState.values();
/**
 * Single-character tags used for the file's scopes: model, material, mesh, group and skeleton.
 */
private static final int kTagStartModel = fileString.tagToInt("M");
private static final int kTagStartMaterial = fileString.tagToInt("m");
private static final int kTagStartMesh = fileString.tagToInt("v");
private static final int kTagStartGroup = fileString.tagToInt("g");
private static final int kTagStartSkeleton = fileString.tagToInt("s");

private modelState currentState = mdlModel.modelState.notReady;

private myTask.taskWrapperModel taskPostProcess = null;
private boolean readyToFinishSetup = false;

public String filePath = null;
public mdlSkeleton skeleton = null;

public int numMeshes = 0;
public mdlMesh[] meshArray = null;

public int numMaterials = 0;
public mdlMaterial[] materialArray = null;

public int numGroups = 0;
public mdlGroup[] groupArray = null;

public float shaderParameter1 = 0.0f;
public float shaderParameter2 = 0.0f;
public float shaderParameter3 = 0.0f;
public float shaderParameter4 = 0.0f;

public double maxZ = 0.0d;
public double minZ = 0.0d;
public double maxY = 0.0d;
public double minY = 0.0d;
public double maxX = 0.0d;
public double minX = 0.0d;
public boolean boundsAreUpToDate = false;

public boolean keepData  = false;
public boolean wireframeEnabled = false;
public boolean waitForTextures = false;
public boolean waitingForTextures = false;

// internal use, these are used during loading and then disposed
private myFile taskFile = null;

private importObj objImporter = null;
private importDae daeImporter = null;
private importMesh meshImporter = null;
private importPmx pmxImporter = null;
private importPmd pmdImporter = null;


private void postProcessImport()
{
// finish load
boolean doPostSorting = false;

if (this.taskFile != null)
	{
	fileString data = null;
	
	if (this.taskFile.textIsEmpty() == false)
		{
		data = new fileString();
		data.copyFromFile(this.taskFile);
		}
	
	// The text is already copied into data, so the file can be released before parsing. An empty
	// file skips parsing but still runs the steps below.
	this.taskFile.dispose();
	this.taskFile = null;
	
	if (data != null)
		{
		fileReader reader = new fileReader();
		
		while (reader.readNextTag(data) == true)
			{
			// Only top-level "M" scopes are read. Anything else is skipped whole.
			if (reader.readTag == kTagStartModel) this.fileRead(data,reader); // note: after this, the meshArray has changed
			else reader.skipScopeOfTag(data);
			}
		
		reader.dispose();
		data.dispose();
		}
	
	doPostSorting = true;
	}
	
// sort meshes to single indice array per mesh, this is required for all importers
this.sortMeshesToSingleIndice(false);
	
// Wireframe indices are built after the completion task, so groups the task adds or changes are
// included.
if (taskPostProcess != null) myTask.invokeModelTask(this.taskPostProcess,this);

if (this.wireframeEnabled == true)
	{
	for (int g=0;g<this.numGroups;g++) this.groupArray[g].createWireframeIndices();
	}
	
// Only the .txt path clears busy here. Importer paths stay busy until getState sees that their
// importer has finished.
if (doPostSorting == true) this.currentState = modelState.notReady;
}


public void dispose()
{
this.reset(false);
}

public void reset(boolean keepMaterials)
{
// Renderer buffers are released first, while the meshes and groups they belong to still exist. The
// state flags are left as they are.
renderer.disposeModelBuffers(this);

if (this.skeleton != null)
	{
	this.skeleton.dispose();
	this.skeleton = null;
	}
	
if (this.numGroups != 0)
	{
	for (int i=0;i<this.numGroups;i++)
		{
		this.groupArray[i].dispose();
		this.groupArray[i] =  null;
		}
		
	this.groupArray = null;
	this.numGroups = 0;
	}
	
if (this.numMeshes != 0)
	{
	for (int i=0;i<this.numMeshes;i++)
		{
		this.meshArray[i].dispose();
		this.meshArray[i] = null;
		}
		
	this.meshArray = null;
	this.numMeshes = 0;
	}

if (keepMaterials == false && this.numMaterials != 0)
	{
	for (int i=0;i<this.numMaterials;i++)
		{
		this.materialArray[i].dispose();
		this.materialArray[i] = null;
		}
		
	this.materialArray = null;
	this.numMaterials = 0;
	}
}

public boolean isWaitingForTextures()
{
// it would be too expensive to check this for every material at a group every frame
// so this allows for a single check to flag it all to see if it is necessary to go through all the materials and checking
if (this.waitingForTextures == false) return(false);

this.waitingForTextures = false;

for (int g=0;g<this.numGroups;g++)
	{
	mdlGroup group = this.groupArray[g];
	if (group.disabled == false && group.materialIndex >= 0)
		{
		if (this.materialArray[group.materialIndex].isWaitingForTextures() == true)
			{
			this.waitingForTextures = true;
			break;
			}
		}
	}

return(this.waitingForTextures);
}

public mdlModel.modelState getState()
{
// Async importers are done when their getState() is false. Only then is the model released from
// busy. The .txt path is not covered here, because postProcessImport sets notReady itself.
if (this.currentState == mdlModel.modelState.busy)
	{
	// release importers that have finished reading
	if (this.objImporter != null && this.objImporter.getState() == false)
		{
		this.objImporter.dispose();
		this.objImporter = null;
		this.currentState = mdlModel.modelState.notReady;
		}
		
	if (this.meshImporter != null && this.meshImporter.getState() == false)
		{
		this.meshImporter.dispose();
		this.meshImporter = null;
		this.currentState = mdlModel.modelState.notReady;
		}

	if (this.pmxImporter != null && this.pmxImporter.getState() == false)
		{
		this.pmxImporter.dispose();
		this.pmxImporter = null;
		this.currentState = mdlModel.modelState.notReady;
		}
		
	if (this.pmdImporter != null && this.pmdImporter.getState() == false)
		{
		this.pmdImporter.dispose();
		this.pmdImporter = null;
		this.currentState = mdlModel.modelState.notReady;
		}
	}
	
// A finished load moves on only after setReadyState has been called, so a model still being filled
// is never prepared.
if (this.currentState == mdlModel.modelState.notReady && this.readyToFinishSetup == true)
	{
	this.currentState = mdlModel.modelState.readyToPrepare;
	}

return(this.currentState);
}

public void setReadyState()
{
// A model that was already prepared or failed goes back through notReady, so prepareForRender can
// run again.
if (this.currentState == mdlModel.modelState.readyToRender || this.currentState == mdlModel.modelState.failed)
	{
	this.currentState = mdlModel.modelState.notReady;
	}
	
this.readyToFinishSetup = true;
this.getState();
}

public void prepareForRender()
{
if (this.getState() != mdlModel.modelState.readyToPrepare) return;

this.createTangents(true); // by adding here, models involving normal maps dont need to be made specifically for rendering

renderer.prepareModelViaPlatform(this);
this.currentState = mdlModel.modelState.readyToRender;
}

public void render(renderer forRenderer, renderer.renderModes mode) {forRenderer.renderModel(this,mode);}

public void render(renderer forRenderer) {forRenderer.renderModel(this);}

public void renderGroup(renderer forRenderer, int groupIndex, renderer.renderModes mode) {forRenderer.renderGroup(this,groupIndex,mode);}

public void renderGroup(renderer forRenderer, int groupIndex) {forRenderer.renderGroup(this,groupIndex);}



public void loadModel(myTask.taskWrapperModel completion, String filePath, String fileName)
{
this.taskPostProcess = completion;
this.filePath = filePath;

// The check ignores case. An unknown extension does nothing and leaves the state unchanged.
// ".mesh.ascii" needs its own test because it does not end in ".mesh".
String check = fileName.toLowerCase();

if (check.endsWith(".txt") == true)
	{
	// this is a local data file
	this.taskFile = new myFile(filePath,fileName);
	
	this.taskFile.beginLoadingText(
		new myTask.taskWrapper()
				{
				@Override
				public void execute() {postProcessImport();}
				},
		true
		);
	
	this.currentState = mdlModel.modelState.busy;
	}
else if (check.endsWith(".obj") == true)
	{
	// raw .obj file
	this.objImporter = new importObj();
	
	this.objImporter.beginLoadingObj(
		new myTask.taskWrapper()
			{
			@Override
			public void execute() {postProcessImport();}
			},
			
		filePath,
		fileName,
		this
		);
		
	this.currentState = mdlModel.modelState.busy;
	}
else if (check.endsWith(".dae") == true)
	{
	// raw .dae file (COLLADA)
	this.daeImporter = new importDae();
	// The COLLADA load is synchronous. postProcessImport runs on the calling thread before this
	// returns, and the state is never set to busy.
	this.daeImporter.loadDaeFile(filePath,fileName,this);
	this.daeImporter = null;
	postProcessImport();
	}
else if (check.endsWith(".mesh") == true || check.endsWith(".mesh.ascii") == true)
	{
	// .mesh or .mesh.ascii file
	this.meshImporter = new importMesh();
	
	this.meshImporter.beginLoading(
		new myTask.taskWrapper()
			{
			@Override
			public void execute() {postProcessImport();}
			},
			
			filePath,
			fileName,
			this
			);
		
	this.currentState = mdlModel.modelState.busy;
	}
else if (check.endsWith(".pmx") == true)
	{
	// MikuMikuDance file
	this.pmxImporter = new importPmx();
	
	this.pmxImporter.beginLoading(
		new myTask.taskWrapper()
			{
			@Override
			public void execute() {postProcessImport();}
			},
			
			filePath,
			fileName,
			this
			);
		
	this.currentState = mdlModel.modelState.busy;
	}
else if (check.endsWith(".pmd") == true)
	{
	// MikuMikuDance file
	this.pmdImporter = new importPmd();
	
	this.pmdImporter.beginLoading(
		new myTask.taskWrapper()
			{
			@Override
			public void execute() {postProcessImport();}
			},
			
			filePath,
			fileName,
			this
			);
		
	this.currentState = mdlModel.modelState.busy;
	}
}

public void loadModel(String filePath, String fileName)
// this is used to load without triggering a task when done
{
this.loadModel(null,filePath,fileName);
}

public void saveObjFile(String filePath,String fileName) {new exportObj().saveObjFile(filePath,fileName,this);}

public int addMaterial(mdlMaterial mat)
{
// The array grows by one each call, so n additions copy O(n²) references. A null argument stores a
// new default material. The returned index is the new last slot.
mdlMaterial matArray[] = new mdlMaterial[this.numMaterials+1];

// copy over current materials
for (int i=0;i<this.numMaterials;i++)
	{
	matArray[i] = this.materialArray[i];
	this.materialArray[i] = null;
	}

this.materialArray = matArray;

if (mat == null) this.materialArray[this.numMaterials] = new mdlMaterial();
else this.materialArray[this.numMaterials] = mat;

this.numMaterials++;	

return(this.numMaterials - 1); // return material index
}

public int addNewMaterial() {return(this.addMaterial(null));}

public int addMesh(mdlMesh mesh)
{
// Same growth rule as addMaterial. A null argument stores a new empty mesh.
mdlMesh thisMeshArray[] = new mdlMesh[this.numMeshes+1];

// copy over current meshes
for (int i=0;i<this.numMeshes;i++)
	{
	thisMeshArray[i] = this.meshArray[i];
	this.meshArray[i] = null;
	}

this.meshArray = thisMeshArray;

if (mesh == null) this.meshArray[this.numMeshes] = new mdlMesh();
else this.meshArray[this.numMeshes] = mesh;

this.numMeshes++;	

return(this.numMeshes - 1); // return mesh index
}

public int addEmptyMesh() {return(this.addMesh(null));}

public int addGroup(mdlGroup group)
{
// Same growth rule as addMaterial. A null argument stores a new empty group.
mdlGroup groupArray[] = new mdlGroup[this.numGroups+1];

// copy over current groups
for (int i=0;i<this.numGroups;i++)
	{
	groupArray[i] = this.groupArray[i];
	this.groupArray[i] = null;
	}

this.groupArray = groupArray;

if (group == null) this.groupArray[this.numGroups] = new mdlGroup();
else this.groupArray[this.numGroups] = group;

this.numGroups++;	

return(this.numGroups - 1); // return group index
}

public int addEmptyGroup() {return(this.addGroup(null));}

public int mergeSimilarVertices(float maxLocError, float maxNormalError, float maxUVError, boolean sort)
{
// ensure all meshes that should be touching have smoothgroups, otherwise verts wont merge correctly
this.transferSmoothingGroups();

int count = 0;

for (int i=0;i<this.numMeshes;i++) count += this.meshArray[i].mergeSimilarVertices(maxLocError,maxNormalError,maxUVError);

// Re-sorting only happens when some vertex was actually merged.
if (count != 0 && sort == true) this.sortMeshesToSingleIndice(true);

return(count);
}

public void sortMeshesToSingleIndice(boolean forReset)
{
for (int i=0;i<this.numMeshes;i++)
	{
	this.meshArray[i].sortMesh(this,i,forReset);
	}
}

public void splitMeshesTo16Bit()
// splits meshes with more vertices than 16 bit indices can address
{
for (int i=0;i<this.numMeshes;)
	{
	if (this.meshArray[i].numLocs > 65535*3)
		{
		this.meshArray[i].splitMesh(this,i);
		
		// i is not incremented, so the same index is checked again after the split
		}
	else i++;
	}
}

public void splitMeshesByGroup()
{
// gives every group that shares a mesh its own mesh

for (int i=0;i<this.numMeshes;i++)
	{
	mdlMesh thisMesh = this.meshArray[i];
	
	// are there more than one group that is using this mesh
	boolean doExtraction = false;
	int groupIndex = -1;
	
	for (int g=0;g<this.numGroups;g++)
		{
		if (this.groupArray[g].meshIndex == i)
			{
			if (groupIndex >= 0) // this is the second group, so split
				{
				doExtraction = true;
				
				// From the second group on, the earlier group's share moves into slot i, the
				// original mesh shifts to i+1 and i advances with it. Later groups of the original
				// had their meshIndex raised too, so they still match the new i.
				this.meshArray[i] = thisMesh.newExtractedMesh(this.groupArray[groupIndex],true);
				
				// adjust all groups that reference this mesh or a higher index
				for (int k=0;k<this.numGroups;k++)
					{
					if (this.groupArray[k].meshIndex >= i && k != groupIndex) this.groupArray[k].meshIndex++;
					}
				
				mdlMesh[] newMeshArray = new mdlMesh[this.numMeshes+1];
				for (int k=0;k<i+1;k++) newMeshArray[k] = this.meshArray[k];
				for (int k=i+1;k<this.numMeshes;k++) newMeshArray[k+1] = this.meshArray[k];
				newMeshArray[i+1] = thisMesh;
				
				this.numMeshes++;
				this.meshArray = newMeshArray;
				i++;
				}
				
			groupIndex = g;
			}
		}
		
	// The last group found takes what remains of the original mesh. The original is then disposed,
	// so every group of it now has its own mesh.
	if (doExtraction == true) // process the last group
		{
		this.meshArray[i] = thisMesh.newExtractedMesh(this.groupArray[groupIndex],true);
		thisMesh.dispose();
		}
	}
}

public void mergeMeshes(int meshIndex1, int meshIndex2)
// this wont affect materials or their references
{
if (meshIndex1 < 0 || meshIndex1 >= this.numMeshes) return;
if (meshIndex2 < 0 || meshIndex2 >= this.numMeshes) return;
if (meshIndex1 == meshIndex2) return;

mdlMesh mesh1 = this.meshArray[meshIndex1];
mdlMesh mesh2 = this.meshArray[meshIndex2];

// this adjusts all mesh2 VertexIndices
int meshIndexOffset = mesh1.numLocs / 3;

// union the meshes
mesh1.unionMesh(mesh2);

// adjust stuff in mesh1 and groupArray
for (int g=0;g<this.numGroups;g++)
	{
	mdlGroup group = this.groupArray[g];
	
	if (group.meshIndex == meshIndex2)
		{
		// this group is referencing mesh2, so update it to point to mesh1
		group.meshIndex = meshIndex1;
		
		// adjust mesh indexes
		for (int i=0;i<group.numIndices;i++) group.indiceArray[i] += meshIndexOffset;
		}
	}

// collapse the mesh array, remove mesh2
this.numMeshes--;

mdlMesh meshArray[] = new mdlMesh[this.numMeshes];

for (int i=0;i<meshIndex2;i++) meshArray[i] = this.meshArray[i];
for (int i=meshIndex2;i<this.numMeshes;i++) meshArray[i] = this.meshArray[i+1];

this.meshArray = meshArray;

// free mesh2
mesh2.dispose();

// fix groupArray referrences that were pointing to meshIndexes above mesh2
for (int g=0;g<this.numGroups;g++)
	{
	mdlGroup group = this.groupArray[g];
	
	if (group.meshIndex > meshIndex2) group.meshIndex--;
	}
}

/**
 * Merges mesh 1 into mesh 0 repeatedly. Each pass removes slot 1, until one mesh holds everything.
 */
public void mergeMeshes() {while(this.numMeshes > 1) this.mergeMeshes(0,1);} // this merges all meshes into a single mesh

public void mergeGroups(int groupIndex1, int groupIndex2)
// this merges two groups into a single group, the second group is removed
{
if (groupIndex1 < 0 || groupIndex1 >= this.numGroups) return;
if (groupIndex2 < 0 || groupIndex2 >= this.numGroups) return;
if (groupIndex1 == groupIndex2) return;

mdlGroup group1 = this.groupArray[groupIndex1];
mdlGroup group2 = this.groupArray[groupIndex2];

// if the groups are not referring to the same meshes, attempt to merge meshes first
if (group1.meshIndex != group2.meshIndex) this.mergeMeshes(group1.meshIndex,group2.meshIndex);
		
int[] indices;

// do smooth groups if either group uses them
if (group1.smoothGroupArray != null || group2.smoothGroupArray != null)
	{
	indices = new int[group1.numIndices+group2.numIndices];
	
	if (group1.smoothGroupArray != null)
		{
		for (int i=0;i<group1.numIndices;i++) indices[i] = group1.smoothGroupArray[i];
		}
	else
		{
		for (int i=0;i<group1.numIndices;i++) indices[i] = 0;
		}
	
	if (group2.smoothGroupArray != null)
		{
		for (int i=0;i<group2.numIndices;i++) indices[i + group1.numIndices] = group2.smoothGroupArray[i];
		}
	else
		{
		for (int i=0;i<group2.numIndices;i++) indices[i + group1.numIndices] = 0;
		}
		
	if (group1.smoothGroupArray != null) group1.smoothGroupArray = null;
	
	group1.smoothGroupArray = indices;
	}

// do indice array
indices = new int[group1.numIndices+group2.numIndices];

for (int i=0;i<group1.numIndices;i++) indices[i] = group1.indiceArray[i];
for (int i=0;i<group2.numIndices;i++) indices[i + group1.numIndices] = group2.indiceArray[i];

if (group1.indiceArray != null) group1.indiceArray = null;

group1.indiceArray = indices;
indices = null;

group1.numIndices += group2.numIndices;

// collapse the group array, removing group2 but transferring both groups indices to the first group
this.numGroups--;

// When groupIndex2 < groupIndex1, group1 slides down one slot, so a caller's groupIndex1 is then
// one too high. group1 keeps its material, and group2's material is dropped.
mdlGroup groupArray[] = new mdlGroup[this.numGroups];

for (int i=0;i<groupIndex2;i++) groupArray[i] = this.groupArray[i];
for (int i=groupIndex2;i<this.numGroups;i++) groupArray[i] = this.groupArray[i+1];

this.groupArray = groupArray;

// free group2
group2.dispose();
}

public void mergeCompatibleGroups(boolean ignoreMesh)
{
for (int i=0;i<this.numGroups;)
	{
	mdlGroup group = this.groupArray[i];
	
	int g = i + 1;
	
	while (g < this.numGroups)
		{
		mdlGroup checkGroup = this.groupArray[g];
		
		// With ignoreMesh, groups on different meshes also merge, and mergeGroups first merges
		// their meshes into one.
		if (group.materialIndex == checkGroup.materialIndex && (ignoreMesh || group.meshIndex == checkGroup.meshIndex))
			{
			// these two groups are similar, merge them
			this.mergeGroups(i,g);
			}
		else g++;
		}
		
	i++;
	}	
}

public int addShape(shape takeShape, int smoothGroup, int targetGroup)
// addShape will take the data from shape, so disposing shape is not necessary
{
// addShape will fill its own mesh and group
// if target group is specified, the new group will be merged into it

// validate the target group if specified
if (targetGroup >= this.numGroups || this.numMeshes == 0) targetGroup = -1;

int meshIndex = this.addEmptyMesh();
mdlMesh mesh = this.meshArray[meshIndex];

// transfer the shapes data
mesh.numLocs = takeShape.numVertices * 3;
mesh.locArray = takeShape.locArray;
// The shape's fields are cleared so the mesh is the only holder of these arrays.
takeShape.locArray = null;

if (takeShape.useNormal == true) mesh.numNormals = takeShape.numVertices * 3;
else mesh.numNormals = 0;

// The array is taken even when useNormal is false. The count of 0 is what marks it unused. The
// same holds for tangents and UVs.
mesh.normalArray = takeShape.normalArray;
takeShape.normalArray = null;

if (takeShape.useTangent == true) mesh.numTangents = takeShape.numVertices * 4;
else mesh.numTangents = 0;

mesh.tangentArray = takeShape.tangentArray;
takeShape.tangentArray = null;

if (takeShape.useUV == true) mesh.numUVs = takeShape.numVertices * 2; 
else mesh.numUVs = 0;

mesh.uvArray = takeShape.uvArray;
takeShape.uvArray = null;

takeShape.numVertices = 0;

int groupIndex = this.addEmptyGroup();
mdlGroup group = this.groupArray[groupIndex];

group.meshIndex = meshIndex;

group.numIndices = takeShape.numIndices;
group.indiceArray = takeShape.indiceArray;
takeShape.numIndices = 0;
takeShape.indiceArray = null;

// A smoothGroup of 0 means no smoothing array is created.
if (smoothGroup != 0)
	{
	group.smoothGroupArray = new int[group.numIndices];
	for (int i=0;i<group.numIndices;i++) group.smoothGroupArray[i] = smoothGroup;
	}
	
takeShape.dispose();

// The new group is the last slot, so merging it away does not shift targetGroup.
if (targetGroup >= 0)
	{
	// merge group into targetGroup
	this.mergeGroups(targetGroup,groupIndex);
	// note that the data for the group will be in the targetGroup, and the returned groupIndex must reference targetGroup
	}
else targetGroup = groupIndex;

return(targetGroup);
}

public void mergeModel(mdlModel takeModel, int mergeWithMaterial)
// after calling merge, the takeModel will be empty
// if specified, mergeWithMaterial will force mergeModel material and groups to use the material at mergeWithMaterial and not add takeModel materials
{
this.boundsAreUpToDate = false;

// An empty model adopts takeModel's arrays whole, and mergeWithMaterial is ignored. takeModel's
// skeleton is not carried over, and its dispose releases it.
if (this.numMeshes == 0 && this.numMaterials == 0 && this.numGroups == 0)
	{
	// adopt the arrays from takeModel
	this.numMeshes = takeModel.numMeshes;
	this.meshArray = takeModel.meshArray;
	takeModel.numMeshes = 0;
	takeModel.meshArray = null;
	
	this.numMaterials = takeModel.numMaterials;
	this.materialArray = takeModel.materialArray;
	takeModel.numMaterials = 0;
	takeModel.materialArray = null;
	
	this.numGroups = takeModel.numGroups;
	this.groupArray = takeModel.groupArray;
	takeModel.numGroups = 0;
	takeModel.groupArray = null;

	takeModel.dispose();
	}
else
	{
	// merge the arrays from takeModel
	mdlMesh newMeshArray[] = new mdlMesh[this.numMeshes+takeModel.numMeshes];
	
	// copy over current meshes
	for (int i=0;i<this.numMeshes;i++)
		{
		newMeshArray[i] = this.meshArray[i];
		this.meshArray[i] = null;
		}
	
	// copy over meshes from takeModel
	for (int i=0;i<takeModel.numMeshes;i++)
		{
		newMeshArray[this.numMeshes + i] = takeModel.meshArray[i];
		takeModel.meshArray[i] = null;
		}

	int meshOffset = this.numMeshes;
	this.numMeshes += takeModel.numMeshes;
	
	takeModel.numMeshes = 0;
	takeModel.meshArray = null;
	
	this.meshArray = newMeshArray;
	newMeshArray = null;
	
	
	// merge in the materials array
	int materialOffset = 0;

	// An out-of-range mergeWithMaterial appends takeModel's materials. An in-range one points
	// takeModel's groups at it, and takeModel's own materials are disposed with it.
	if (mergeWithMaterial < 0 || mergeWithMaterial >= this.numMaterials)
		{
		mdlMaterial newMaterialArray[] = new mdlMaterial[this.numMaterials+takeModel.numMaterials];
		
		// copy over current materials
		for (int i=0;i<this.numMaterials;i++)
			{
			newMaterialArray[i] = this.materialArray[i];
			this.materialArray[i] = null;
			}
		
		// copy over materials from takeModel
		for (int i=0;i<takeModel.numMaterials;i++)
			{
			newMaterialArray[this.numMaterials + i] = takeModel.materialArray[i];
			takeModel.materialArray[i] = null;
			}
		
		materialOffset = this.numMaterials;
		this.numMaterials += takeModel.numMaterials;
		
		takeModel.numMaterials = 0;
		takeModel.materialArray = null;
		
		this.materialArray = newMaterialArray;
		}
	else
		{
		for (int i=0;i<takeModel.numGroups;i++) takeModel.groupArray[i].materialIndex = mergeWithMaterial;
		}

	
	// merge in the groups array
	mdlGroup newGroupArray[] = new mdlGroup[this.numGroups+takeModel.numGroups];
	
	// copy over current groups
	for (int i=0;i<this.numGroups;i++)
		{
		newGroupArray[i] = this.groupArray[i];
		this.groupArray[i] = null;
		}

	// copy over groups from takeModel
	for (int i=0;i<takeModel.numGroups;i++)
		{
		newGroupArray[this.numGroups + i] = takeModel.groupArray[i];
		takeModel.groupArray[i] = null;
		
		// adjust the mesh and material reference
		if (newGroupArray[this.numGroups + i].meshIndex >= 0)
			{
			newGroupArray[this.numGroups + i].meshIndex += meshOffset;
			}
			
		if (newGroupArray[this.numGroups + i].materialIndex >= 0)
			{
			newGroupArray[this.numGroups + i].materialIndex += materialOffset;
			}
		}

	this.numGroups += takeModel.numGroups;
	
	takeModel.numGroups = 0;
	takeModel.groupArray = null;
	
	this.groupArray = newGroupArray;
	
	takeModel.dispose();
	}
}

public void mergeModel(mdlModel takeModel) {this.mergeModel(takeModel,-1);}

public void calculateBounds()
{
// An empty model keeps whatever bounds it had. The flag is only cleared by applyMatrix and
// mergeModel.
if (this.boundsAreUpToDate == true || this.numMeshes == 0) return;
this.boundsAreUpToDate = true;

// set up for mesh 0
this.meshArray[0].calculateBounds();

this.minX = this.meshArray[0].minX;
this.maxX = this.meshArray[0].maxX;
this.minY = this.meshArray[0].minY;
this.maxY = this.meshArray[0].maxY;
this.minZ = this.meshArray[0].minZ;
this.maxZ = this.meshArray[0].maxZ;

// check the rest of the meshes
for (int i=1;i<this.numMeshes;i++)
	{
	this.meshArray[i].calculateBounds();
	
	if (this.meshArray[i].minX < this.minX) this.minX = this.meshArray[i].minX;
	if (this.meshArray[i].maxX > this.maxX) this.maxX = this.meshArray[i].maxX;
	if (this.meshArray[i].minY < this.minY) this.minY = this.meshArray[i].minY;
	if (this.meshArray[i].maxY > this.maxY) this.maxY = this.meshArray[i].maxY;
	if (this.meshArray[i].minZ < this.minZ) this.minZ = this.meshArray[i].minZ;
	if (this.meshArray[i].maxZ > this.maxZ) this.maxZ = this.meshArray[i].maxZ;
	}
	
// fill out group bounds at same time
for (int g=0;g<this.numGroups;g++)
	{
	// Cleared so each group recomputes even if it believes its bounds are current.
	this.groupArray[g].boundsAreUpToDate = false;
	this.groupArray[g].calculateBounds(this);
	}
}

public void applyMatrix(matrix4x4 fromMatrix, boolean isRotation)
{
// The skeleton is moved with the meshes so bones stay aligned with the vertices.
if (this.skeleton != null) this.skeleton.applyMatrix(fromMatrix);
for (int i=0;i<this.numMeshes;i++) this.meshArray[i].applyMatrix(fromMatrix,isRotation);

this.boundsAreUpToDate = false;
}

public void offsetCenterToZero(double scaleFactor)
{
if (this.numMeshes == 0) return;

this.calculateBounds();

double centerX = (this.minX + this.maxX) * 0.5d;
double centerY = (this.minY + this.maxY) * 0.5d;
double centerZ = (this.minZ + this.maxZ) * 0.5d;

matrix4x4 thisMatrix = new matrix4x4();;

// get scale if specified
if (scaleFactor != 0.0d)
	{
	// scale to the range specifed
	double boundsX = this.maxX - this.minX;
	double boundsY = this.maxY - this.minY;
	if (boundsY > boundsX) boundsX = boundsY;
	
	double boundsZ = this.maxZ - this.minZ;
	// The largest extent of any axis is used for all three, so proportions are kept.
	if (boundsZ > boundsX) boundsX = boundsZ; // this uses the largest extent for all axes
	
	boundsX *= 0.5d;
	
	// After centering, the largest axis spans -scaleFactor to +scaleFactor. For example, extents
	// 4, 10 and 6 with scaleFactor 2 give 2/5 = 0.4. A model whose bounds are a single point must
	// not be given a nonzero scaleFactor, because boundsX would be 0.
	scaleFactor /= boundsX;
	
	thisMatrix.scaleMatrix(scaleFactor,scaleFactor,scaleFactor);
	}

// offset to zero
thisMatrix.translateMatrix(-centerX,-centerY,-centerZ);

this.applyMatrix(thisMatrix,false);
}

public void offset(double xAdjust, double yAdjust, double zAdjust)
{
if (this.numMeshes == 0) return;

matrix4x4 thisMatrix = new matrix4x4();
thisMatrix.createTranslateMatrix(xAdjust,yAdjust,zAdjust);
this.applyMatrix(thisMatrix,false);
}

public void scale(double xAdjust, double yAdjust, double zAdjust, boolean matchPolarity)
{
if (this.numMeshes == 0) return;

matrix4x4 thisMatrix = new matrix4x4();
thisMatrix.createScaleMatrix(xAdjust,yAdjust,zAdjust);
this.applyMatrix(thisMatrix,matchPolarity);
}

public void scale(double scaleAmount) {this.scale(scaleAmount,scaleAmount,scaleAmount,false);}

public void rotate(double degrees, double x, double y, double z)
{
if (this.numMeshes == 0) return;

matrix4x4 thisMatrix = new matrix4x4();
thisMatrix.createRotateMatrix(degrees,x,y,z);
this.applyMatrix(thisMatrix,true);
}

public void transferSmoothingGroups()
{
for (int i=0;i<this.numMeshes;i++) this.meshArray[i].transferSmoothingGroups(this,i);
}

public void createNormals(float smoothAngle)
{
for (int i=0;i<this.numMeshes;i++)
	{
	this.meshArray[i].createNormals(this,i,smoothAngle);
	}
}

public void createTangents(boolean onlyCreateForNormalUsage)
// tangents can be 4 dim, to properly transform bitangent from bumpmap space into object space
// otherwise a vector up/right cannot be predicted from u,v, so a bitangent cant be calculated automatically
{
// Only meshes used by a group whose material has a normal map (getTexture not -1) get tangents,
// and only if they have none yet.
if (onlyCreateForNormalUsage == true)
	{
	for (int g=0;g<this.numGroups;g++)
		{
		mdlGroup thisGroup = this.groupArray[g];
		
		if (thisGroup.materialIndex >= 0 && thisGroup.meshIndex >= 0)
			{
			// does this material use a normal map
			if (this.materialArray[thisGroup.materialIndex].getTexture(mdlMaterial.targetMap.normals) != -1)
				{
				// normal texture is declared, create tangents if needed
				mdlMesh thisMesh = this.meshArray[thisGroup.meshIndex];
				if (thisMesh.numTangents == 0) thisMesh.createTangents(this,thisGroup.meshIndex);
				}
			}
		}
	}
	else
	{
	for (int i=0;i<this.numMeshes;i++)
		{
		this.meshArray[i].createTangents(this,i);
		}
	}
}

public void makeSequentialVertices()
// this will break apart vertexes shared between groups
{
// meshes used with a normal map are handled first, matching the check in createTangents(true)

for (int g=0;g<this.numGroups;g++)
	{
	mdlGroup thisGroup = this.groupArray[g];
	
	if (thisGroup.materialIndex >= 0 && thisGroup.meshIndex >= 0)
		{
		// does this material use a normal map
		if (this.materialArray[thisGroup.materialIndex].getTexture(mdlMaterial.targetMap.normals) != -1)
			{
			// normal texture is declared, make sequential vertices if needed
			mdlMesh thisMesh = this.meshArray[thisGroup.meshIndex];
			if (thisMesh.sequentialVertices == false) thisMesh.makeSequentialVertices(this,thisGroup.meshIndex);
			}
		}
	}	

// ensure all meshes have sequential vertices
for (int i=0;i<this.numMeshes;i++) this.meshArray[i].makeSequentialVertices(this,i);
}

public void makeUniqueVertices(boolean recalcNormals)
// this will ensure every triangle has exclusive vertices
{
for (int i=0;i<this.numMeshes;i++)
	{
	this.meshArray[i].makeUniqueVertices(this,i,recalcNormals);
	}
}

public void adjustTranslucentMaterials(boolean callTextures)
{
for (int i=0;i<this.numMaterials;i++)
	{
	// Alpha below 1 turns back-face culling into translucent mode and stops depth writes. Opaque
	// materials are only flagged for a texture alpha check when callTextures is set.
	if (this.materialArray[i].materialAlpha < 1.0f)
		{
		// materialAlpha is set to suggest the possibility of translucency
		if (this.materialArray[i].culling == mdlMaterial.cullType.cullBack) this.materialArray[i].culling = mdlMaterial.cullType.translucent;
		this.materialArray[i].suppressDepth = true;
		}
		
	else if (callTextures == true) this.materialArray[i].checkTextureForAlpha = true;
	}
}

public mdlModel newModelOfNormals(float scale)
// builds a line model with one line per vertex, pointing along the normal
{
mdlModel newModel = new mdlModel();

// scale a unit vector to scale properly
float scaleCommon = 1.0f + scale * 0.25f;

int matIndex = newModel.addNewMaterial();
mdlMaterial mat = newModel.materialArray[matIndex];

mat.materialDiffuse[0] = 0.125f;
mat.materialDiffuse[1] = 1.0f;
mat.materialDiffuse[2] = 0.125f;
mat.materialAlpha = 0.65f;
mat.suppressDepth = true;

for (int i=0;i<this.numMeshes;i++)
	{
	mdlMesh sourceMesh = this.meshArray[i];
	mdlMesh thisMesh = new mdlMesh();
	
	int meshIndex = newModel.addMesh(thisMesh);
	
	boolean createVertsFromNormals = (sourceMesh.numNormals != 0);
	
	// Two points per vertex. For example, 100 vertices give 300 source floats and 600 here.
	thisMesh.locArray = new float[sourceMesh.numLocs * 2]; // double this number, as we will be interleaving loc start and loc end
	thisMesh.numLocs = 0;
	
	for (int k=0;k<sourceMesh.numLocs;k+=3) // this create a line per vertex, do not set normals as they are not used
		{
		// start loc
		thisMesh.locArray[thisMesh.numLocs++] = sourceMesh.locArray[k + 0];
		thisMesh.locArray[thisMesh.numLocs++] = sourceMesh.locArray[k + 1];
		thisMesh.locArray[thisMesh.numLocs++] = sourceMesh.locArray[k + 2];
		
		// end loc
		if (createVertsFromNormals == true)
			{
			thisMesh.locArray[thisMesh.numLocs++] = sourceMesh.locArray[k + 0] + sourceMesh.normalArray[k + 0] * scale;
			thisMesh.locArray[thisMesh.numLocs++] = sourceMesh.locArray[k + 1] + sourceMesh.normalArray[k + 1] * scale;
			thisMesh.locArray[thisMesh.numLocs++] = sourceMesh.locArray[k + 2] + sourceMesh.normalArray[k + 2] * scale;
			}
		else
			{
			thisMesh.locArray[thisMesh.numLocs++] = sourceMesh.locArray[k + 0] * scaleCommon;
			thisMesh.locArray[thisMesh.numLocs++] = sourceMesh.locArray[k + 1] * scaleCommon;
			thisMesh.locArray[thisMesh.numLocs++] = sourceMesh.locArray[k + 2] * scaleCommon;
			}
		}
	
	// link is made, now set the group
	int groupIndex = newModel.addEmptyGroup();
	mdlGroup group = newModel.groupArray[groupIndex];
	
	group.meshIndex = meshIndex;
	group.materialIndex = matIndex;
	
	// lines are drawn through the wireframe indices
	group.wireframeNumIndices = sourceMesh.numLocs / 3 * 2;
	group.wireframeIndices = new int[group.wireframeNumIndices];

	for (int k=0;k<group.wireframeNumIndices;k++) group.wireframeIndices[k] = k;
	}

// The model is flagged ready right away, so getState moves it to readyToPrepare.
newModel.setReadyState();

return(newModel);
}

public void ensureUniqueMaterialNames()
{
for (int m1=0;m1<this.numMaterials;m1++)
	{
	mdlMaterial mat1 = this.materialArray[m1];
	
	// Empty names get an index-based default. Earlier entries were all named in earlier passes, so
	// mat2's name is never null.
	if (mat1.materialName == null || mat1.materialName.length() == 0) mat1.materialName = "Material " + Integer.toString(m1);
	
	for (int m2=0;m2<m1;m2++)
		{
		mdlMaterial mat2 = this.materialArray[m2];
		
		// The earlier duplicate gets the later index. For example, two materials both named "A"
		// leave the first as "A [1]".
		if (mat2.materialName.equals(mat1.materialName) == true)
			{
			mat2.materialName += (" [" + Integer.toString(m1) + "]");
			}
		}
	}
}

public void ensureUniqueMeshNames()
{
for (int m1=0;m1<this.numMeshes;m1++)
	{
	mdlMesh mesh1 = this.meshArray[m1];
	
	if (mesh1.meshName == null || mesh1.meshName.length() == 0) mesh1.meshName = "Mesh " + Integer.toString(m1);
	
	for (int m2=0;m2<m1;m2++)
		{
		mdlMesh mesh2 = this.meshArray[m2];
		
		if (mesh2.meshName.equals(mesh1.meshName) == true) mesh2.meshName += (" [" + Integer.toString(m1) + "]");
		}
	}
}

public void ensureUniqueGroupNames()
{
for (int g1=0;g1<this.numGroups;g1++)
	{
	mdlGroup group1 = this.groupArray[g1];
	
	if (group1.groupName == null || group1.groupName.length() == 0) group1.groupName = "Group " + Integer.toString(g1);
	
	for (int g2=0;g2<g1;g2++)
		{
		mdlGroup group2 = this.groupArray[g2];
		
		if (group2.groupName.equals(group1.groupName) == true) group2.groupName += (" [" + Integer.toString(g1) + "]");
		}
	}
}

public void fileWrite(fileString writeFile, int tag)
{
// fileRead links groups to materials and meshes by name, so names are made unique before writing.
this.ensureUniqueMaterialNames();
this.ensureUniqueMeshNames();
this.ensureUniqueGroupNames();

writeFile.writeTag(tag,'[');
writeFile.writeCR();

for (int i=0;i<this.numMaterials;i++)
	{
	this.materialArray[i].fileWrite(this,writeFile,kTagStartMaterial,i);
	writeFile.writeCR();
	}

for (int i=0;i<this.numMeshes;i++)
	{
	this.meshArray[i].fileWrite(writeFile,kTagStartMesh,i);
	writeFile.writeCR();
	}

for (int i=0;i<this.numGroups;i++)
	{
	this.groupArray[i].fileWrite(this,writeFile,kTagStartGroup,i);
	writeFile.writeCR();
	}

if (this.skeleton != null)
	{
	this.skeleton.fileWrite(writeFile,kTagStartSkeleton);
	writeFile.writeCR();
	}
		
writeFile.writeEndTag();
}

public void fileRead(fileString readFile, fileReader reader)
{
// note: when this is called, data can be pre-existing

while (reader.readNextTag(readFile) == true && reader.readTag != fileString.kIntEndTag)
	{
	if (reader.readTag == kTagStartMaterial)
		{
		int index = this.addNewMaterial();
		
		this.materialArray[index].fileRead(this,readFile,reader);
		}
	else if (reader.readTag == kTagStartMesh)
		{
		int index = this.addEmptyMesh();
		
		this.meshArray[index].fileRead(readFile,reader);
		}
	else if (reader.readTag == kTagStartGroup)
		{
		int index = this.addEmptyGroup();
		
		this.groupArray[index].fileRead(readFile,reader);
		}
	else if (reader.readTag == kTagStartSkeleton)
		{
		this.skeleton = new mdlSkeleton();
		this.skeleton.fileRead(readFile,reader);
		}
	else reader.skipScopeOfTag(readFile);
	}

// cross index material and mesh references

for (int i=0;i<this.numGroups;i++)
	{
	mdlGroup thisGroup = this.groupArray[i];
	
	if (thisGroup.materialName != null)
		{
		// find this material
		thisGroup.materialIndex = this.numMaterials - 1;
		while (thisGroup.materialIndex >= 0)
			{
			if (this.materialArray[thisGroup.materialIndex].materialName != null && this.materialArray[thisGroup.materialIndex].materialName.equals(thisGroup.materialName) == true) break; // found it
			thisGroup.materialIndex--;
			}
			
		// The name is only a link used while loading, so it is cleared once resolved. Groups read
		// earlier already have null names and are skipped.
		thisGroup.materialName = null;
		}
		
	if (thisGroup.meshName != null)
		{
		// find this mesh
		thisGroup.meshIndex = this.numMeshes - 1;
		while (thisGroup.meshIndex >= 0)
			{
			if (this.meshArray[thisGroup.meshIndex].meshName != null && this.meshArray[thisGroup.meshIndex].meshName.equals(thisGroup.meshName) == true) break; // found it
			thisGroup.meshIndex--;
			}
			
		thisGroup.meshName = null;
		}
	}
}

public void fileSave(String filePath, String fileName)
{
fileString writeFile = new fileString();

this.fileWrite(writeFile,mdlModel.kTagStartModel);

myFile file = new myFile(filePath,fileName);

writeFile.copyToFile(file);
file.createTextFile();
file.dispose();
writeFile.dispose();
}

public void fileLoad(String filePath, String fileName)
{
myFile file = new myFile(filePath,fileName);

// A missing or empty file leaves the model unchanged. Unlike loadModel, this reads synchronously
// and does not sort meshes or change the state.
file.loadTextFromFile(true); // if not found, do nothing
if (file.textIsEmpty() == true)
	{
	file.dispose();
	return;
	}

fileString readFile = new fileString();

readFile.copyFromFile(file);
file.dispose();

fileReader reader = new fileReader();

while (reader.readNextTag(readFile) == true)
	{
	if (reader.readTag == mdlModel.kTagStartModel) this.fileRead(readFile,reader);
	else reader.skipScopeOfTag(readFile);
	}

reader.dispose();
readFile.dispose();
}
}
