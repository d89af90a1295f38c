/*
 * Runs under Robolectric, checking that a fragment shader using dFdx and dFdy keeps those calls in
 * the text sent to the GL when ext_OES_standard_derivatives is set; a GLES20 shadow captures that
 * text during compile().
 */
package rendering.platform;

import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

// The shader text that compile() hands to the GL.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = myShaderTest.shaderSourceShadow.class)
public class myShaderTest
{
    @Implements(GLES20.class)
    public static class shaderSourceShadow extends ShadowGLES20
    {
        /**
         * Static, so it keeps the last captured text and stays null if glShaderSource is never
         * reached.
         */
        static String source;

        @Implementation
        protected static void glShaderSource(int shader, String string)
        {
            source = string;
        }
    }

    @Test
    public void derivativesStayWhereTheHardwareHasThem()
    {
        myRender.ext_OES_standard_derivatives = true;
        myShader shader = new myShader(myShader.shaderTypes.fragment);
        shader.pathName = "-";
        shader.fileName = "varying float v;\nvoid main() { gl_FragColor = vec4(dFdx(v), dFdy(v), 0.0, 1.0); }\n";
        shader.compile();

        // The captured source doubles as the failure message, showing the full text the GL
        // received.
        assertTrue(shaderSourceShadow.source, shaderSourceShadow.source.contains("vec4(dFdx(v), dFdy(v), 0.0, 1.0)"));
    }
}
