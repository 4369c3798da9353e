/*
 * Integration tests that run the packaged launcher as a separate process against a local HTTP
 * update site and judge it by its printed output, the files left in its folder and the paths it
 * requested. Each test builds a fresh Launcher, writes a site config and a local config, then
 * calls run() once. The site config carries a higher appversion when an update is expected and an
 * equal one when it is not. The local config's applocation points back at the same server.
 */
package dradelio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DradeLioIT
{
    @TempDir
    Path temp;

    /**
     * Matches whole lines only, so a word inside a longer line, such as a path or a message, does
     * not count as printed.
     */
    private static boolean printed(String output, String line)
    {
        return output.lines().anyMatch(line::equals);
    }

    @Test
    void updateDownloadsFilesReplacesConfigAndRunsApp() throws Exception
    {
        // Site version 2 is above local version 1, so the launcher must fetch the code and file
        // entries, replace japp.cfg and then start hello.Hello.
        Launcher launcher = new Launcher(temp);
        Launcher.helloJar(launcher.site.resolve("lib/hello.jar"));
        Launcher.write(launcher.site.resolve("data/notes.txt"), "notes");
        Launcher.write(launcher.site.resolve("japp.cfg"), "applocation=" + launcher.url(), "appversion=2", "nogui",
                "code=lib/hello.jar", "file=data/notes.txt", "classarg=-Dx=fromsite", "apprun=hello.Hello");
        Launcher.write(launcher.dir.resolve("japp.cfg"), "applocation=" + launcher.url(), "appversion=1");

        String output = launcher.run();

        // The classarg -Dx=fromsite reaches the started class as the system property x; no program
        // arguments are given, so args= is empty.
        assertTrue(printed(output, "hello x=fromsite args="), output);
        // The jar is compared byte for byte, so a partial or altered download fails here even if
        // the class still happens to run.
        assertArrayEquals(Files.readAllBytes(launcher.site.resolve("lib/hello.jar")), Files.readAllBytes(launcher.dir.resolve("lib/hello.jar")));
        assertEquals(List.of("notes"), Files.readAllLines(launcher.dir.resolve("data/notes.txt")));
        // The local config is replaced by the site copy only after the files are in place.
        assertTrue(Files.readAllLines(launcher.dir.resolve("japp.cfg")).contains("appversion=2"));
    }

    @Test
    void classRunStartsDownloadedMainClassInLauncher() throws Exception
    {
        Launcher launcher = new Launcher(temp);
        Launcher.helloJar(launcher.site.resolve("lib/hello.jar"));
        Launcher.write(launcher.site.resolve("japp.cfg"), "applocation=" + launcher.url(), "appversion=2", "nogui",
                "code=lib/hello.jar", "classrun=hello.Hello", "classarg=one", "classarg=two");
        Launcher.write(launcher.dir.resolve("japp.cfg"), "applocation=" + launcher.url(), "appversion=1");

        String output = launcher.run();

        assertTrue(printed(output, "hello x=null args=one two"), output);
        // Only the classrun mode is held to printing no "Launching:" line.
        assertFalse(output.contains("Launching:"), output);
    }

    @ParameterizedTest
    @ValueSource(strings = { "apprun=hello.Hello", "classrun=hello.Hello", "customrun=java -cp lib/hello.jar hello.Hello" })
    void startedFromAnotherFolderInstallsAndRunsInItsOwn(String run) throws Exception
    {
        Launcher launcher = new Launcher(temp);
        Launcher.helloJar(launcher.site.resolve("lib/hello.jar"));
        Launcher.write(launcher.site.resolve("japp.cfg"), "applocation=" + launcher.url(), "appversion=2", "nogui", "code=lib/hello.jar", run);
        Launcher.write(launcher.dir.resolve("japp.cfg"), "applocation=" + launcher.url(), "appversion=1");
        // Starting from the temp parent rather than the app folder checks that downloads and the
        // run step resolve against the launcher's own folder for all three run modes.
        launcher.cwd = temp;

        String output = launcher.run();

        assertTrue(output.contains("hello x=null"), output);
        assertTrue(Files.exists(launcher.dir.resolve("lib/hello.jar")));
    }

    @Test
    void upToDateFetchesOnlyConfigAndRunsLocalApp() throws Exception
    {
        Launcher launcher = new Launcher(temp);
        Launcher.write(launcher.site.resolve("new.txt"), "new");
        // The site lists an extra file and a different customrun, so any use of the site config
        // would show up as "site" output or a new.txt file.
        Launcher.write(launcher.site.resolve("japp.cfg"), "applocation=" + launcher.url(), "appversion=2", "nogui",
                "file=new.txt", "customrun=echo site");
        Launcher.write(launcher.dir.resolve("japp.cfg"), "applocation=" + launcher.url(), "appversion=2", "nogui",
                "customrun=echo local");

        String output = launcher.run();

        assertTrue(printed(output, "local"), output);
        assertFalse(output.contains("site"), output);
        // Equal versions mean only the config is requested; no listed file is downloaded.
        assertEquals(List.of("japp.cfg"), launcher.requests);
        assertFalse(Files.exists(launcher.dir.resolve("new.txt")));
    }

    @Test
    void customRunRelaysBothStreamsAndReportsFailure() throws Exception
    {
        Launcher launcher = new Launcher(temp);
        List<String> config = List.of("applocation=" + launcher.url(), "appversion=1", "nogui", "customrun=sh run.sh");
        Files.write(launcher.site.resolve("japp.cfg"), config);
        Files.write(launcher.dir.resolve("japp.cfg"), config);
        // run.sh writes one line to stdout, one to stderr, and exits with 3. The test expects both
        // lines relayed and the non-zero exit reported as "Application Error".
        Launcher.write(launcher.dir.resolve("run.sh"), "echo out", "echo err 1>&2", "exit 3");

        String output = launcher.run();

        assertTrue(printed(output, "out") && printed(output, "err"), output);
        assertTrue(printed(output, "Application Error"), output);
    }

    @Test
    @EnabledOnOs(OS.LINUX)
    void onlyLinesForThisSystemApply() throws Exception
    {
        Launcher launcher = new Launcher(temp);
        List<String> config = List.of("applocation=" + launcher.url(), "appversion=1", "nogui",
                "[linux] customrun=echo linux", "[windows] customrun=echo windows", "[mac] customrun=echo mac");
        Files.write(launcher.site.resolve("japp.cfg"), config);
        Files.write(launcher.dir.resolve("japp.cfg"), config);

        String output = launcher.run();

        assertTrue(printed(output, "linux"), output);
        assertFalse(output.contains("windows") || output.contains("mac"), output);
    }

    @Test
    void configNamedAsArgumentIsUsedLocallyAndOnSite() throws Exception
    {
        Launcher launcher = new Launcher(temp);
        Launcher.write(launcher.site.resolve("other.txt"), "other");
        Launcher.write(launcher.site.resolve("other.cfg"), "applocation=" + launcher.url(), "appversion=2", "nogui",
                "file=other.txt", "customrun=cat other.txt");
        Launcher.write(launcher.dir.resolve("other.cfg"), "applocation=" + launcher.url(), "appversion=1");

        // The argument names the config both locally and on the site: requests go to other.cfg and
        // then other.txt, in that order.
        String output = launcher.run("other.cfg");

        assertTrue(printed(output, "other"), output);
        assertEquals(List.of("other.cfg", "other.txt"), launcher.requests);
        assertTrue(Files.readAllLines(launcher.dir.resolve("other.cfg")).contains("appversion=2"));
    }

    @Test
    void withoutLocalConfigNothingIsFetchedOrLaunched() throws Exception
    {
        Launcher launcher = new Launcher(temp);
        Launcher.write(launcher.site.resolve("japp.cfg"), "applocation=" + launcher.url(), "appversion=2", "nogui",
                "customrun=echo launched");

        String output = launcher.run();

        // Without a local config the launcher has no applocation, so the request list stays empty
        // and nothing is started.
        assertTrue(output.contains("No Server Configuration File Found!"), output);
        assertEquals(List.of(), launcher.requests);
        assertFalse(output.contains("launched"), output);
    }

    @Test
    void missingSiteFileStopsUpdateAndLaunch() throws Exception
    {
        Launcher launcher = new Launcher(temp);
        // missing.txt is not on the site, so the server answers 404 for it.
        Launcher.write(launcher.site.resolve("japp.cfg"), "applocation=" + launcher.url(), "appversion=2", "nogui",
                "file=missing.txt", "customrun=echo launched");
        Launcher.write(launcher.dir.resolve("japp.cfg"), "applocation=" + launcher.url(), "appversion=1",
                "customrun=echo launched");

        String output = launcher.run();

        // A failed file stops both the launch and the config swap: the local config still reads
        // appversion=1.
        assertTrue(output.contains("...ERROR."), output);
        assertFalse(output.contains("launched"), output);
        assertTrue(Files.readAllLines(launcher.dir.resolve("japp.cfg")).contains("appversion=1"));
    }

    @Test
    void failedUpdateCheckEndsAtLocalTimeoutAndLaunchesLocalApp() throws Exception
    {
        Launcher launcher = new Launcher(temp);
        // The socket accepts connections into its backlog but never answers. The update check
        // therefore hangs until the launcher's own timeout ends it.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
        {
            Launcher.write(launcher.dir.resolve("japp.cfg"), "applocation=http://127.0.0.1:" + silent.getLocalPort() + "/",
                    "appversion=1", "timeout=300", "nogui", "customrun=echo local");

            long start = System.nanoTime();
            String output = launcher.run();
            long millis = (System.nanoTime() - start) / 1000000;

            assertTrue(output.contains("...ERROR."), output);
            assertTrue(printed(output, "local"), output);
            // With timeout=300 the run must end well under 4000 ms, which a 5000 ms default would
            // exceed.
            assertTrue(millis < 4000, "took " + millis + " ms, the default timeout is 5000 ms");
        }
    }
}
