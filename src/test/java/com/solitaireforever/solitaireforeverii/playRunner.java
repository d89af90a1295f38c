package com.solitaireforever.solitaireforeverii;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// Runs the app with a file of user input: mvn -q test -Dtest=playRunner -Dplay=moves.txt
// Each line is a command: "tap X Y", "drag X1 Y1 X2 Y2", "key NAME [shift]" (an Android key name such
// as back, enter, del or a letter), "wait SECONDS", "show", "locale TAG" (sets the device's language,
// e.g. fr-FR), or "restart", which suspends the app, ends its process and starts it again. Positions are pixels from the top left of a 1280x720 screen.
// Lines starting with # are comments. After each command it says what the screen shows. The device's
// data (preferences, the user's folder, its language) stays in -Dplay.data (target/play-data) from one run to the
// next, so a game goes on where the last run left it; delete that folder for a new device.
public class playRunner
{
    @Test
    public void play() throws Exception
    {
        List<String> lines = Files.readAllLines(new File(System.getProperty("play", "moves.txt")).toPath());
        System.out.print(run(lines, new File(System.getProperty("play.data", "target/play-data"))));
    }

    // runs each part of the input between restarts in a process of its own, on a device whose data
    // stays in dataDir, and returns what it said
    public static String run(List<String> lines, File dataDir) throws Exception
    {
        StringBuilder output = new StringBuilder();
        List<String> part = new ArrayList<>();
        // i goes one past the end and that step counts as a restart, so the last part runs even
        // without a closing "restart". An input that ends with "restart" therefore has one more
        // run with no commands.
        for (int i = 0; i <= lines.size(); i++)
        {
            String line = (i < lines.size()) ? lines.get(i).trim() : "restart";
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            if (!line.equals("restart"))
            {
                part.add(line);
                continue;
            }
            // Each part gets its own command file, named to the new process.
            File commands = File.createTempFile("play", ".txt");
            Files.write(commands.toPath(), part);
            // A separate JVM with the same class path gives every part a new process, so only what
            // stays in dataDir survives a restart. Standard error is discarded, so only what
            // playLife prints comes back.
            Process life = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
                    "-Dplay.commands=" + commands, "-Dplay.data=" + dataDir.getAbsolutePath(),
                    "org.junit.runner.JUnitCore", playLife.class.getName()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // All output is read before waitFor, so the child never blocks on a full pipe.
            // JUnitCore's own lines (its banner, the lone dot, the time, the OK line) and empty
            // lines are dropped. JUnit prints the test's dot ahead of the test's first line, so a
            // leading dot is removed.
            for (String said : new String(life.getInputStream().readAllBytes()).split("\n"))
                if (!said.matches("JUnit version.*|\\.|Time: .*|OK \\(1 test\\)|"))
                    output.append(said.replaceFirst("^\\.", "")).append('\n');
            // A non-zero exit means the run failed; what was said so far becomes the failure
            // message.
            if (life.waitFor() != 0)
                throw new AssertionError(output);
            part.clear();
        }
        return(output.toString());
    }
}
