/*
 * Each test writes files into the user folder, loads them with loadModel and waits on a latch that
 * the completion task counts down. assertCounts then checks one mesh, three location floats a
 * vertex, three indices a triangle summed over all groups, the materials and the bones. The cube
 * OBJ and its MTL are rewritten before every test; other tests build their own text, COLLADA or
 * little-endian binary data. Two tests save a loaded model and load the copy back.
 */
package rendering.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rendering.platform.myFile;

// mdlModel.loadModel picks the importer from the file's extension; each one here gets a small file of its format.
@RunWith(RobolectricTestRunner.class)
public class mdlModelTest
{
    private static final String kDir = "[USER_DATA]/";

    /**
     * 8 corners and 6 quads, the first three red and the last three blue; each quad splits into
     * two triangles, giving 12.
     */
    private static final String kCube = "mtllib cube.mtl\n"
        + "v -1 -1 -1\nv 1 -1 -1\nv 1 1 -1\nv -1 1 -1\nv -1 -1 1\nv 1 -1 1\nv 1 1 1\nv -1 1 1\n"
        + "usemtl red\nf 1 4 3 2\nf 5 6 7 8\nf 1 2 6 5\nusemtl blue\nf 2 3 7 6\nf 3 4 8 7\nf 4 1 5 8\n";

    @Before
    public void setUp() throws IOException
    {
        myFile.theContext = RuntimeEnvironment.getApplication();
        write("cube.obj", kCube.getBytes());
        write("cube.mtl", "newmtl red\nKd 1 0 0\nnewmtl blue\nKd 0 0 1\n".getBytes());
    }

    private static void write(String name, byte[] data) throws IOException
    {
        Files.write(Paths.get(myFile.getFullPath(kDir, name, true)), data);
    }

    // the load runs on a worker thread; its completion task runs once the model is filled
    private static mdlModel load(String name) throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch(1);
        mdlModel model = new mdlModel();
        // The file name is the assertion message, so a load that never completes within 10 seconds
        // names its file.
        model.loadModel(loaded -> done.countDown(), kDir, name);
        assertTrue(name, done.await(10, TimeUnit.SECONDS));
        return model;
    }

    private static void assertCounts(mdlModel model, int vertices, int faces, int materials, int bones)
    {
        int indices = 0;
        for (int g = 0; g < model.numGroups; g++) indices += model.groupArray[g].numIndices;

        assertEquals(1, model.numMeshes);
        // numLocs counts floats, three per vertex: the cube's 8 vertices give 24.
        assertEquals(vertices * 3, model.meshArray[0].numLocs);
        assertEquals(faces * 3, indices);
        assertEquals(materials, model.numMaterials);
        // A model with no skeleton counts as having no bones.
        assertEquals(bones, model.skeleton == null ? 0 : model.skeleton.numBones);
    }

    @Test
    public void objCubeWithMtlMaterials() throws Exception
    {
        mdlModel model = load("cube.obj");

        assertCounts(model, 8, 12, 2, 0);
        // The second group holds the blue faces; its name is read through the group's
        // materialIndex.
        assertEquals("blue", model.materialArray[model.groupArray[1].materialIndex].materialName);
        // Kd 1 0 0 makes red's first diffuse component 1.0.
        assertEquals(1.0f, model.materialArray[model.groupArray[0].materialIndex].materialDiffuse[0], 0.0f);
    }

    // the README's example
    @Test
    public void exportedObjHoldsTheVerticesAndFaces() throws Exception
    {
        CountDownLatch saved = new CountDownLatch(1);
        mdlModel model = new mdlModel();
        // The save runs inside the completion task, after the model is filled, and the latch is
        // counted down only once the save returns.
        model.loadModel(loaded -> { loaded.saveObjFile("[USER_DATA]/", "copy.obj"); saved.countDown(); }, "[USER_DATA]/", "cube.obj");
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        mdlModel copy = load("copy.obj");

        // The copy is expected to carry no materials, only the same locations and indices.
        assertCounts(copy, 8, 12, 0, 0);
        assertArrayEquals(model.meshArray[0].locArray, copy.meshArray[0].locArray, 0.0f);
        for (int g = 0; g < 2; g++) assertArrayEquals(model.groupArray[g].indiceArray, copy.groupArray[g].indiceArray);
    }

    // negative indices count back from the vertices and texture coordinates read so far, which here are three and four
    @Test
    public void objFaceWithNegativeIndicesKeepsItsTextureCoordinates() throws Exception
    {
        // With 3 vertices and 4 texture coordinates read, -1/-1 picks vertex 3 (0,1,0) and
        // coordinate 4 (.9,.9), and -3/-3 picks vertex 1 and coordinate 2.
        write("tri.obj", "v 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvt .1 0\nvt .5 0\nvt .9 .9\nf -3/-3 -2/-2 -1/-1\n".getBytes());
        mdlMesh mesh = load("tri.obj").meshArray[0];

        // Finds the vertex by its y of 1 rather than by its place in the array, so the check holds
        // whatever order the mesh stores them in.
        for (int v = 0; v < mesh.numLocs / 3; v++)
            if (mesh.locArray[v * 3 + 1] == 1.0f) assertArrayEquals(new float[] {.9f, .9f}, Arrays.copyOfRange(mesh.uvArray, v * 2, v * 2 + 2), 0.0f);
    }

    @Test
    public void ownTextFormatKeepsTheCube() throws Exception
    {
        // The .txt extension makes loadModel read the format that fileSave writes.
        load("cube.obj").fileSave(kDir, "cube.txt");

        assertCounts(load("cube.txt"), 8, 12, 2, 0);
    }

    // a quad of two triangles, with the text of its positions and of its index list as given
    private static mdlModel loadDaeQuad(String name, String positions, String indices) throws Exception
    {
        // The VERTEX input at offset 0 makes each number in <p> a position index; the count of 12
        // is 4 vertices times 3.
        write(name, ("<?xml version=\"1.0\"?>\n<COLLADA version=\"1.4.1\"><library_geometries><geometry id=\"quad\"><mesh>\n"
            + "<source id=\"pos\"><float_array id=\"pos-array\" count=\"12\">" + positions + "</float_array></source>\n"
            + "<vertices id=\"verts\"><input semantic=\"POSITION\" source=\"#pos\"/></vertices>\n"
            + "<triangles count=\"2\"><input semantic=\"VERTEX\" source=\"#verts\" offset=\"0\"/><p>" + indices + "</p></triangles>\n"
            + "</mesh></geometry></library_geometries></COLLADA>\n").getBytes());
        return load(name);
    }

    @Test
    public void daeQuad() throws Exception
    {
        mdlModel model = loadDaeQuad("quad.dae", "0 0 0 1 0 0 1 1 0 0 1 0", "0 1 2 0 2 3");

        assertCounts(model, 4, 2, 0, 0);
        assertArrayEquals(new int[] {0, 1, 2, 0, 2, 3}, model.groupArray[0].indiceArray);
    }

    @Test
    public void daeQuadWithItsNumbersOverSeveralLines() throws Exception
    {
        // Newlines between the numbers must read the same as the spaces in daeQuad.
        mdlModel model = loadDaeQuad("lines.dae", "\n0 0 0\n1 0 0\n1 1 0\n0 1 0\n", "\n0 1 2\n0 2 3\n");

        assertCounts(model, 4, 2, 0, 0);
        assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0}, model.meshArray[0].locArray, 0.0f);
        assertArrayEquals(new int[] {0, 1, 2, 0, 2, 3}, model.groupArray[0].indiceArray);
    }

    // little-endian data as the binary readers take it
    private static ByteBuffer floats(ByteBuffer b, float... values)
    {
        for (float f : values) b.putFloat(f);
        return b;
    }

    private static ByteBuffer skip(ByteBuffer b, int count)
    {
        // allocate fills the buffer with zeros, so skipped bytes read back as zero.
        return b.position(b.position() + count);
    }

    private static ByteBuffer string(ByteBuffer b, String s)
    {
        // The length is the character count, which equals the byte count for the ASCII strings
        // used here.
        return b.putInt(s.length()).put(s.getBytes());
    }

    private static mdlModel loadBytes(String name, ByteBuffer b) throws Exception
    {
        write(name, Arrays.copyOf(b.array(), b.position()));
        return load(name);
    }

    @Test
    public void meshQuadWithABoneAsTextAndBinary() throws Exception
    {
        // bones: name, parent, location; meshes: name, uv layers, textures, vertices, faces
        StringBuilder text = new StringBuilder("1\nroot\n-1\n0 0 0\n1\nquad\n1\n0\n4\n");
        // Binary bone: a count of 1, the name as a length byte 4 and "root", parent -1 as a short,
        // then location 0 0 0.
        ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        floats(b.putInt(1).put((byte) 4).put("root".getBytes()).putShort((short) -1), 0, 0, 0);
        // One mesh named quad with 1 uv layer, 0 textures and 4 vertices.
        b.putInt(1).put((byte) 4).put("quad".getBytes()).putInt(1).putInt(0).putInt(4);
        for (int v = 0; v < 4; v++) // location, normal, colour, uv, (tangent,) bones, weights
        {
            // v & 1 and v >> 1 give the corners (0,0), (1,0), (0,1) and (1,1).
            text.append(v & 1).append(' ').append(v >> 1).append(" 0\n0 0 1\n255 255 255 255\n0 0\n0 0 0 0\n1 0 0 0\n");
            // The colour int -1 is four bytes of 255. After uv 0 0, the binary vertex has the
            // tangent 1 0 0 1 that the text one lacks, then 8 zero bytes of bone indices and
            // weights 1 0 0 0.
            floats(floats(b, v & 1, v >> 1, 0, 0, 0, 1).putInt(-1), 0, 0, 1, 0, 0, 1).putLong(0).putFloat(1).putLong(0).putInt(0);
        }
        write("quad.mesh.ascii", text.append("2\n0 1 2\n0 2 3\n").toString().getBytes());
        b.putInt(2).putInt(0).putInt(1).putInt(2).putInt(0).putInt(2).putInt(3);

        mdlModel model = load("quad.mesh.ascii");

        assertCounts(model, 4, 2, 1, 1);
        // The one material takes the mesh's name.
        assertEquals("quad", model.materialArray[0].materialName);
        assertCounts(loadBytes("quad.mesh", b), 4, 2, 1, 1);
    }

    @Test
    public void pmdQuadWithTwoMaterialsAndBones() throws Exception
    {
        ByteBuffer b = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
        // "Pmd" and version 1.0, then a 20-byte name and a 256-byte comment left zero, then 4
        // vertices.
        skip(floats(b.put("Pmd".getBytes()), 1), 20 + 256).putInt(4); // version, name, comment; vertices:
        for (int v = 0; v < 4; v++) // location, normal, uv, two bones, weight, edge
            floats(b, v & 1, v >> 1, 0, 0, 0, -1, 0, 0).putShort((short) (v & 1)).putShort((short) 0).put((byte) 100).put((byte) 0);
        // Six short indices: triangles 0 1 2 and 1 3 2.
        b.putInt(6).putShort((short) 0).putShort((short) 1).putShort((short) 2).putShort((short) 1).putShort((short) 3).putShort((short) 2);
        b.putInt(2); // materials: diffuse, shininess, specular, ambient, toon, edge, indices, texture
        // Each material covers 3 indices, so material 0 draws the first triangle and material 1
        // the second, and each gets its own group.
        for (int m = 0; m < 2; m++) skip(floats(b, 1, 1, 1, 1, 5, 0, 0, 0, 0.5f, 0.5f, 0.5f).put((byte) 0).put((byte) 0).putInt(3), 20);
        b.putShort((short) 2); // bones: name, parent, tail, type, IK, location
        // Bone names are zero-padded to 20 bytes, 6 + 14 and 3 + 17; center's parent is -1, arm's
        // is bone 0, and each location is 12 zero bytes.
        skip(skip(b.put("center".getBytes()), 14).putShort((short) -1).putShort((short) -1).put((byte) 0).putShort((short) 0), 12);
        skip(skip(b.put("arm".getBytes()), 17).putShort((short) 0).putShort((short) -1).put((byte) 0).putShort((short) 0), 12);
        // no IKs, morphs, display lists nor English names; toon textures; no rigid bodies nor joints
        skip(b.putShort((short) 0).putShort((short) 0).put((byte) 0).put((byte) 0).putInt(0).put((byte) 0), 1000).putInt(0).putInt(0);
        mdlModel model = loadBytes("quad.pmd", b);

        assertCounts(model, 4, 2, 2, 2);
        assertEquals(1, model.groupArray[1].materialIndex);
        assertEquals("arm", model.skeleton.boneArray[1].name);
    }

    @Test
    public void pmxQuadWithTwoMaterialsAndBones() throws Exception
    {
        ByteBuffer b = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
        // header: UTF-8, one extra uv, indices of 1 byte; names and comments
        floats(b.put("PMX ".getBytes()), 2).put(new byte[] {8, 1, 1, 1, 1, 1, 1, 1, 1}).putInt(0).putInt(0).putInt(0).putInt(0);
        b.putInt(4); // vertices: location, normal, uv, extra uv, one bone, edge
        // Each vertex has 12 floats, then weight type 0 with the single bone index v & 1, then
        // edge scale 1.
        for (int v = 0; v < 4; v++) floats(floats(b, v & 1, v >> 1, 0, 0, 0, -1, 0, 0, 1, 2, 3, 4).put((byte) 0).put((byte) (v & 1)), 1);
        b.putInt(6).put(new byte[] {0, 1, 2, 1, 3, 2}).putInt(0).putInt(2); // indices, no textures; materials:
        // Texture and sphere indices are -1, sphere mode 0, shared-toon flag 0 and toon index -1,
        // then an empty memo and 3 indices.
        for (int m = 0; m < 2; m++) // names, diffuse, specular, shininess, ambient, flags, edge, textures, toon, memo, indices
            string(floats(floats(string(string(b, "mat" + m), ""), 1, 1, 1, 1, 0, 0, 0, 5, 0.5f, 0.5f, 0.5f).put((byte) 0), 0, 0, 0, 1, 1)
                .put(new byte[] {-1, -1, 0, 0, -1}), "").putInt(3);
        b.putInt(2); // bones: names, location, parent, layer, flags, tail
        // A parent index byte of -1 makes center a root, arm's 0 points at center, and flags 0
        // give the tail as the three floats after them.
        floats(floats(string(string(b, "center"), ""), 0, 0, 0).put((byte) -1).putInt(0).putShort((short) 0), 0, 1, 0);
        floats(floats(string(string(b, "arm"), ""), 1, 0, 0).put((byte) 0).putInt(0).putShort((short) 0), 1, 1, 0);
        b.putInt(0).putInt(0).putInt(0).putInt(0); // no morphs, display frames, rigid bodies nor joints
        mdlModel model = loadBytes("quad.pmx", b);

        assertCounts(model, 4, 2, 2, 2);
        assertEquals("mat1", model.materialArray[model.groupArray[1].materialIndex].materialName);
        assertEquals("arm", model.skeleton.boneArray[1].name);
    }

    @Test
    public void missingFilesStillComplete() throws Exception
    {
        // Each importer must still run the completion task when its file is missing, or the wait
        // in load fails after 10 seconds; the model is left with no groups.
        for (String name : new String[] {"none.obj", "none.dae", "none.mesh", "none.pmd", "none.pmx", "none.txt"})
            assertEquals(name, 0, load(name).numGroups);
    }
}
