/*
 * Test helper that copies the built dradelio.jar into a temp app folder and serves a sibling site
 * folder over HTTP on 127.0.0.1. It records every requested path. run() starts the jar as a child
 * process from cwd, waits for it, and then stops the server, so each instance serves a single run.
 * helloJar() compiles a one-class jar for the site.
 */
package dradelio;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import com.sun.net.httpserver.HttpServer;

// runs the packaged launcher as users do: java -jar in its own folder beside its config,
// against an update site served from a temp folder on 127.0.0.1
final class Launcher
{
    final Path dir;
    final Path site;
    Path cwd;// the folder the launcher is started from, its own by default
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     * Entries are kept in arrival order, without the leading slash.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    Launcher(Path temp) throws IOException
    {
        dir = Files.createDirectories(temp.resolve("app"));
        site = Files.createDirectories(temp.resolve("site"));
        cwd = dir;
        // The path is relative to the build's working folder, so the jar must be packaged into
        // target before these tests run.
        Files.copy(Paths.get("target", "dradelio.jar"), dir.resolve("dradelio.jar"));

        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
        {
            // Drops the leading slash, so /lib/hello.jar becomes lib/hello.jar, resolved inside
            // site.
            String path = exchange.getRequestURI().getPath().substring(1);
            requests.add(path);
            Path file = site.resolve(path);
            if (Files.isRegularFile(file))
            {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            else
            {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static void write(Path file, String... lines) throws IOException
    {
        Files.createDirectories(file.getParent());
        Files.write(file, Arrays.asList(lines));
    }

    // runs the launcher to its end, returns what it printed
    String run(String... args) throws Exception
    {
        // Headless mode keeps AWT from opening windows.
        List<String> command = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true", "-jar", dir.resolve("dradelio.jar").toString()));
        command.addAll(Arrays.asList(args));
        // The log sits in the temp folder beside the app folder, so it never shows up among the
        // launcher's own files.
        File log = dir.resolveSibling("launcher.log").toFile();
        Process process = new ProcessBuilder(command).directory(cwd.toFile()).redirectErrorStream(true).redirectOutput(log).start();
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        // Called whether or not the process ended, so a hung launcher is not left running.
        // Stopping the server then makes this Launcher single-use.
        process.destroyForcibly();
        server.stop(0);
        String output = Files.readString(log.toPath());
        if (!ended)
        {
            throw new AssertionError("launcher did not end:\n" + output);
        }
        return output;
    }

    // a jar with hello.Hello, which prints the property x and its arguments
    static void helloJar(Path jar) throws IOException
    {
        Path src = Files.createTempDirectory("hello");
        write(src.resolve("hello/Hello.java"), "package hello;", "public class Hello", "{",
                "    public static void main(String[] args)", "    {",
                "        System.out.println(\"hello x=\" + System.getProperty(\"x\") + \" args=\" + String.join(\"|\", args));",
                "    }", "}");
        // Needs a JDK, since getSystemJavaCompiler yields no compiler on a bare runtime. The
        // classes go into the same temp folder as the source.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.toString(), src.resolve("hello/Hello.java").toString());
        Files.createDirectories(jar.getParent());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)))
        {
            // The jar holds only the class entry and no manifest, so it is started by class name,
            // never with -jar.
            out.putNextEntry(new ZipEntry("hello/Hello.class"));
            out.write(Files.readAllBytes(src.resolve("hello/Hello.class")));
        }
    }
}
