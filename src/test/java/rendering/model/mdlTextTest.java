package rendering.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import rendering.math.vector2;

// Layout, style runs and hit testing of the text model, with the platform's font.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class mdlTextTest
{
    @Before
    public void setUp()
    {
        mdlText.classInit();
    }

    @Test
    public void layoutGrowsWithTextAndWrapsAtLineWidth()
    {
        mdlText word = new mdlText("word");
        mdlText twoWords = new mdlText("word word");
        mdlText twoLines = new mdlText("word\nword");
        // A space makes the pair wider than two words. Radii are half sizes: one line gives 0.5,
        // two lines give 1.0.
        assertTrue(twoWords.fullRadiusX > word.fullRadiusX * 2.0);
        assertEquals(0.5, word.fullRadiusY, 0.0);
        assertEquals(word.fullRadiusX, twoLines.fullRadiusX, 1e-9);
        assertEquals(1.0, twoLines.fullRadiusY, 0.0);

        // two words fit on a line, the third starts the next one at the left edge
        mdlText text = new mdlText("word word word word word");
        double oneLine = text.fullRadiusX;
        // The limit is a full width: twice the pair's radius, plus 0.01 so that the pair does not
        // wrap. Five words then fill lines of 2, 2 and 1, for a radius of 1.5.
        text.setMaxLineWidth(twoWords.fullRadiusX * 2.0 + 0.01);
        assertEquals(twoWords.fullRadiusX, text.fullRadiusX, 1e-9);
        assertEquals(1.5, text.fullRadiusY, 0.0);
        vector2 at = new vector2();
        // Char 10 starts the third word, at the left of the middle line.
        text.getCharPosition(10, at);
        assertEquals(-text.fullRadiusX, at.x, 1e-9);
        assertEquals(0.0, at.y, 1e-9);

        // A limit of 0 turns wrapping off.
        text.setMaxLineWidth(0.0);
        assertEquals(oneLine, text.fullRadiusX, 1e-9);
        assertEquals(0.5, text.fullRadiusY, 0.0);
    }

    @Test
    public void tagsSwitchStyleAndAreNotDrawn()
    {
        mdlText plain = new mdlText("abcd");
        mdlText tagged = new mdlText("ab" + mdlText.makeTagString(1) + "cd" + mdlText.makeTagString(0));
        // Each tag is 3 characters, 2 + 3 + 2 + 3 = 10, and adds no width.
        assertEquals(10, tagged.textString.length());
        assertEquals(plain.fullRadiusX, tagged.fullRadiusX, 1e-9);

        // a group of two quads per style, in the material of that style
        assertEquals(2, tagged.model.numGroups);
        for (int g = 0; g < 2; g++)
            assertEquals(2 * 4 * 3, tagged.model.meshArray[tagged.model.groupArray[g].meshIndex].numLocs);
        assertSame(tagged.getStyleMat(0, false), tagged.model.materialArray[tagged.model.groupArray[0].materialIndex]);
        assertSame(tagged.getStyleMat(1, false), tagged.model.materialArray[tagged.model.groupArray[1].materialIndex]);
        // No tag uses style 2, so it has no material.
        assertNull(tagged.getStyleMat(2, false));
    }

    @Test
    public void pointFindsTheLinkRunItFallsIn()
    {
        String link = "www.example.com";
        mdlText text = new mdlText("Visit " + mdlText.makeTagString(1) + link + mdlText.makeTagString(0) + " today\nsecond line", true);
        int inLink = text.textString.indexOf(link) + 4;
        vector2 at = new vector2();
        text.getCharPosition(inLink, at);
        int[] range = new int[2];
        assertEquals(inLink, text.pointToChar(at.x + 0.01, at.y + 0.3, false));
        assertEquals(1, text.getStyleRun(inLink, range));
        assertEquals(link, text.textString.substring(range[0], range[1]));

        // the help screen marks a pressed link by editing the digit of its tag in place
        text.setText(text.textString.substring(0, range[0] - 2) + "3" + text.textString.substring(range[0] - 1));
        // The edit kept the length, since the digit sits 2 before the run start, so at still lies
        // in the link, now in style 3.
        assertEquals(3, text.getStyleRun(text.pointToChar(at.x + 0.01, at.y, false), range));

        text.getCharPosition(1, at);
        assertEquals(0, text.getStyleRun(text.pointToChar(at.x + 0.01, at.y, false), range));
        assertEquals(0, range[0]);

        // nothing above the text or past the end of a line; the nearest insertion point there is the line's end
        assertEquals(-1, text.pointToChar(0.0, text.fullRadiusY + 0.5, false));
        assertEquals(-1, text.pointToChar(text.fullRadiusX + 1.0, at.y, false));
        // With the last argument true, a point past the end of the bottom line gives the text's
        // length.
        assertEquals(text.textString.length(), text.pointToChar(text.fullRadiusX + 1.0, -text.fullRadiusY + 0.5, true));
    }
}
