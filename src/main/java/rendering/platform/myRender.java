/*
 * Wraps every OpenGL ES 3.0 call the renderer makes, keeping the GL state in static fields that
 * all methods share. classInit runs first: it queries limits and extensions, sizes the shared
 * custom-data arrays, binds one vertex array object and sets the default depth state.
 * prepareModelViaPlatform then uploads each model's index and vertex arrays into GPU buffers and
 * can drop the RAM copies. renderModel draws groups in up to three passes through renderGroup,
 * which calls setupShader to bind the program, textures, attributes, uniforms, blending and depth
 * mask, then drawGroup to issue the draw and endShader to disable the attributes. The mirror,
 * colour, depth, depth-test and stencil setters store modes that those drawing calls read later.
 */
package rendering.platform;

import android.opengl.GLES30;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import rendering.core.renderer;
import rendering.core.shaderConstants;
import rendering.core.shaderSetup;
import rendering.core.textures;
import rendering.model.mdlGroup;
import rendering.model.mdlMaterial;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;

/**
 * 渲染器：OpenGL ES 3.0接口实现。
 * 所有图形 API 调用都封装在这里。
 * 不要从代码的其他区域直接调用 GL。
 */
public class myRender {
    /**
     * Bytes per float, used to turn float counts into byte sizes for glBufferData and
     * glBufferSubData.
     */
    private static final int kSizeOfFloat = 4;
    private static final int kSizeOfInt16 = 2;
    /**
     * Integer.SIZE is 32 bits, and shifting right by 3 gives 4 bytes per int; this sizes 32-bit
     * index, bone-index and custom buffers.
     */
    private static final int kSizeOfInt32 = Integer.SIZE >> 3;

    //================================================================================================================//
    public enum capabilities
    {
        /** 支持非2的幂尺寸的纹理 */
        nonPotTexture,

        nonPotMipmap,						// Texture can have mipmap and still be NPOT

        nonPotMipRepeat,					// Texture can be NPOT and mipmap and repeat

        /** 可以使用 mipmap */
        canUseMipmap,

        /** 支持各向异性过滤 */
        canUseAnisotropic
    }
    private static final capabilities[] capabilities_values = capabilities.values();
    //================================================================================================================//

    /** 能力标志 */
    private static boolean glCapNonPotTexture;
    /**
     * Every capability flag starts false in determineCapabilities and is set only from
     * extension-string matches; getCapability reads them.
     */
    private static boolean glCapNonPotMipmap;
    private static boolean glCapNonPotMipRepeat;
    private static boolean glCapCanUseMipmap;
    private static boolean glCapAnisotropic;
    /** 着色器相关的扩展标志 */
    public static boolean ext_ARB_uniform_buffer_object;    
    /**
     * Public flags, each true when its extension name occurs anywhere in the concatenated
     * extension string.
     */
    public static boolean ext_NV_uniform_buffer_object;
    public static boolean ext_ARB_shader_texture_lod;
    public static boolean ext_EXT_shader_texture_lod;
    public static boolean ext_OES_standard_derivatives;
    /** 实现限制 */
	private static int glMaxVertexVectors;
    /**
     * Filled by determineCapabilities and never below 16384, because smaller reported values are
     * raised to that floor.
     */
    private static int glMaxUBOSize;
    private static int glMaxTextureSize;
    /** 自定义顶点数据（card_bones 着色器使用） */
    private static int customNum = 0;
    /**
     * Zero until the first card-bones model is prepared; prepareModelViaPlatform creates the
     * buffer once and setupShader re-uploads into it.
     */
    public static int customBufferID = 0;
    /**
     * Sized to customNum by determineCapabilities; in split mode both arrays hold 416 ints, and
     * setupShader uploads customArray2 when customUsingLastHalf is true, otherwise customArray.
     */
    public static int customArray[] = null;
    public static int customArray2[] = null;
    public static boolean customMustBeSplit = false;
    public static boolean customUsingLastHalf = false;
    /** 设置渲染器的标志 */
    private static boolean classIsInitialized = false;
    /**
     * These hold the modes last requested through the setters, so code that changes GL state
     * temporarily can restore it, as clearScreen does with depthOn.
     */
    private static boolean depthOn;
    private static boolean colorOn;
    private static boolean mirrorModeOn;
    /**
     * Multiplier applied to material alpha while mirror mode is on; a value of 1 leaves alpha and
     * blending choices unchanged.
     */
    private static float mirrorTranslucence;
    private static renderer.depthTestModes depthTestMode;
    private static renderer.stencilModes stencilMode;
    /** 管理纹理绑定 */
    private static myTexture renderTexture[] = new myTexture[]{null,null,null,null,null,null,null,null,null,null};

    /**
     * 查询渲染器的实现限制（顶点向量数、UBO 大小、最大纹理尺寸）
     * 以及扩展支持情况，并据此设置能力标志。
     */
    private static void determineCapabilities()
    {
    	// The order of these names matches the ext_ fields assigned below: index 0 to
    	// ext_ARB_uniform_buffer_object through index 4 to ext_OES_standard_derivatives.
    	final String[] EXTENSIONS = new String[]{"GL_ARB_uniform_buffer_object","GL_NV_uniform_buffer_object",
				"GL_ARB_shader_texture_lod","GL_EXT_shader_texture_lod","GL_OES_standard_derivatives"};
    	int[] glReturnedValue = new int[1];

    	/** 检测最大顶点着色器向量数 */
        GLES30.glGetIntegerv(GLES30.GL_MAX_VERTEX_UNIFORM_VECTORS, glReturnedValue,0);
        // glGetIntegerv writes into element 0 of the one-slot array, which is reused for every
        // query below.
        glMaxVertexVectors = glReturnedValue[0];

        /** 根据顶点向量上限创建自定义数组（不足时拆分为两半） */
        if (glMaxVertexVectors < 512) {
            // Below 512 vertex vectors the 832-int custom block is split into two arrays of 416
            // each; for example, a device reporting 256 takes this branch.
            customMustBeSplit = true;
            customNum = 416;
            customArray = new int [customNum];
            customArray2 = new int [customNum];
        } else {
            customMustBeSplit = false;
            customNum = 832;
            customArray = new int [customNum];
            customArray2 = null;
        }

        /** 检测 uniform 缓冲区大小，小于16384时使用16384 */
        glMaxUBOSize = 0;
        // A device reporting 8192 bytes is treated as 16384 after the check below; values of 16384
        // or more pass through unchanged.
        GLES30.glGetIntegerv(GLES30.GL_MAX_UNIFORM_BLOCK_SIZE, glReturnedValue,0);
        glMaxUBOSize = glReturnedValue[0];
        if (glMaxUBOSize < 16384) {
            glMaxUBOSize = 16384;
        }

        /** 检测最大纹理尺寸 */
        GLES30.glGetIntegerv(GLES30.GL_MAX_TEXTURE_SIZE, glReturnedValue,0);
        // Raised to 2048 when the device reports less, so getMaxTextureSize never returns below
        // 2048.
        glMaxTextureSize = glReturnedValue[0];
        if (glMaxTextureSize < 2048) {
            glMaxTextureSize = 2048;
        }

        /** 初始化能力标志 */
        glCapNonPotMipRepeat = false;
        glCapNonPotMipmap = false;
        glCapNonPotTexture = false;
        glCapCanUseMipmap = false;
        glCapAnisotropic = false;

        /** 获取并保存扩展字符串 */
        GLES30.glGetIntegerv(GLES30.GL_NUM_EXTENSIONS, glReturnedValue,0);
        // Each extension name is appended with a CRLF separator, and the checks below use
        // String.contains, a substring search, so a listed name also matches when it appears
        // inside a longer name.
        int countExt = glReturnedValue[0];
        String extensionString = "";
        for (int n=0;n<countExt;n++){
        	extensionString += GLES30.glGetStringi(GLES30.GL_EXTENSIONS, n) + "\r\n";
        }
        ext_ARB_uniform_buffer_object = extensionString.contains(EXTENSIONS[0]);
        ext_NV_uniform_buffer_object = extensionString.contains(EXTENSIONS[1]);
        ext_ARB_shader_texture_lod = extensionString.contains(EXTENSIONS[2]);
        ext_EXT_shader_texture_lod = extensionString.contains(EXTENSIONS[3]);
        ext_OES_standard_derivatives = extensionString.contains(EXTENSIONS[4]);

        /** 确认是否允许各向异性 */
        if (extensionString.contains("GL_EXT_texture_filter_anisotropic")) {
        	glCapAnisotropic = true;
        }

        /** 检测是否支持 mipmap 生成 */
        if (extensionString.contains("GL_EXT_framebuffer_object")) {
            // Mipmap generation is allowed if any one of these extensions is present; the else-if
            // chain stops at the first match, but every match sets the same flag.
            glCapCanUseMipmap = true;
        } else if (extensionString.contains("GL_OES_fbo_render_mipmap")) {
            glCapCanUseMipmap = true;
        } else if (extensionString.contains("GL_SGIS_generate_mipmap")) {
            glCapCanUseMipmap = true;
        } else if (extensionString.contains("GL_OES_framebuffer_object")) {
            glCapCanUseMipmap = true;
        } else if (extensionString.contains("GL_NV_texture_npot_2D_mipmap")) {
            glCapCanUseMipmap = true;
        } else if (extensionString.contains("GL_ANDROID_generate_mipmap")) {
            glCapCanUseMipmap = true;
        }

        /** 检测非2的幂纹理支持 */
        if (extensionString.contains("GL_OES_texture_npot")) {
            // The first matching extension in this order decides the NPOT flags: for example, a
            // device with only APPLE_texture_2D_limited_npot gets nonPotTexture but neither
            // nonPotMipmap nor nonPotMipRepeat.
            glCapNonPotMipRepeat = true;
            glCapNonPotMipmap = true;
            glCapNonPotTexture = true;
        } else if (extensionString.contains("GL_IMG_texture_npot")) {
            glCapNonPotMipRepeat = true;
            glCapNonPotMipmap = true;
            glCapNonPotTexture = true;
        } else if (extensionString.contains("APPLE_texture_2D_limited_npot")) {
            glCapNonPotTexture = true;
        } else if (extensionString.contains("GL_ARB_texture_non_power_of_two")) {
            glCapNonPotMipRepeat = true;
            glCapNonPotMipmap = true;
            glCapNonPotTexture = true;
        } else if (extensionString.contains("GL_ARB_texture_rectangle")) {
            glCapNonPotTexture = true;
        }

        /** 检测 Mipmapping 扩展是否也适用于非方阵纹理 */
        if (glCapNonPotTexture && extensionString.contains("GL_NV_texture_npot_2D_mipmap")) {
            // This upgrade applies only after some NPOT texture support was found above.
            glCapNonPotMipmap = true;
        }

        /** 定义是否应允许运行时mipmap生成 */
        if (glCapAnisotropic) {
            // Anisotropic support or NPOT mipmap support also turns on mipmap use, even when none
            // of the mipmap extensions matched.
            glCapCanUseMipmap = true;
        } else if (glCapNonPotMipmap) {
            glCapCanUseMipmap = true;
        }
    }
 
    /** 设置着色器：激活程序，绑定纹理和顶点属性，设置 uniform 变量与混合状态 */
    private static shaderSetup setupShader(renderer ifaceStk, mdlModel myModel, mdlGroup myGroup, renderer.renderModes renderMode,boolean alphaTest) {
    	
    	// Returns null for a disabled group, a fully transparent material or a shader of type
    	// none; renderGroup treats null as "draw nothing" and calls endShader only for a non-null
    	// result.
    	if (myGroup.disabled) return null;
    	shaderSetup matShader = null;
    	mdlMesh mesh = myModel.meshArray[myGroup.meshIndex];
        mdlMaterial mtl = myModel.materialArray[myGroup.materialIndex];    	
	    // Returns before any program is activated or any buffer bound, so a material with alpha 0
	    // leaves the GL state untouched.
	    if(mtl.materialAlpha == 0)return matShader;
        if(renderMode == renderer.renderModes.shadow) {
        	// The shadow setup is created on first use and kept on the material, so later shadow
        	// passes reuse it; makeReady gets true only in shadow mode.
        	if(mtl.shaderShadow == null) mtl.shaderShadow = new shaderSetup ();
        	matShader = mtl.shaderShadow;
        	matShader.makeReady(ifaceStk,myModel,myGroup,true);
        } else {
            matShader = mtl.shader;
        	matShader.makeReady(ifaceStk,myModel,myGroup,false);
        }
        // Deactivating here means no program from an earlier group stays current when this group
        // has no shader.
        if (matShader.useShader == shaderSetup.shaders.none) {
            myShaderProg.deactivate();
            return null;
        }

        /** 获取并激活着色器程序 */
        myShaderProg p = matShader.shaderProgram;
        // The program is made current before any texture, attribute or uniform setup for it below.
        p.activate();

        /** 啟用所需的所有纹理 */
        bindTexture(p.getSamplerID(myShaderProg.textureTypes.diffuse),	textures.getTexture(matShader.textureIndexDiffuse));
        bindTexture(p.getSamplerID(myShaderProg.textureTypes.emission),	textures.getTexture(matShader.textureIndexEmission));
        bindTexture(p.getSamplerID(myShaderProg.textureTypes.normals),	textures.getTexture(matShader.textureIndexNormals));
        bindTexture(p.getSamplerID(myShaderProg.textureTypes.specular),	textures.getTexture(matShader.textureIndexSpecular));
        bindTexture(p.getSamplerID(myShaderProg.textureTypes.shininess),textures.getTexture(matShader.textureIndexShininess));
        bindTexture(p.getSamplerID(myShaderProg.textureTypes.background3D), textures.getTexture(matShader.textureIndexBackground));
        bindTexture(p.getSamplerID(myShaderProg.textureTypes.background2D), textures.getTexture(matShader.textureIndexBackground2D));
        bindTexture(p.getSamplerID(myShaderProg.textureTypes.reflect),	textures.getTexture(matShader.textureIndexMMD));
        bindTexture(p.getSamplerID(myShaderProg.textureTypes.cardAlpha),	textures.getTexture(matShader.textureIndexCardAlpha));
        bindTexture(p.getSamplerID(myShaderProg.textureTypes.cardNormals),	textures.getTexture(matShader.textureIndexCardNormal));

        /** 设置所需的顶点属性（动态数据会重新上传） */
        if (mesh.locBufferID != 0) {
            // Positions are tightly packed xyz floats at offset 0; dynamic meshes re-upload their
            // whole array each draw, e.g. numLocs 300 writes 1200 bytes from offset 0.
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.locBufferID);
            if (mesh.dynamicLocs && mesh.numLocs != 0){
                GLES30.glBufferSubData(GLES30.GL_ARRAY_BUFFER, 0, mesh.numLocs * kSizeOfFloat, FloatBuffer.wrap(mesh.locArray));
            }
            int attr = p.getAttributeLocation(myShaderProg.attrTypes.position);
            GLES30.glVertexAttribPointer(attr, 3, GLES30.GL_FLOAT, false, 0, 0);
            GLES30.glEnableVertexAttribArray(attr);
        }
        if (matShader.useNormals) {
            // Unlike positions, this branch is gated by the shader's useNormals flag, not by the
            // buffer ID, so the mesh must have a normal buffer when that flag is set.
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.normalBufferID);
            if (mesh.dynamicNormals && mesh.numNormals != 0)
                GLES30.glBufferSubData(GLES30.GL_ARRAY_BUFFER, 0, mesh.numNormals * kSizeOfFloat, FloatBuffer.wrap(mesh.normalArray));
            int attr = p.getAttributeLocation(myShaderProg.attrTypes.normal);
            GLES30.glVertexAttribPointer(attr, 3, GLES30.GL_FLOAT, false, 0, 0);
            GLES30.glEnableVertexAttribArray(attr);
        }
        if (p.useTangents) {
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.tangentBufferID);
            if (mesh.dynamicTangents && mesh.numTangents != 0){
                GLES30.glBufferSubData(GLES30.GL_ARRAY_BUFFER, 0, mesh.numTangents * kSizeOfFloat, FloatBuffer.wrap(mesh.tangentArray));
            }
            int attr = p.getAttributeLocation(myShaderProg.attrTypes.tangent);
            // Tangents use 4 floats per vertex, unlike the 3 used for positions and normals.
            GLES30.glVertexAttribPointer(attr, 4, GLES30.GL_FLOAT, false, 0, 0);
            GLES30.glEnableVertexAttribArray(attr);
        }
        if (matShader.useTexCoords) {
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.uvBufferID);
            if (mesh.dynamicUVs && mesh.numUVs != 0){
                GLES30.glBufferSubData(GLES30.GL_ARRAY_BUFFER, 0, mesh.numUVs * kSizeOfFloat, FloatBuffer.wrap(mesh.uvArray));
            }
            int attr = p.getAttributeLocation(myShaderProg.attrTypes.texcoord);
            // Texture coordinates are 2 floats per vertex from the UV buffer filled in
            // prepareModelViaPlatform.
            GLES30.glVertexAttribPointer(attr, 2, GLES30.GL_FLOAT, false, 0, 0);
            GLES30.glEnableVertexAttribArray(attr);
        }
        if (p.useBones) {
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.boneIndexBufferID);
            int attr1 = p.getAttributeLocation(myShaderProg.attrTypes.boneIndex);
            // glVertexAttribIPointer keeps bone indices as integers in the shader rather than
            // converting them to floats; each vertex has 4 indices and 4 matching weights.
            GLES30.glVertexAttribIPointer(attr1,4,GLES30.GL_INT,0,0);
            GLES30.glEnableVertexAttribArray(attr1);

            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.boneWeightBufferID);
            int attr2 = p.getAttributeLocation(myShaderProg.attrTypes.boneWeight);
            GLES30.glVertexAttribPointer(attr2, 4, GLES30.GL_FLOAT, false, 0, 0);
            GLES30.glEnableVertexAttribArray(attr2);
        }
        if(matShader.useShader == shaderSetup.shaders.card_bones || matShader.useShader == shaderSetup.shaders.card_bones_1light ||
           matShader.useShader == shaderSetup.shaders.card_bones_shadow) {
            // Card-bone shaders read one integer per vertex from the bone-index buffer; when
            // useBones is also set, this later pointer call on the same location replaces the
            // 4-component layout set above.
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.boneIndexBufferID);
            final int loc = p.getAttributeLocation(myShaderProg.attrTypes.boneIndex);
            GLES30.glVertexAttribIPointer(loc,1,GLES30.GL_INT,0,0);
            GLES30.glEnableVertexAttribArray(loc);
        }
        if(matShader.useShader == shaderSetup.shaders.card_bones || matShader.useShader == shaderSetup.shaders.card_bones_1light) {
            // The chosen custom half is re-uploaded on every draw: customNum ints times 4 bytes,
            // e.g. 416 × 4 = 1664 bytes in split mode.
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, customBufferID);
        	if(customUsingLastHalf == true) {
        		GLES30.glBufferSubData(GLES30.GL_ARRAY_BUFFER, 0, customNum * kSizeOfInt32, IntBuffer.wrap(customArray2));
        	} else {
        		GLES30.glBufferSubData(GLES30.GL_ARRAY_BUFFER, 0, customNum * kSizeOfInt32, IntBuffer.wrap(customArray));
        	}
            final int loc = p.getAttributeLocation(myShaderProg.attrTypes.custom);
            GLES30.glVertexAttribIPointer(loc,1,GLES30.GL_INT,0,0);
            GLES30.glEnableVertexAttribArray(loc);
        }

        /** 绑定索引缓冲区：绘制线框时使用线框索引 */
        boolean drawWire = (myGroup.wireframeBufferID != 0 && matShader.useIndices && 
        	(renderMode == renderer.renderModes.wireframe || myGroup.indiceBufferID==0));        
        // renderGroup recomputes the same drawWire expression to choose the draw call, so both
        // must stay identical or the bound element buffer will not match the primitive type and
        // count drawn.
        if (drawWire){
        	GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, myGroup.wireframeBufferID);
        } else if (matShader.useIndices) {
            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, myGroup.indiceBufferID);
        }

        /** 设置 uniform 变量（镜像模式下临时乘上镜像透明度） */
        float actualTranslucence = 1;
        // The saved original alpha is held in actualTranslucence, and the material's alpha is
        // scaled in place so setUniforms sees the mirrored value.
        if (mirrorModeOn == true) {
            actualTranslucence = mtl.materialAlpha;
            mtl.materialAlpha *= mirrorTranslucence;
        }
        
        // Passes whether the stencil mode is creation and whether mirror mode is on, both read
        // from the static state set by the setters.
        matShader.setUniforms(ifaceStk,myModel, myGroup, stencilMode == renderer.stencilModes.creation, mirrorModeOn);

        // Restoring keeps the scaling from building up across draws: alpha 0.8 with translucence
        // 0.5 is sent as 0.4, then reset to 0.8 instead of becoming 0.2 next time.
        if (mirrorModeOn){ 
        	mtl.materialAlpha = actualTranslucence;
        }

        // alphaTest is true only for renderGroup's depth-only pass, which sets a minimum alpha of
        // 0.8.
        if (alphaTest){
            matShader.shaderProgram.setVariableFloat(shaderConstants.constantTypes.alphaMin, 0.8f);
		}

        /** 混合或禁用混合 */
        if (mtl.suppressAlpha) {
        	// This runs after the alpha-test setting above, so for materials with suppressAlpha
        	// the value -1 overrides any 0.8 just set.
        	GLES30.glDisable(GLES30.GL_BLEND);
			matShader.shaderProgram.setVariableFloat(shaderConstants.constantTypes.alphaMin, -1);
		} else if ((matShader.useBlending == false) && (mirrorModeOn == false || mirrorTranslucence == 1)) {
        	GLES30.glDisable(GLES30.GL_BLEND);
        }else {
        	GLES30.glEnable(GLES30.GL_BLEND);
        	// Premultiplied colours already carry alpha, so the source factor is ONE instead of
        	// SRC_ALPHA.
        	if (matShader.premultiplied) {
            	GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
			} else {
            	GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
			}
        }

        /** 按需启用或禁用深度写入 */
        GLES30.glDepthMask(!(matShader.suppressDepth || !depthOn));
        return matShader;
    }
    
    /** 结束渲染：禁用着色器启用的顶点属性 */
    private static void endShader(renderer ifaceStk,mdlModel myModel, mdlGroup myGroup, shaderSetup matShader) {

    	// These early exits repeat setupShader's, so attributes are disabled only for groups where
    	// setupShader got as far as enabling them.
    	if (myGroup.disabled == true) return;
        mdlMesh mesh = myModel.meshArray[myGroup.meshIndex];
        mdlMaterial mtl = myModel.materialArray[myGroup.materialIndex];
	    if(mtl.materialAlpha == 0)return;
	    if (matShader.useShader == shaderSetup.shaders.none) {
	        myShaderProg.deactivate();
	        return;
	    }
        myShaderProg p = matShader.shaderProgram;
        // Each attribute is disabled under the same condition that enabled it in setupShader; a
        // change to one method's conditions needs the same change in the other.
        if (mesh.locBufferID != 0){
            int cPos = p.getAttributeLocation(myShaderProg.attrTypes.position);
            GLES30.glDisableVertexAttribArray(cPos);
        }
        if (matShader.useNormals) {
            int attr = p.getAttributeLocation(myShaderProg.attrTypes.normal);
            GLES30.glDisableVertexAttribArray(attr);
        }
        if (p.useTangents) {
            int attr = p.getAttributeLocation(myShaderProg.attrTypes.tangent);
            GLES30.glDisableVertexAttribArray(attr);
        }
        if (matShader.useTexCoords) {
            int attr = p.getAttributeLocation(myShaderProg.attrTypes.texcoord);
            GLES30.glDisableVertexAttribArray(attr);
        }
        if (p.useBones) {
            int attr = p.getAttributeLocation(myShaderProg.attrTypes.boneIndex);
            GLES30.glDisableVertexAttribArray(attr);
            attr = p.getAttributeLocation(myShaderProg.attrTypes.boneWeight);
            GLES30.glDisableVertexAttribArray(attr);
        }
        if (matShader.useShader == shaderSetup.shaders.card_bones || matShader.useShader == shaderSetup.shaders.card_bones_1light ||
            matShader.useShader == shaderSetup.shaders.card_bones_shadow) {
         // Card-bone shaders enabled the bone-index location separately in setupShader, so it is
         // disabled here too.
         int attrIdx = p.getAttributeLocation(myShaderProg.attrTypes.boneIndex);
         GLES30.glDisableVertexAttribArray(attrIdx);
     	}
    }
     
    public static void classInit() {	
    	// The flag is set before any GL work, so a second call returns at once and repeats no
    	// query or VAO creation.
    	if(classIsInitialized)return;
	    classIsInitialized = true;
	    determineCapabilities();
		int vaoID[] = new int[1];
	    // One vertex array object is generated and left bound; no code here rebinds it, so every
	    // attribute pointer set in setupShader is recorded in it.
	    GLES30.glGenVertexArrays(1, vaoID, 0);
	    GLES30.glBindVertexArray(vaoID[0]);

        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        /** 设置默认深度模式*/
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        // LEQUAL here corresponds to the closerOrEqual mode stored in depthTestMode below, keeping
        // the field and the GL state in step.
        GLES30.glDepthFunc(GLES30.GL_LEQUAL);
        GLES30.glClearDepthf(1.0f);
        
        // These defaults must match the GL state just set: colour and depth writes on, no
        // mirroring, depth test closer-or-equal and stencil off.
        colorOn = true;
        depthOn = true;
        mirrorModeOn = false;
        mirrorTranslucence = 1.0f;
        depthTestMode = renderer.depthTestModes.closerOrEqual;
        stencilMode = renderer.stencilModes.disabled;
	    // Runs after determineCapabilities, so the limits and extension flags are already filled
	    // when shaderSetup initialises.
	    shaderSetup.classInit();
    }
    
    public static int getMaxVertexVectors(){
    	return glMaxVertexVectors;
    }
    public static int getMaxUBOSize(){
    	return glMaxUBOSize;
    }
    public static int getMaxTextureSize(){
        return glMaxTextureSize;
    }
    /** 检查当前渲染器实现是否支持所指定的功能*/
    public static boolean getCapability(capabilities cap){
        // Each constant maps to one flag; the default branch is not reached for any of the five
        // current constants.
        switch (cap){
            case nonPotTexture  : return glCapNonPotTexture;
            case nonPotMipmap   : return glCapNonPotMipmap;
            case nonPotMipRepeat: return glCapNonPotMipRepeat;
            case canUseMipmap   : return glCapCanUseMipmap;
            case canUseAnisotropic: return glCapAnisotropic;
            default: return false;
        }
    }
    /** 设置视口维度 */
    public static void setViewPort(double view[]){
        // The double values are truncated by the int cast, e.g. a width of 10.7 becomes 10.
        GLES30.glViewport((int)view[0], (int)view[1], (int)view[2], (int)view[3]);
    }
    /** 清除屏幕 为黑色或所需颜色
     * 如果指定颜色为 null，则保留之前指定的颜色
     * clearDepth 为 true 时同时清除深度缓冲区 */
    public static void clearScreen(float color[], boolean clearDepth) {
        // A null colour keeps whatever clear colour was set before, including the black set in
        // classInit.
        if (color != null) GLES30.glClearColor(color[0], color[1], color[2], color[3]);
        if (clearDepth) {
            // glClear respects the depth write mask, so writing is forced on for the clear and
            // then restored to the mode stored in depthOn.
            GLES30.glDepthMask(true);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
            GLES30.glDepthMask(depthOn);
        } else {
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        }
    }

    /** 将所请求的纹理绑定到指定的纹理槽*/
    public static void bindTexture(int slot, myTexture loadedTexture) {
        // Slot -1 means the program has no such sampler; any other slot must be 0 to 9 to index
        // renderTexture.
        if (slot == -1) return;
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0+ slot);
        // The texture currently recorded in this slot is unbound first, so at most one texture per
        // slot is tracked.
        if (renderTexture[slot] != null) renderTexture[slot].textureUnbind();
        if (loadedTexture != null) loadedTexture.textureBind();
        // Recording null clears the slot, so the next bind to it has nothing to unbind.
        renderTexture[slot] = loadedTexture;
    }
    
    /** 为模型创建 GPU 缓冲区并上传索引和顶点数据，不保留数据时释放内存中的副本 */
    public static void prepareModelViaPlatform(mdlModel myModel) {
        // Models in any other state are left untouched; renderGroup and renderModel reach this
        // through prepareForRender.
        if (!(myModel.getState()== mdlModel.modelState.readyToPrepare)) return;
        
        for (int loop = 0; loop < myModel.numGroups; loop++) {
            mdlGroup group = myModel.groupArray[loop];

            /** 位置数组超过 65535 个顶点（每顶点 3 个浮点）时使用 32 位索引 */
            
            boolean treatAsUint = (myModel.meshArray[group.meshIndex].numLocs > 196605);
            // numLocs counts floats, 3 per vertex, and 196605 = 65535 × 3; a mesh with 65536
            // vertices has 196608 floats and so gets 32-bit indices. Buffers are made only when
            // none exists yet and there are indices to upload.
            if (group.indiceBufferID == 0 && group.numIndices != 0 && group.indiceArray != null) {
                if (treatAsUint) {
                	int buffer[] = new int[1];
                    GLES30.glGenBuffers(1,buffer,0);
                    group.indiceBufferID = buffer[0];
                    GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, group.indiceBufferID);
                    GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, group.numIndices * kSizeOfInt32, IntBuffer.wrap(group.indiceArray), GLES30.GL_STATIC_DRAW);
                } else {
                    // Each int index is narrowed to a short, keeping its low 16 bits; drawGroup
                    // reads them as GL_UNSIGNED_SHORT, so 40000 is stored as -25536 and drawn as
                    // 40000 again.
                    ShortBuffer bufferTemp = ShortBuffer.allocate(group.numIndices);
                    for (int loop2 = 0; loop2 < group.numIndices; loop2++) {
                        bufferTemp.put((short) group.indiceArray[loop2]);
                    }
                    // Puts the buffer position back to 0 after the puts, so the upload starts at
                    // the first index.
                    bufferTemp.rewind();
                	
                	int buffer[] = new int[1];
                    GLES30.glGenBuffers(1,buffer,0);
                    group.indiceBufferID = buffer[0];
                    GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, group.indiceBufferID);
                    GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, group.numIndices * kSizeOfInt16, bufferTemp, GLES30.GL_STATIC_DRAW);
                }	
                /** 索引已上传；若模型启用线框，则生成线框索引*/
                if (myModel.wireframeEnabled) group.createWireframeIndices();
            }
            // Wireframe indices use the same 16- or 32-bit choice as the triangle indices,
            // matching the type drawGroup passes for lines.
            if (group.wireframeBufferID == 0 && group.wireframeNumIndices != 0 && group.wireframeIndices != null) {
                if (treatAsUint) {
                	int buffer[] = new int[1];
                    GLES30.glGenBuffers(1,buffer,0);
                    group.wireframeBufferID = buffer[0];
                    GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, group.wireframeBufferID);
                    GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, group.wireframeNumIndices * kSizeOfInt32, IntBuffer.wrap(group.wireframeIndices), GLES30.GL_STATIC_DRAW);
                } else {
                    ShortBuffer bufferTemp = ShortBuffer.allocate(group.wireframeNumIndices);
                    for (int loop2 = 0; loop2 < group.wireframeNumIndices; loop2++) {
                        bufferTemp.put((short) group.wireframeIndices[loop2]);
                    }
                    bufferTemp.rewind();
                    
                	int buffer[] = new int[1];
                    GLES30.glGenBuffers(1,buffer,0);
                    group.wireframeBufferID = buffer[0];
                    GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, group.wireframeBufferID);
                    GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, group.wireframeNumIndices * kSizeOfInt16, bufferTemp, GLES30.GL_STATIC_DRAW);
                }
            }
        }
        /** 加载网格数据*/
        int buffer[] = new int[1];
        for (int loop = 0; loop < myModel.numMeshes; loop++) {
            mdlMesh mesh = myModel.meshArray[loop];
            // Each vertex buffer is created only while its ID is 0 and its count is non-zero, so
            // calling this again skips buffers already uploaded.
            if (mesh.locBufferID == 0 && mesh.numLocs != 0) {
                GLES30.glGenBuffers(1,buffer,0);
                mesh.locBufferID = buffer[0];
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.locBufferID);
                GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, mesh.numLocs * kSizeOfFloat, FloatBuffer.wrap(mesh.locArray), GLES30.GL_STATIC_DRAW);
            }
            if (mesh.normalBufferID == 0 && mesh.numNormals != 0) {
                GLES30.glGenBuffers(1,buffer,0);
                mesh.normalBufferID = buffer[0];
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.normalBufferID);
                GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, mesh.numNormals * kSizeOfFloat, FloatBuffer.wrap(mesh.normalArray), GLES30.GL_STATIC_DRAW);
            }
            if (mesh.tangentBufferID == 0 && mesh.numTangents != 0) {
                GLES30.glGenBuffers(1,buffer,0);
                mesh.tangentBufferID = buffer[0];
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.tangentBufferID);
                GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, mesh.numTangents * kSizeOfFloat, FloatBuffer.wrap(mesh.tangentArray), GLES30.GL_STATIC_DRAW);
            }
            if (mesh.uvBufferID == 0 && mesh.numUVs != 0) {
            	/** 纹理自上而下存储时翻转 UV（立方体贴图和背景除外）*/
                if (myTexture.kTextureTopToBottom && (mesh.uvIsInverted == false)) {
                    int isCube = 0;
                    if (myModel.numMaterials != 0) {
                        int texNum = myModel.materialArray[0].getTexture(mdlMaterial.targetMap.diffuse);
                        if ((texNum >= 0 && textures.textureIsCubeMap(texNum)) 
                        		|| myModel.materialArray[0].shaderType == shaderSetup.shaderRequest.background) isCube = 1;
                    }
                    if (isCube==0) mesh.invertUVs();
                }
                GLES30.glGenBuffers(1,buffer,0);
                mesh.uvBufferID = buffer[0];
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.uvBufferID);
                GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, mesh.numUVs *kSizeOfFloat, FloatBuffer.wrap(mesh.uvArray), GLES30.GL_STATIC_DRAW);
            }
            // With a skeleton both bone indices and weights are uploaded; these branches do not
            // check for existing bone buffer IDs.
            if (myModel.skeleton != null && myModel.skeleton.numBones != 0) {
                GLES30.glGenBuffers(1,buffer,0);
                mesh.boneIndexBufferID = buffer[0];
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.boneIndexBufferID);
                GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, mesh.numBoneIndexes * kSizeOfInt32, IntBuffer.wrap (mesh.boneIndexArray), GLES30.GL_STATIC_DRAW);
                GLES30.glGenBuffers(1,buffer,0);
                mesh.boneWeightBufferID = buffer[0];
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.boneWeightBufferID);
                GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, mesh.numBoneWeights *kSizeOfFloat, FloatBuffer.wrap(mesh.boneWeightArray), GLES30.GL_STATIC_DRAW);
            } 
            else if (myModel.materialArray[0].shaderCat == shaderSetup.shaderCategory.cardBones) {// 无骨架的 cardBones 模型只需骨骼索引
                GLES30.glGenBuffers(1,buffer,0);
                mesh.boneIndexBufferID = buffer[0];
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mesh.boneIndexBufferID);
                GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, mesh.numBoneIndexes * kSizeOfInt32, IntBuffer.wrap (mesh.boneIndexArray), GLES30.GL_STATIC_DRAW);        	
            }
            // Created with the initial customArray contents; setupShader later overwrites it with
            // glBufferSubData, so it must already hold customNum ints.
            if (customBufferID == 0 && myModel.materialArray[0].shaderCat == shaderSetup.shaderCategory.cardBones) {
            	// 共享的自定义缓冲区只创建一次
                GLES30.glGenBuffers(1,buffer,0);
                customBufferID = buffer[0];
                GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, customBufferID);
                GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, customNum * kSizeOfInt32, IntBuffer.wrap (customArray), GLES30.GL_STATIC_DRAW);            	
            }
        }    
        /** 释放 RAM 数据？ */
        if (!myModel.keepData) {
            // RAM copies are dropped only after every upload above; dynamic arrays are kept
            // because setupShader re-uploads them on each draw.
            for (int loop = 0; loop < myModel.numGroups; loop++) {
                mdlGroup group = myModel.groupArray[loop];
                if (group.indiceArray != null) group.indiceArray = null;
                if (group.wireframeIndices != null) group.wireframeIndices = null;
            }
            for (int loop = 0; loop < myModel.numMeshes; loop++) {
                mdlMesh mesh = myModel.meshArray[loop];
                // Positions of meshes above 196605 floats are kept, because renderGroup decides
                // 32-bit indices from numLocs and zeroing it would switch those meshes to 16-bit
                // index reads.
                if (mesh.dynamicLocs == false && mesh.numLocs != 0 && mesh.numLocs <= 196605) {
                    mesh.locArray = null;
                    mesh.numLocs = 0;
                }
                if (mesh.dynamicNormals == false && mesh.numNormals != 0) {
                    mesh.normalArray = null;
                    mesh.numNormals = 0;
                }
                if (mesh.dynamicTangents == false && mesh.numTangents != 0) {
                    mesh.tangentArray = null;
                    mesh.numTangents = 0;
                }
                if (mesh.dynamicUVs == false && mesh.numUVs != 0) {
                    mesh.uvArray = null;
                    mesh.numUVs = 0;
                }
                // Bone data has no dynamic flag, so its RAM copies are always freed once uploaded.
                if (mesh.numBoneIndexes != 0) {
                    mesh.boneIndexArray = null;
                    mesh.numBoneIndexes = 0;
                }
                if (mesh.numBoneWeights != 0) {
                    mesh.boneWeightArray = null;
                    mesh.numBoneWeights = 0;
                }
                if (mesh.numSmooths != 0) {
                    mesh.smoothArray = null;
                    mesh.numSmooths = 0;
                }
            }
        }
    }
    
    /** 释放线框索引缓冲区*/
    public static void disposeWireframeBuffer(mdlGroup group)
    {
        // Resetting the ID to 0 makes a second dispose a no-op and lets prepareModelViaPlatform
        // create a new buffer later.
        if (group.wireframeBufferID != 0) {            
        	int buffer[] = new int[1];
        	buffer[0] = group.wireframeBufferID;
            GLES30.glDeleteBuffers(1,buffer,0);
            group.wireframeBufferID = 0;
        }
    }
    /** 释放组的 GPU 索引缓冲区*/
    public static void disposeGroupBuffers(mdlGroup group)
    {
   	 	// One scratch array carries each ID to glDeleteBuffers in turn.
   	 	int buffer[] = new int[1];

        /** 销毁索引数组*/
        if (group.indiceBufferID != 0) {
            buffer[0] = group.indiceBufferID;
            GLES30.glDeleteBuffers(1,buffer,0);
            group.indiceBufferID = 0;
        }
        /** 销毁线框索引数组*/
        if (group.wireframeBufferID != 0) {
            buffer[0] = group.wireframeBufferID;
            GLES30.glDeleteBuffers(1,buffer,0);
            group.wireframeBufferID = 0;
        }
    }
    /** 释放网格的 GPU 顶点数据缓冲区*/
    public static void disposeMeshBuffers(mdlMesh mesh)
    {
    	int buffer[] = new int[1];
        // Every buffer ID is zeroed after deletion, matching the "ID is 0" tests that
        // prepareModelViaPlatform uses to decide what to upload.
        if (mesh.locBufferID != 0) {
            buffer[0] = mesh.locBufferID;
            GLES30.glDeleteBuffers(1,buffer,0);
            mesh.locBufferID = 0;
        }
        if (mesh.uvBufferID != 0) {
            buffer[0] = mesh.uvBufferID;
            GLES30.glDeleteBuffers(1,buffer,0);
            mesh.uvBufferID = 0;
        }
        if (mesh.normalBufferID != 0) {
            buffer[0] = mesh.normalBufferID;
            GLES30.glDeleteBuffers(1,buffer,0);
            mesh.normalBufferID = 0;
        }
        if (mesh.tangentBufferID != 0){
            buffer[0] = mesh.tangentBufferID;
            GLES30.glDeleteBuffers(1,buffer,0);
            mesh.tangentBufferID = 0;
        }
        if (mesh.boneIndexBufferID != 0){
            buffer[0] = mesh.boneIndexBufferID;
            GLES30.glDeleteBuffers(1,buffer,0);
            mesh.boneIndexBufferID = 0;
        }
        if (mesh.boneWeightBufferID != 0){
            buffer[0] = mesh.boneWeightBufferID;
            GLES30.glDeleteBuffers(1,buffer,0);
            mesh.boneWeightBufferID = 0;
        }
    }
    
    /** 释放模型的所有 GPU 缓冲区*/
    public static void disposeModelBuffers(mdlModel myModel)
    {
        // Vertex buffers of all meshes are freed first, then the index and wireframe buffers of
        // all groups.
        for (int loop = 0; loop < myModel.numMeshes; loop++) {
            disposeMeshBuffers(myModel.meshArray[loop]);
        }	
        for (int loop = 0; loop < myModel.numGroups; loop++) {
            disposeGroupBuffers(myModel.groupArray[loop]);
        }
    }
    
    /** 绘制模型中的一个组
     * 组号加上 99999 表示仅写入深度的通道*/
    public static void renderGroup(renderer ifaceStk,mdlModel myModel,int groupWDepth, renderer.renderModes renderMode) {
    	/** 组号 >= 99999 时为仅深度通道*/
    	boolean groupDepth = false;
    	int group = groupWDepth;
    	// A number of 99999 or more requests a depth-only pass: 100002 becomes group 3. That pass
    	// is skipped entirely while depth writing is off.
    	if(groupWDepth >= 99999) {
    		groupDepth = true;
    		group -= 99999;
    		if(depthOn == false)return;
    	}
    	//ensure that the model is ready for rendering
        if (!(myModel.getState() == mdlModel.modelState.readyToRender)) {
            // Preparation is attempted lazily; if the model is still not ready afterwards, the
            // group is simply not drawn this time.
            myModel.prepareForRender();
            if (myModel.getState() == mdlModel.modelState.readyToRender) {
			} else return;
        }
        mdlGroup myGroup = myModel.groupArray[group];
        mdlMaterial myMaterial = null;
        // A negative material index leaves myMaterial null, which later selects the default
        // culling branch.
        if(myGroup.materialIndex >= 0)myMaterial = myModel.materialArray[myGroup.materialIndex];   
        if(myMaterial != null && myMaterial.waitForTextures && myMaterial.isWaitingForTextures()) return;
        //determine whether this mesh will require 32-bit indices on this platform
        boolean treatAsUint = (myModel.meshArray[myGroup.meshIndex].numLocs > 196605);
        // groupDepth is passed as the alphaTest flag, so depth-only passes use the 0.8 alpha
        // threshold.
        shaderSetup myShader = setupShader(ifaceStk,myModel, myGroup, renderMode, groupDepth); 
        if (myShader == null) return;
        //设置线框
        boolean drawWire = (myGroup.wireframeBufferID != 0 && myShader.useIndices &&
        	(renderMode == renderer.renderModes.wireframe || myGroup.indiceBufferID == 0));
        //Prevent draw when nothing is hooked up
        if (myGroup.indiceBufferID == 0 && drawWire == false) {endShader(ifaceStk,myModel, myGroup, myShader); return;}
        
        //如果只绘制深度，请禁用颜色写入（但仍启用深度遮罩！
        if (groupDepth) {
            // Colour writes are off so only depth is written; colorOn is restored after the draw.
            GLES30.glColorMask(false,false,false,false);
            // This overrides the depth mask from setupShader, so a material with suppressDepth
            // still writes depth in this pass while depthOn is true.
            GLES30.glDepthMask(depthOn);
        }
        //Apply culling, and draw
        if (drawWire || groupDepth) {
            // Wireframe and depth-only draws show both sides of each face.
            GLES30.glDisable(GLES30.GL_CULL_FACE);
        } else {
            //启用剔除
            if (myMaterial != null) {
                if (myMaterial.culling == mdlMaterial.cullType.noCull) {
                	GLES30.glDisable(GLES30.GL_CULL_FACE);
                } else if (myMaterial.culling == mdlMaterial.cullType.translucent) {
                	// Translucent groups draw twice: first with front faces culled, so back faces
                	// land first, then with back culling for the draw after this block, so front
                	// faces land on top.
                	GLES30.glEnable(GLES30.GL_CULL_FACE);
                	GLES30.glCullFace(GLES30.GL_FRONT);
                    drawGroup(myGroup, myShader, treatAsUint, drawWire);//1st pass
                	GLES30.glCullFace(GLES30.GL_BACK);
                } else if (myMaterial.culling == mdlMaterial.cullType.transInvert) {
                	// The reverse order of the translucent case: front faces first, then back
                	// faces in the final draw.
                	GLES30.glEnable(GLES30.GL_CULL_FACE);
                	GLES30.glCullFace(GLES30.GL_BACK);
                    drawGroup(myGroup, myShader, treatAsUint, drawWire);//1st pass
                	GLES30.glCullFace(GLES30.GL_FRONT);
                } else {
                    //启用剔除
                	GLES30.glEnable(GLES30.GL_CULL_FACE);
                    // The comparison acts as exclusive-or with mirror mode: cullFront without
                    // mirroring culls front faces, cullFront with mirroring culls back faces, and
                    // any other cull type culls front faces only when mirrored.
                    if ((myMaterial.culling == mdlMaterial.cullType.cullFront) != mirrorModeOn) {
                    	GLES30.glCullFace(GLES30.GL_FRONT);
                    } else {
                    	GLES30.glCullFace(GLES30.GL_BACK);
                    }
                }
            } else {
                //无材质时默认剔除背面（镜像模式下剔除正面）
            	GLES30.glEnable(GLES30.GL_CULL_FACE);
                if (mirrorModeOn == false) {
                	GLES30.glCullFace(GLES30.GL_BACK);
                } else {
                	GLES30.glCullFace(GLES30.GL_FRONT); 
                }
            }
        }
        // The only draw for most groups, and the second draw for the two translucent culling
        // types.
        drawGroup(myGroup, myShader, treatAsUint, drawWire);
	        
        /** 绘图完成，请确保绑定了 0 */
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER,0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,0);	        
        endShader(ifaceStk,myModel, myGroup, myShader);

        /** 如果正在执行了“仅深度绘制”，请重置颜色掩码*/
        if (groupDepth) GLES30.glColorMask(colorOn,colorOn,colorOn,colorOn);
    }    

    /** 绘制指定组 */
    private static void drawGroup(mdlGroup myGroup, shaderSetup myShader, boolean treatAsUint,boolean drawWire) {

        // Offset 0 reads from the element buffer bound in setupShader; treatAsUint must match the
        // width used when the indices were uploaded.
        if (drawWire) {
        	if (treatAsUint){
        		GLES30.glDrawElements(GLES30.GL_LINES,myGroup.wireframeNumIndices,GLES30.GL_UNSIGNED_INT,0);
        	} else {
                GLES30.glDrawElements(GLES30.GL_LINES,myGroup.wireframeNumIndices,GLES30.GL_UNSIGNED_SHORT,0);
        	}
        } else if (myShader.useIndices) {
        	if (treatAsUint){
        		GLES30.glDrawElements(GLES30.GL_TRIANGLES,myGroup.numIndices,GLES30.GL_UNSIGNED_INT,0);
        	} else {
        		GLES30.glDrawElements(GLES30.GL_TRIANGLES,myGroup.numIndices,GLES30.GL_UNSIGNED_SHORT,0);
        	}
        } else {
        	// Without indices, startIndice is the first vertex and numIndices is the vertex count.
        	GLES30.glDrawArrays(GLES30.GL_TRIANGLES, myGroup.startIndice, myGroup.numIndices);
        }
    }
    
    /** 绘制模型的所有组：先绘制写深度的组，再为半透明组做仅深度通道，最后绘制不写深度的组*/
    public static void renderModel(renderer ifaceStk, mdlModel myModel, renderer.renderModes renderMode) {
    	
    	//ensure that the model is ready for rendering
        if (!(myModel.getState()== mdlModel.modelState.readyToRender)) {
            // Same lazy preparation as renderGroup; an unready model draws nothing this time.
            myModel.prepareForRender();
            if (myModel.getState() == mdlModel.modelState.readyToRender) {
   	    } else return;
        }

        // The whole model waits while any of its textures are loading, unlike renderGroup, which
        // checks a single material.
        if(myModel.isWaitingForTextures())return;
        mdlGroup myGroup;
        mdlMaterial myMaterial;
        // Set during the first pass so the later loops run only when at least one group needs
        // them.
        int needDepthOnlyPass = 0;
        int hasNoDepthGroups = 0;
        for (int loop = 0; loop < myModel.numGroups; loop++) {

        	myGroup = myModel.groupArray[loop];
    		myMaterial = myModel.materialArray[myGroup.materialIndex];
	    	// Groups that write depth are drawn first, in array order, so their depth is in place
	    	// before the later passes.
	    	if(!myMaterial.suppressDepth) {
	    		renderGroup(ifaceStk,myModel, loop, renderMode);
	    	} else {
		    	// A depth-only pass is needed only for a non-depth-writing group with translucent
		    	// culling, alpha exactly 1, a diffuse texture and depth testing enabled.
		    	if(myMaterial.culling == mdlMaterial.cullType.translucent)
		    		if(myMaterial.materialAlpha == 1)
		    			if(myMaterial.getTexture(mdlMaterial.targetMap.diffuse) >= 0) 
		    				if(depthTestMode != renderer.depthTestModes.disabled) needDepthOnlyPass = 1;
		    	hasNoDepthGroups = 1;
		    }
        }
	    /** 半透明组的仅深度通道*/
	    if(needDepthOnlyPass != 0) {
	        // The same conditions are checked again per group, and each match is drawn as 99999
	        // plus its index, which renderGroup decodes as depth-only.
	        for (int loop = 0; loop < myModel.numGroups; loop++) {
	        	myGroup = myModel.groupArray[loop];
	    		myMaterial = myModel.materialArray[myGroup.materialIndex];
	    		if(myMaterial.suppressDepth)if(myMaterial.culling == mdlMaterial.cullType.translucent)if(myMaterial.materialAlpha == 1)
		    		if(myMaterial.getTexture(mdlMaterial.targetMap.diffuse) >= 0)
		    			if(depthTestMode != renderer.depthTestModes.disabled)
				    		renderGroup(ifaceStk,myModel, 99999+loop, renderMode);
	        }
	    }
	    /** 最后绘制不写深度的组*/
	    if(hasNoDepthGroups != 0) {
	        // Non-depth-writing groups are drawn last with colour, after any depth they need is in
	        // place.
	        for (int loop = 0; loop < myModel.numGroups; loop++) {
	        	myGroup = myModel.groupArray[loop];
	    		myMaterial = myModel.materialArray[myGroup.materialIndex];
	    		if(myMaterial.suppressDepth) 
	    			renderGroup(ifaceStk,myModel, loop, renderMode);
	        }
	    }
	    // Leaves no program active after the model so later drawing starts from no program.
	    myShaderProg.deactivate();
    }
    
    
    /** 设置是否启用了镜像模式（有效翻转反面剔除）*/
    public static void setMirrorMode(boolean mirrorMode,double translucent) {
    	// Only stored; the values take effect on the next setupShader and renderGroup calls.
    	myRender.mirrorModeOn = mirrorMode;
        myRender.mirrorTranslucence = (float)translucent;
    }
    /** 设置是否启用绘制到颜色缓冲区*/
    public static void setColorMode(boolean colorMode) {
        myRender.colorOn = colorMode;
        // The stored value is also used to restore colour writes after each depth-only pass.
        GLES30.glColorMask(colorOn,colorOn,colorOn,colorOn);
    }
    /** 设置是否启用渲染深度绘制*/
    public static void setDepthMode(boolean depthMode) {
    	myRender.depthOn = depthMode;
        // The stored value is also used by clearScreen, setDepthTestMode and depth-only passes to
        // restore the mask.
        GLES30.glDepthMask(myRender.depthOn);
    }
    /** 设置深度测试模式*/
    public static void setDepthTestMode(renderer.depthTestModes testMode){
        myRender.depthTestMode = testMode;
        // Disabled mode turns off the test; renderModel then skips depth-only passes.
        if(myRender.depthTestMode == renderer.depthTestModes.disabled) {
        	GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        } else {
        	GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        	switch(myRender.depthTestMode) {
	        case reset:
	            // Clears depth to the far value 1.0 with writes forced on, then restores depthOn;
	            // the depth comparison function is left unchanged.
	            GLES30.glDepthMask(true);
	            GLES30.glClearDepthf(1.0f);
	            GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT);
	            GLES30.glDepthMask(depthOn);
	            break;
	        case resetNear:
	            GLES30.glDepthMask(true);
	            // Clears to 0.0; that clear value stays set for later depth clears, including
	            // clearScreen, until reset sets it back to 1.0.
	            GLES30.glClearDepthf(0.0f);
	            GLES30.glClear(GLES30.GL_DEPTH_BUFFER_BIT);
	            GLES30.glDepthMask(depthOn);
	            break;
	        case closerOrEqual:
	            // Each comparison mode just sets the depth function; the depth buffer is left as
	            // it is.
	            GLES30.glDepthFunc(GLES30.GL_LEQUAL);
	            break;
	        case closer:
	            GLES30.glDepthFunc(GLES30.GL_LESS);
	            break;
	        case furtherOrEqual:
	            GLES30.glDepthFunc(GLES30.GL_GEQUAL);
	            break;
	        case further:
	            GLES30.glDepthFunc(GLES30.GL_GREATER);
	            break;
	        case equal:
	            GLES30.glDepthFunc(GLES30.GL_EQUAL);
	            break;
	        case notEqual:
	            GLES30.glDepthFunc(GLES30.GL_NOTEQUAL);
	            break;
	        case always:
	            GLES30.glDepthFunc(GLES30.GL_ALWAYS);
	            break;
	        case never:
	            GLES30.glDepthFunc(GLES30.GL_NEVER);
	            break;
	        default:
        		break;
        	}
        }
    }
    /** 设置模板测试模式*/
    public static void setStencilMode(renderer.stencilModes testMode){
    	// Stored so setupShader can tell setUniforms whether stencil creation is active.
    	stencilMode = testMode;
        if(stencilMode == renderer.stencilModes.disabled) {
        	GLES30.glDisable(GLES30.GL_STENCIL_TEST);
        } else {
        	GLES30.glEnable(GLES30.GL_STENCIL_TEST);
        	switch(stencilMode) {
	        case reset:
	            // Clears the whole stencil buffer to 0 with all 8 mask bits writable.
	            GLES30.glClearStencil(0);
	        	GLES30.glStencilMask(255);
	            GLES30.glClear(GLES30.GL_STENCIL_BUFFER_BIT);
	            break;
	        case resetFull:
	            // Clears to 1, then sets the clear value back to 0 so later resets still clear to
	            // 0.
	            GLES30.glClearStencil(1);
	        	GLES30.glStencilMask(255);
	            GLES30.glClear(GLES30.GL_STENCIL_BUFFER_BIT);
	            GLES30.glClearStencil(0);
	            break;
	        case creation:
               	// Every fragment passes the stencil test, and 1 is written only where the depth
               	// test also passes; stencil or depth failures keep the old value.
               	GLES30.glStencilMask(255);
	        	GLES30.glStencilFunc(GLES30.GL_ALWAYS, 1, 255);
	        	GLES30.glStencilOp(GLES30.GL_KEEP, GLES30.GL_KEEP, GLES30.GL_REPLACE);
	            break;
	        case removal:
               	GLES30.glStencilMask(255);
	        	// Same as creation, but writes 0, erasing marked areas.
	        	GLES30.glStencilFunc(GLES30.GL_ALWAYS, 0, 255);
	        	GLES30.glStencilOp(GLES30.GL_KEEP, GLES30.GL_KEEP, GLES30.GL_REPLACE);
	            break;
	        case renderInside:
	            //仅在模板值为 1 的区域内绘制，不修改模板
	            GLES30.glStencilMask(0);
	            GLES30.glStencilFunc(GLES30.GL_EQUAL, 1, 255);
	            break;
	        case renderOutside:
	            // Draws only where the stencil value is 0; a write mask of 0 leaves the buffer
	            // unchanged.
	            GLES30.glStencilMask(0);
	            GLES30.glStencilFunc(GLES30.GL_EQUAL, 0, 255);
	            break;
	        default:
        		break;
        	}
        }
    }
    /** 检查 GL 错误，出错时重新启用深度测试*/
    public static void errorCheck() {
        // glGetError returns and clears one recorded error flag, so each call checks one error.
        int error = GLES30.glGetError();
        if (error != GLES30.GL_NO_ERROR) GLES30.glEnable(GLES30.GL_DEPTH_TEST);
    }
    
    /** 着色器是否需要精度限定符*/
    public static boolean gl2NeedsPrecision() {
        // Constant false for this ES 3.0 implementation.
        return false;
    }
    
}
