/*
 * Turns a model's meshes into Wavefront OBJ text and writes it to the file named by dir and
 * filename. For each mesh it writes the position, texture-coordinate and normal lines, then every
 * group whose meshIndex matches that mesh writes a group name, an optional material, smoothing
 * changes and face lines. Text builds up in a local String that is flushed into a fileString once
 * it passes 8192 characters. The fileString is handed to a myFile only after all meshes are
 * written.
 */
package rendering.file;

import rendering.model.mdlGroup;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.platform.myFile;

public class exportObj {
	public void saveObjFile(String dir, String filename, mdlModel model) {
		fileString stream = new fileString();
		stream.writeString("#\r\n# Wavefront OBJ file\r\n");
		// The material library is named after the OBJ file; a filename without ".obj" is
		// referenced unchanged.
		stream.writeString("#\r\n\r\nmtllib " + filename.replace(".obj", ".mtl") + "\r\n\r\n");
		// Names are made unique before any g or usemtl line is built from them.
		model.ensureUniqueMaterialNames();
		model.ensureUniqueGroupNames();
		for (int i = 0; i < model.numMeshes; i++) {
			mdlMesh mesh = model.meshArray[i];
			// Positions are stored as flat x,y,z triples, so 12 values give 4 points; this count
			// also drives the relative face indices below.
			int mesh_num_points = (mesh.numLocs / 3);
			String string = "";
			if (mesh.numLocs != 0) {
				string = "#\r\n# " + Integer.toString(mesh_num_points) + " vertices (" + Integer.toString(mesh.numLocs)
						+ " values)\r\n#\r\n";
				for (int o = 0; o < mesh.numLocs; o += 3) {
					if (string.length() > 8192) {
						stream.writeString(string);
						string = "";
					}
					string += "v " + Float.toString(mesh.locArray[o + 0]) + " " + Float.toString(mesh.locArray[o + 1])
							+ " " + Float.toString(mesh.locArray[o + 2]) + "\r\n";
				}
				stream.writeString(string);
			}
			if (mesh.numUVs != 0) {
				string = "#\r\n# " + Integer.toString(mesh_num_points) + " texCoords (" + Integer.toString(mesh.numUVs)
						+ " values)\r\n#\r\n";
				for (int o = 0; o < mesh.numUVs; o += 2) {
					if (string.length() > 8192) {
						stream.writeString(string);
						string = "";
					}
					string += "vt " + Float.toString(mesh.uvArray[o + 0]) + " " + Float.toString(mesh.uvArray[o + 1])
							+ "\r\n";
				}
				stream.writeString(string);
			}
			if (mesh.numNormals != 0) {
				string = "#\r\n# " + Integer.toString(mesh_num_points) + " normals (" + Integer.toString(mesh.numNormals)
						+ " values)\r\n#\r\n";
				for (int o = 0; o < mesh.numNormals; o += 3) {
					if (string.length() > 8192) {
						stream.writeString(string);
						string = "";
					}
					string += "vn " + Float.toString(mesh.normalArray[o + 0]) + " "
							+ Float.toString(mesh.normalArray[o + 1]) + " "
							+ Float.toString(mesh.normalArray[o + 2]) + "\r\n";
				}
				stream.writeString(string);
			}
			for (int r = 0; r < model.numGroups; r++) {
				mdlGroup group = model.groupArray[r];
				if (group.meshIndex != i || group.numIndices == 0) {
					continue;
				}
				string = "#\r\n# mesh with " + Integer.toString(group.numIndices / 3) + " faces ("
						+ Integer.toString(group.numIndices) + " indices)\r\n#\r\n";
				string += "g " + group.groupName + "\r\n";
				if (group.materialIndex >= 0) {
					string += "usemtl " + model.materialArray[group.materialIndex].materialName + "\r\n";
				} else if (group.materialName != null) {
					string += "usemtl " + group.materialName + "\r\n";
				}
				int lastGroup = -1;
				// For a mesh of 4 points, stored indices 0..3 are written as -4..-1, so -4 is the
				// first vertex of this block; only position indices are written, not texture or
				// normal indices.
				for (int z = 0; z < group.numIndices; z += 3) {
					int group_value = -1;
					// Smoothing comes from the mesh's per-vertex array, keyed by the face's first
					// index, or else from the group's array, keyed by index position; -1 means
					// there is no smoothing data and writes no line.
					if (mesh.smoothArray != null) {
						group_value = mesh.smoothArray[group.indiceArray[z]];
					} else if (group.smoothGroupArray != null) {
						group_value = group.smoothGroupArray[z];
					}
					// An s line is written only when the value changes, and 0 is written as s off.
					if (group_value != lastGroup && group_value != -1) {
						if (group_value == 0) {
							string += "s off\r\n";
						} else {
							string += "s " + Integer.toString(group_value) + "\r\n";
						}
						lastGroup = group_value;
					}
					if (string.length() > 8192) {
						stream.writeString(string);
						string = "";
					}
					// face indices are written relative to the end of this mesh's vertex block
					string += "f " + Integer.toString(group.indiceArray[z + 0] - mesh_num_points) + " "
							+ Integer.toString(group.indiceArray[z + 1] - mesh_num_points) + " "
							+ Integer.toString(group.indiceArray[z + 2] - mesh_num_points) + "\r\n";
				}
				stream.writeString(string);
			}
		}
		myFile datOut = new myFile(dir, filename);
		stream.copyToFile(datOut);
		stream.dispose();
		datOut.createTextFile();
		datOut.dispose();
	}
}
