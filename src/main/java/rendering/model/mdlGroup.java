/*
 * Holds one drawable part of a model: a run of triangle indices that points into one mesh and one
 * material of an mdlModel. It also keeps a bounding box and optional per-face flags. Indices come
 * in triples, one per triangle, and most methods walk them in steps of 3. fileRead and fileWrite
 * exchange the group through fileString tags. The derived data are the bounds, the wireframe edge
 * list and the face flags; each is rebuilt by its own method, which looks up the mesh through
 * meshIndex.
 */
package rendering.model;

import rendering.file.fileReader;
import rendering.file.fileString;

public class mdlGroup {
  public String groupName = null;
	public String materialName = null;
  public String meshName = null;
  public int    indiceBufferID = 0;  // OpenGL用インデックスバッファID
  public int    materialIndex = -1;
  public int    meshIndex = -1;

  public int    startIndice = 0;
  public int    numIndices = 0;

  public int[]  indicesLocs = null;
  public int[]  indicesUVs = null;
  public int[]  indicesNormals = null;

	// OpenGL用のインデックスリスト
	public int[]  indiceArray = null;

  // インデックスリストから、各三角面がどのsmoothGroup内に現れるかを格納する配列
  public int[]  smoothGroupArray = null;

  // ワイヤーフレーム表示用インデックスリスト
  public int[]  wireframeIndices = null;
  public int    wireframeBufferID = 0;  // OpenGL用インデックスバッファID
  public int    wireframeNumIndices = 0;  // インデックス数

  // 境界範囲
  public double  minX=0, maxX=0;
  public double  minY=0, maxY=0;
  public double  minZ=0, maxZ=0;
  public boolean boundsAreUpToDate = false;

  // タグ (for fileString)
  private static int kTagMaterial = fileString.tagToInt("ma");
  private static int kTagMesh = fileString.tagToInt("me");
  private static int kTagNumIndices = fileString.tagToInt("ni");
  private static int kTagIndices = fileString.tagToInt("in");
  private static int kTagDisabled = fileString.tagToInt("di");

	public boolean  disabled = false;

  // 面ごとのフラグ
  public boolean  faceFlags[] = null;

  // コンストラクタ
	// ----------------------------------------

  public mdlGroup() {
  }

	// デストラクタ
	// ----------------------------------------

  public void dispose() {
		// Only the buffer IDs are reset here; nothing in this class releases the OpenGL buffers
		// they name.
		indiceBufferID = 0;
		wireframeBufferID = 0;
		if (indiceArray != null) indiceArray = null;
		if (wireframeIndices != null) wireframeIndices = null;
    if (smoothGroupArray != null) smoothGroupArray = null;
    if (faceFlags != null) faceFlags = null;
    groupName = null;
    startIndice = 0;
    numIndices = 0;
    wireframeNumIndices = 0;
  }

  // コピー
	// ----------------------------------------

  public mdlGroup newCopy() {
    // Copies the index, wireframe and smooth-group arrays element by element. The buffer IDs,
    // faceFlags and the per-attribute arrays indicesLocs, indicesUVs and indicesNormals are not
    // carried over, so the copy starts with IDs of 0.
    mdlGroup group = new mdlGroup();
		int i;

		if (indiceArray != null) {
			group.numIndices = numIndices;
			group.indiceArray = new int[group.numIndices];
			for (i = 0; i < group.numIndices; i ++)
				group.indiceArray[i] = indiceArray[i];
		}
    if (wireframeIndices != null) {
      group.wireframeNumIndices = wireframeNumIndices;
      group.wireframeIndices = new int[group.wireframeNumIndices];
      for (i = 0; i < group.wireframeNumIndices; i ++)
        group.wireframeIndices[i] = wireframeIndices[i];
    }
    if (smoothGroupArray != null) {
      group.smoothGroupArray = new int[numIndices];
      for (i = 0; i < numIndices; i ++)
        group.smoothGroupArray[i] = smoothGroupArray[i];
    }
    group.groupName = groupName;
		group.materialName = materialName;
    group.meshName = meshName;
    group.materialIndex = materialIndex;
    group.meshIndex = meshIndex;
    group.startIndice = startIndice;
    group.minX = minX;
    group.maxX = maxX;
    group.minY = minY;
    group.maxY = maxY;
    group.minZ = minZ;
    group.maxZ = maxZ;
    group.boundsAreUpToDate = boundsAreUpToDate;
		group.disabled = disabled;
    return group;
  }

	// 境界を計算
	// ----------------------------------------

  public void calculateBounds(mdlModel model) {
		int    i;
    float  x,y,z;
  	mdlMesh mesh;
  
    // With no mesh, no indices or an empty mesh, the method returns and the old bounds stay as
    // they were.
    if (meshIndex < 0 || numIndices == 0) return;
    mesh = model.meshArray[meshIndex];
    if (mesh.numLocs == 0) return;
  
    // If the mesh's own bounds were stale, the mesh has changed, so the cached group bounds are
    // marked stale too and recomputed below.
    if (!mesh.boundsAreUpToDate) {
      mesh.calculateBounds();
      boundsAreUpToDate = false;
    }
    if (boundsAreUpToDate) return;
  
    boundsAreUpToDate = true;
    // Each index selects an xyz triple in locArray. For example, index 5 reads locArray[15], [16]
    // and [17]. The first vertex seeds min and max so that no sentinel values are needed.
    x = mesh.locArray[3 * indiceArray[0] + 0];
    minX = maxX = x;
    y = mesh.locArray[3 * indiceArray[0] + 1];
    minY = maxY = y;
    z = mesh.locArray[3 * indiceArray[0] + 2];
    minZ = maxZ = z;
    for (i = 1; i < numIndices; i ++) {
      x = mesh.locArray[3 * indiceArray[i] + 0];
      if (x < minX) minX = x;
      if (x > maxX) maxX = x;
      y = mesh.locArray[3 * indiceArray[i] + 1];
      if (y < minY) minY = y;
      if (y > maxY) maxY = y;
      z = mesh.locArray[3 * indiceArray[i] + 2];
      if (z < minZ) minZ = z;
      if (z > maxZ) maxZ = z;
    }
  }

	// ワイヤーフレーム用インデックスを作成
	// ----------------------------------------

  public void createWireframeIndices() {
    int i;

    // Returns early when a wireframe already exists, either as an array or as an uploaded buffer.
    if (wireframeNumIndices != 0 && (wireframeIndices != null || wireframeBufferID != 0)) return;
    if (numIndices == 0 || indiceArray == null) return;

    // 作業領域 (numIndices * 2 個必要)
    wireframeIndices = new int[numIndices*2];
    wireframeNumIndices = 0;
  
    // 全ての線分を取り出す
    for (i = 0; i < numIndices; i += 3) {
      addWireframeLine(indiceArray[i+0], indiceArray[i+1]);
      addWireframeLine(indiceArray[i+1], indiceArray[i+2]);
      addWireframeLine(indiceArray[i+2], indiceArray[i+0]);
    }

		// コピー
		int wireframeIndice2[] = new int[wireframeNumIndices];
		for (i = 0; i < wireframeNumIndices; i ++) wireframeIndice2[i] = wireframeIndices[i];
		wireframeIndices = wireframeIndice2;
  }

  private void addWireframeLine(int a, int b) {
    int i;

    // For groups under 10000 indices, each new edge is checked against every stored edge in both
    // directions, which costs quadratic time.
    if (numIndices < 10000) {
      // 配列末尾に追加(重複をチェック)
      for (i = 0; i < wireframeNumIndices; i += 2) {
        if (wireframeIndices[i] == b && wireframeIndices[i+1] == a) return;
        if (wireframeIndices[i] == a && wireframeIndices[i+1] == b) return;
      }
      wireframeIndices[wireframeNumIndices++] = a;
      wireframeIndices[wireframeNumIndices++] = b;
    }
    else {
      // 重複をいちいちチェックしていると時間がかかるので、大小関係で省略
      if (a < b) {
        // 小さい順に格納
        wireframeIndices[wireframeNumIndices++] = a;
        wireframeIndices[wireframeNumIndices++] = b;
      }
    }
  }

  // 頂点読み書きの向きを全て逆にする
	// ----------------------------------------

  public void reverseFaces() {
    // Swaps the first and third corner of each triangle in every index array that is present. This
    // flips the winding, keeps the middle corner, and keeps all the arrays aligned with each
    // other.
    int i, v;

    if (indiceArray != null) {
      for (i = 0; i < numIndices; i += 3) {
        v = indiceArray[i+0];
        indiceArray[i+0] = indiceArray[i+2];
        indiceArray[i+2] = v;
      }
    }
    if (indicesLocs != null) {
      for (i = 0; i < numIndices; i += 3) {
        v = indicesLocs[i+0];
        indicesLocs[i+0] = indicesLocs[i+2];
        indicesLocs[i+2] = v;
      }
    }
    if (indicesUVs != null) {
      for (i = 0; i < numIndices; i += 3) {
        v = indicesUVs[i+0];
        indicesUVs[i+0] = indicesUVs[i+2];
        indicesUVs[i+2] = v;
      }
    }
    if (indicesNormals != null) {
      for (i = 0; i < numIndices; i += 3) {
        v = indicesNormals[i+0];
        indicesNormals[i+0] = indicesNormals[i+2];
        indicesNormals[i+2] = v;
      }
    }
    if (smoothGroupArray != null) {
      for (i = 0; i < numIndices; i += 3) {
        v = smoothGroupArray[i+0];
        smoothGroupArray[i+0] = smoothGroupArray[i+2];
        smoothGroupArray[i+2] = v;
      }
    }
  }

  // インデックスを分割
	// ----------------------------------------

	public void splitIndices(int removedNumIndices, mdlGroup group) {
		int i, n;
		int oldIndices[];

		// 新しい配列を作る
		if (removedNumIndices < 0 || removedNumIndices >= numIndices) return;

		// Any indices group already had are discarded and replaced by the tail.
		if (group.indiceArray != null) {
			group.indiceArray = null;
			group.numIndices = 0;
		}

		oldIndices = indiceArray;
		n = numIndices;

		// 旧配列
		numIndices = removedNumIndices;
		indiceArray = new int[numIndices];
		for (i = 0; i < numIndices; i ++)
			indiceArray[i] = oldIndices[i];

		// 新配列
		group.numIndices = n - numIndices;
		group.indiceArray = new int[group.numIndices];
		for (i = 0; i < group.numIndices; i ++)
			group.indiceArray[i] = oldIndices[removedNumIndices + i];
	}

 	// ファイルから読み込み (fileStringのラッパー)
  // ----------------------------------------

  public void fileRead(fileString converter, fileReader reader) {
		// readData at entry holds the value of the tag that opened this group, which is used as
		// its name.
		groupName = reader.readData;

		while (reader.readNextTag(converter)) {
			// Stops at the end tag of this group's scope. Unknown tags are skipped along with
			// their whole nested scope.
			if (reader.readTag == fileString.kIntEndTag) break;
			if (reader.readTag == kTagMaterial) materialName = reader.readData;
			if (reader.readTag == kTagMesh) meshName = reader.readData;
			else if (reader.readTag == kTagDisabled) disabled = true;
			else if (reader.readTag == kTagNumIndices) {
        // The "ni" tag allocates indiceArray. It has to come before "in", which fills that array
        // and gives the count actually read.
        numIndices = reader.readDataAsInt(numIndices);
				indiceArray = new int[numIndices];
      }
			else if (reader.readTag == kTagIndices) numIndices = reader.readDataAsIntArray(indiceArray, numIndices);
			else reader.skipScopeOfTag(converter);
		}
	}
  
 	// 書き込み
  // ----------------------------------------

	public void fileWrite(mdlModel model, fileString converter, int tag, int index) {
		mdlMesh mesh;
		mdlMaterial material;
		// Empty group, material and mesh names are filled in with numbered defaults. This changes
		// the material and mesh objects in the model, not only the output.
		if (groupName == null || groupName.length() == 0) {
			groupName = "Group " + Integer.toString(index);
		}
		converter.writeTagWithString(tag, "\"" + groupName + "\"", '[');
    if (materialIndex >= 0) {
      material = model.materialArray[materialIndex];
      if (material.materialName == null || material.materialName.length() == 0) {
        material.materialName = "Material " + Integer.toString(materialIndex);
      }
      converter.writeTagWithString(kTagMaterial, "\"" + material.materialName + "\"", ' ');
    }
    if (meshIndex >= 0) {
      mesh = model.meshArray[meshIndex];
      if (mesh.meshName == null || mesh.meshName.length() == 0) {
        mesh.meshName = "Mesh " + Integer.toString(meshIndex);
      }
      converter.writeTagWithString(kTagMesh, "\"" + mesh.meshName + "\"", ' ');
    }
		if (disabled) converter.writeTag(kTagDisabled, ' ');
    // The index count is written before the indices, which is the order fileRead needs in order to
    // allocate first.
    if (numIndices != 0) {
      converter.writeTagWithInt(kTagNumIndices, numIndices, ' ');
			converter.writeCR();
      converter.writeTagWithIntArray(kTagIndices, indiceArray, numIndices, '\0');
      converter.writeCR();
		}
		converter.writeEndTag();
	}

	// 面フラグを作成
	// ----------------------------------------

  public void createFaceFlags(boolean value) {
    int i, n;

    if (faceFlags != null) faceFlags = null;
    // One flag per triangle. For example, 9 indices give 3 flags, all set to value.
    n = numIndices / 3;
    faceFlags = new boolean[n];
    for (i = 0; i < n; i ++) faceFlags[i] = value;
  }

	// フラグを設定する
	// ----------------------------------------

  // 指定した位置から radius 未満の頂点を持つ面のフラグを設定する
  public void setFaceFlags(mdlModel model,
    double x, double y, double z, double radius, boolean value)
  {
    int f, i, j;
    mdlMesh mesh;
    double x1,y1,z1;
    double r;

    // Does nothing until createFaceFlags has run. meshIndex must be a valid mesh.
    if (faceFlags == null) return;

    mesh = model.meshArray[meshIndex];

    f = 0;
    for (i = 0; i < numIndices; i += 3) {
      // A face is set to value as soon as any one of its three vertices lies strictly within
      // radius of (x, y, z). Faces with no such vertex keep their flags.
      for (j = i; j < i + 3; j ++) {
        x1 = mesh.locArray[indiceArray[j] * 3 + 0]; x1 -= x;
        y1 = mesh.locArray[indiceArray[j] * 3 + 1]; y1 -= y;
        z1 = mesh.locArray[indiceArray[j] * 3 + 2]; z1 -= z;
        r = Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1);
        if (r < radius) {
          faceFlags[f] = value;
          break;
        }
      }
      // f advances once per triangle, so it stays the face number that matches index i / 3.
      f ++;
    }
  }

  public void setFaceFlags(mdlModel model, int faceIndex, double radius, boolean value) {
    int i;
    mdlMesh mesh;
    double x,y,z;

    mesh = model.meshArray[meshIndex];
    // The centre is the first corner of the face. For example, faceIndex 2 reads indiceArray[6],
    // and that vertex's xyz starts at that value times 3 in locArray.
    i = indiceArray[faceIndex * 3] * 3;
    x = mesh.locArray[i+0];
    y = mesh.locArray[i+1];
    z = mesh.locArray[i+2];
    setFaceFlags(model, x, y, z, radius, value);
  }
  
}
