/*
 * Self-updating launcher: it reads a local key=value configuration beside its own jar, fetches the
 * same file from the configured server location, and, when the version strings differ, downloads
 * the listed files before starting the application, optionally behind a progress window. main sets
 * the order: loadVersionInfo on the local file, then a download and loadVersionInfo on the server
 * copy, then loadConfig on whichever copy applies, then runInstaller when updating, and
 * launchApplication last. The parsers fill instance fields, the downloader updates them, and
 * InstallPanel reads them while painting. Each download is written to a file carrying the server
 * suffix and renamed over its target only after it completes.
 */
package dradelio;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DradeLio
{

    // operating system types
    private static final int OS_MAC = 0;
    private static final int OS_WINDOWS = 1;
    private static final int OS_LINUX = 2;
    /**
     * osType only ever takes the first three values, and OS_UNKNOWN marks lines with an
     * unrecognised [os] tag, so those lines never match.
     */
    private static final int OS_UNKNOWN = 3;

    // configuration
    private String configFile = "japp.cfg";
    /**
     * Appended to a file name for the downloaded server copy of the configuration and for
     * in-progress downloads, e.g. japp.cfg becomes japp.cfgserv.
     */
    private String serverSuffix = "serv";
    /**
     * loadVersionInfo sets this to whether it could open its file, and main reads it after the
     * server pass.
     */
    private boolean serverConfigFound = false;

    /**
     * main sets this to the folder holding this jar, ending in a slash, and every local path is
     * this plus a relative name from the configuration.
     */
    private String baseDir = ".";
    /**
     * Relative paths filled by loadConfig: preFiles are fetched before the window opens and
     * codeFiles then files after it, in that order, while codeFiles also form the launch
     * classpath.
     */
    private ArrayList<String> preFiles = new ArrayList<String>();
    private ArrayList<String> files = new ArrayList<String>();
    private ArrayList<String> codeFiles = new ArrayList<String>();
    private ArrayList<String> classArgs = new ArrayList<String>();

    /**
     * Server base URL; each file URL is this plus the file's relative name, so the value must
     * carry its own trailing slash.
     */
    private String appLocation = "";
    /**
     * Versions are compared as plain strings, so any difference, not only a higher number,
     * triggers an update.
     */
    private String localVersion = "0";
    private String serverVersion = "0";

    private String classToRun = null; // main class loaded from the code jars and run in this JVM
    private String appToRun = null;// this is for a standalone java application, aka command line java.exe
    private String customRun = null;// this is to call a custom launch script

    /**
     * main replaces this from the os.name property before any configuration is read.
     */
    private int osType = OS_WINDOWS;

    // progress status (read by the install panel)
    long totalBytes = 0;
    /**
     * Counts bytes received across every download in this run, including the configuration file,
     * and totalBytes, from totalkb times 1000, is the 100 percent mark.
     */
    long bytesDone = 0;

    // GUI
    private boolean noGui = false;
    private String title = "JAppInstaller";
    private String backgroundPath = null;

    /**
     * Progress bar rectangle in window pixels, replaced by gui.progressbar.
     */
    int progressX = 10;
    int progressY = 100;
    int progressWidth = 130;
    int progressHeight = 40;

    private String progressImagePath = null;
    private String progressBackgroundPath = null;
    /**
     * Colours are six hex digits with no prefix, and InstallPanel adds 0x before decoding them.
     */
    String progressColor = "88FF88";
    String progressTextColor = "000000";
    int progressTextSize = 18;

    /**
     * Name of the current download, set by downloadFile and drawn at infoX, infoY.
     */
    String infoText = "";
    int infoX = 10;
    int infoY = 90;
    int infoSize = 12;
    String infoColor = "FFFFFF";

    // gui components
    private JFrame frame = null;
    private JPanel panel = null;

    ImageIcon backgroundImage = null;
    ImageIcon progressImage = null;
    ImageIcon progressBackgroundImage = null;

    /**
     * Milliseconds, kept as a string because it is passed straight to the network timeout system
     * properties.
     */
    private String timeout = "5000";

    /**
     * Starts the application by the first configured way: customrun, else apprun, else classrun,
     * and with none of them set nothing runs. The first two start a separate process in baseDir
     * and block until it ends.
     */
    private void launchApplication()
    {

        if (customRun != null)
        {

            String commandLine = customRun;

            try
            {
                Runtime rt = Runtime.getRuntime();
                System.out.println("Launching: " + commandLine);
                // Runtime.exec with a single string splits it on whitespace, so a path containing
                // spaces becomes separate arguments.
                Process mProcess = rt.exec(commandLine, null, new File(baseDir));

                // Both streams are drained on their own threads so the child cannot block on a
                // full pipe while waitFor waits.
                StreamPrinter errorPrinter = new StreamPrinter(mProcess.getErrorStream(), "ERROR");
                StreamPrinter outputPrinter = new StreamPrinter(mProcess.getInputStream(), "OUTPUT");

                errorPrinter.start();
                outputPrinter.start();

                // Only the exit code is reported; a nonzero code prints a message, but this method
                // still returns normally.
                int exitValue = mProcess.waitFor();
                if (exitValue != 0)
                {
                    System.out.println("Application Error");
                }
                else
                {
                    System.out.println("Application Finished");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            if (appToRun != null)
            {
                // Builds, for example, java -Xmx512m -Djava.library.path=. -classpath
                // lib/a.jar;lib/b.jar app.Main on Windows, with colons as separators elsewhere.
                String commandLine = "java ";

                // get the class arguments
                for (String arg : classArgs)
                {
                    commandLine += arg.trim() + " ";
                }
                // these should add the libraries to the path for a standalone installer
                commandLine += "-Djava.library.path=. ";
                commandLine += "-classpath ";

                String separator = ":";
                if (osType == OS_WINDOWS)
                {
                    separator = ";";
                }

                // get the code files for this program
                for (String code : codeFiles)
                {
                    commandLine += code.trim() + separator;
                }
                // Drops the trailing separator, and with no code files it drops the space after
                // -classpath instead.
                commandLine = commandLine.substring(0, commandLine.length() - 1);// get rid of the last separator

                commandLine += " " + appToRun;

                try
                {
                    Runtime rt = Runtime.getRuntime();
                    System.out.println("Launching: " + commandLine);
                    Process mProcess = rt.exec(commandLine, null, new File(baseDir));

                    StreamPrinter errorPrinter = new StreamPrinter(mProcess.getErrorStream(), "ERROR");
                    StreamPrinter outputPrinter = new StreamPrinter(mProcess.getInputStream(), "OUTPUT");

                    errorPrinter.start();
                    outputPrinter.start();

                    int exitValue = mProcess.waitFor();
                    if (exitValue != 0)
                    {
                        System.out.println("Application Error");
                    }
                    else
                    {
                        System.out.println("Application Finished");
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

            }
            else
            {
                if (classToRun != null)
                {

                    try
                    {
                        for (String jar : codeFiles)
                        {
                            // Only entries whose last four characters are .jar, in any case, go
                            // into the loader, and the rest are skipped.
                            if (jar.trim().substring(jar.trim().length() - 4).equalsIgnoreCase(".jar"))
                            {
                                // baseDir ends in a slash, so this gives the jar's full local
                                // path.
                                ClassLoaderUtil.addJarToClasspath(baseDir + jar);
                            }
                        }

                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // The arguments are joined by spaces into one string, so main receives a
                    // single element such as -a b rather than two.
                    String classArgString = "";
                    for (String arg : classArgs)
                    {
                        classArgString += arg + " ";
                    }
                    classArgString = classArgString.trim();
                    ClassLoaderUtil.runMainClass(classToRun, "main", classArgString);
                }
            }
        }
    }

    /**
     * Downloads every listed file into baseDir and, when all succeed, makes the server
     * configuration the local one so the next start sees matching versions. loadConfig(false) must
     * have filled the lists and window settings first.
     */
    private void runInstaller()
    {

        boolean success = true;
        String serverFile;// the file name on the online server
        String localFile;// the local file name

        // download the "pre-files" first. for things like images needed for gui
        for (String preFile : preFiles)
        {
            serverFile = appLocation + preFile;
            localFile = baseDir + preFile;

            if (!downloadFile(serverFile, localFile))
            {
                success = false;
            }
        }

        // first (optionally) display the GUI
        if (!noGui)
        {
            frame = new JFrame(title);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

            // Build the GUI
            // build graphics objects
            backgroundImage = null;
            if (backgroundPath != null)
            {
                backgroundImage = new ImageIcon(baseDir + backgroundPath);
            }

            progressImage = null;
            if (progressImagePath != null)
            {
                progressImage = new ImageIcon(baseDir + progressImagePath);
            }

            progressBackgroundImage = null;
            if (progressBackgroundPath != null)
            {
                progressBackgroundImage = new ImageIcon(baseDir + progressBackgroundPath);
            }

            // build the custom install panel
            panel = new InstallPanel(this);
            panel.setOpaque(false);

            // pack the frame and align in the center of the screen
            if (backgroundImage != null)
            {
                // The window takes the background image's pixel size, or 400 by 150 without one.
                panel.setPreferredSize(new Dimension(backgroundImage.getImage().getWidth(null), backgroundImage.getImage().getHeight(null)));
                frame.setPreferredSize(new Dimension(backgroundImage.getImage().getWidth(null), backgroundImage.getImage().getHeight(null)));
            }
            else
            {
                panel.setPreferredSize(new Dimension(400, 150));
                frame.setPreferredSize(new Dimension(400, 150));
            }

            // other components
            frame.getContentPane().add(panel);
            frame.pack();
            frame.setResizable(false);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Centres the window, e.g. a 400 by 150 frame on a 1920 by 1080 screen is placed at
            // 760, 465.
            frame.setLocation(((int) screenSize.getWidth()) / 2 - frame.getWidth() / 2, ((int) screenSize.getHeight()) / 2 - frame.getHeight() / 2);
            frame.setVisible(true);
            // end gui
        }

        // download the "code" files 
        for (String codeFile : codeFiles)
        {
            serverFile = appLocation + codeFile;
            localFile = this.baseDir + codeFile;

            if (!downloadFile(serverFile, localFile))
            {
                success = false;
            }
        }

        // download the "regular" files 
        for (String normFile : files)
        {
            serverFile = appLocation + normFile;
            localFile = this.baseDir + normFile;

            if (!downloadFile(serverFile, localFile))
            {
                success = false;
            }
        }

        // if all went ok write the new configuration file. if not bail
        if (success)
        {
            if (!noGui)
            {
                frame.dispose();
            }
            try
            {
                // Renames japp.cfgserv over japp.cfg, and any failure here is caught and ignored,
                // so main still goes on to launch.
                replaceFile(baseDir + configFile + serverSuffix, baseDir + configFile);
            }
            catch (Throwable e)
            {
            }
        }
        else
        {
            // Any failed download ends the process with status 1, so launchApplication is never
            // reached.
            System.exit(1);
        }
    }

    /**
     * Copies fileURL to downloadPath through a side file named with serverSuffix and returns
     * whether every step worked. On error it prints a message, shows a dialog unless noGui is set,
     * and returns false. For the configuration, downloadPath already ends in serverSuffix, so the
     * data goes to japp.cfgservserv and is then renamed to japp.cfgserv.
     */
    private boolean downloadFile(String fileURL, String downloadPath)
    {
        boolean result = false;
        OutputStream fos = null;
        InputStream bis = null;

        if (osType == OS_WINDOWS)
        {
            // On Windows each run of slashes or backslashes becomes one backslash, e.g.
            // C:/app//lib/a.jar becomes C:\app\lib\a.jar.
            downloadPath = downloadPath.replaceAll("[/\\\\]+", "\\\\");
        }

        System.out.print("Downloading...  " + fileURL);
        // Shows only the part after the last slash, e.g. lib/a.jar gives a.jar.
        infoText = "Downloading: " + fileURL.substring(fileURL.lastIndexOf("/") + 1);

        try
        {
            int BUFF_SIZE = 1024;
            URL url = new URL(fileURL);

            // make a download file with the server suffix
            fos = new BufferedOutputStream(new FileOutputStream(downloadPath + serverSuffix));

            URLConnection urlCon = url.openConnection();
            bis = urlCon.getInputStream();

            long size = 0;
            byte[] buf = new byte[BUFF_SIZE];
            int bytesRead;

            // read returns -1 at end of stream, and a zero return would also end the loop.
            while ((bytesRead = bis.read(buf)) > 0)
            {
                fos.write(buf, 0, bytesRead);
                size += bytesRead;
                bytesDone += bytesRead;

                // panel is null when running without a window.
                if (panel != null)
                {
                    panel.repaint();
                }
            }
            // Closed before the rename so all buffered bytes reach the file first.
            fos.close();

            // copy to the real file
            replaceFile(downloadPath + serverSuffix, downloadPath);

            result = true;
            System.out.print("\t ...finished.\n");
            System.out.println(downloadPath + "\t\t" + size);
        }
        catch (Throwable e)
        {
            result = false;
            System.out.print("\t ...ERROR.\n");

            if (!noGui)
            {
                JOptionPane.showMessageDialog(null, "Error Downloading File: " + fileURL, "Download Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        finally
        {
            try
            {
                // Also closes the streams when an error left them open, and close errors are
                // ignored.
                if (bis != null)
                    bis.close();
                if (fos != null)
                    fos.close();
            }
            catch (IOException e2)
            {
            }
        }
        return result;
    }

    /**
     * Moves oldFileName onto newFileName, deleting the target first because renameTo can fail when
     * the target exists. A missing source does nothing and throws nothing, while a failed rename
     * throws IOException.
     */
    private static void replaceFile(String oldFileName, String newFileName) throws IOException
    {
        File oldFile = new File(oldFileName);
        File newFile = new File(newFileName);

        if (oldFile.exists())
        {
            if (newFile.exists())
                newFile.delete();
            if (!oldFile.renameTo(newFile))
                throw new IOException("Could not replace " + newFileName);
        }
    }

    /**
     * Reads only applocation, appversion and timeout from the local file when forceLocal is set,
     * or else from the downloaded server copy, storing the version in localVersion or
     * serverVersion. It returns, and stores in serverConfigFound, whether the file could be
     * opened, even if reading it failed later. A whole line reading nogui in the local file also
     * turns the window off.
     */
    private boolean loadVersionInfo(boolean forceLocal)
    {

        InputStream config = null;
        String line = "";

        serverConfigFound = false;
        BufferedReader bReader = null;
        InputStreamReader isReader = null;

        try
        {
            if (forceLocal)
            {
                config = new FileInputStream(baseDir + configFile);
            }
            else
            {
                config = new FileInputStream(baseDir + configFile + serverSuffix);
            }

            isReader = new InputStreamReader(config);
            bReader = new BufferedReader(isReader);
            serverConfigFound = true;
        }
        catch (IOException e)
        {
            serverConfigFound = false;
        }

        if (serverConfigFound)
        {
            int lineCount = 0;

            try
            {
                while ((line = bReader.readLine()) != null)
                {
                    lineCount++;

                    line = line.trim();

                    if (line.length() > 0)// if something was read in the line
                    {
                        if (forceLocal && line.equalsIgnoreCase("nogui"))
                        {
                            noGui = true;
                        }

                        // Splits at every equals sign and rejoins the rest, e.g. a=b=c gives key a
                        // and value b=c; split drops trailing empty parts, so a=b= yields b, and a
                        // line like key= is skipped.
                        String[] splits = line.split("=");

                        if (splits.length >= 2)
                        {
                            String sprop = splits[0].trim();// set the key and the string value
                            String stemp = "";
                            for (int t = 1; t < splits.length; t++)
                            {
                                if (t != 1)
                                {
                                    stemp += "=";
                                }
                                stemp += splits[t];
                            }
                            stemp = stemp.trim();

                            if (sprop.equalsIgnoreCase("applocation"))
                            {
                                appLocation = stemp;
                            }
                            if (sprop.equalsIgnoreCase("appversion"))
                            {
                                if (forceLocal)
                                {
                                    localVersion = stemp;
                                }
                                else
                                {
                                    serverVersion = stemp;
                                }
                            }
                            if (sprop.equalsIgnoreCase("timeout"))
                            {
                                // The round trip through Integer rejects a non-numeric value with
                                // NumberFormatException, which ends the reading of the file at
                                // that line.
                                timeout = String.valueOf(Integer.valueOf(stemp.trim()));
                            }
                        }// splits.length
                    }// line.length
                }
            }
            catch (IOException e)
            {
                System.out.println("Failed to read server file: " + baseDir + configFile + serverSuffix);
            }
            catch (NumberFormatException nfe)
            {
                System.out.println("Malformed Server Configuration (on line " + lineCount + "): " + baseDir + configFile + serverSuffix + "\r \r" + nfe.getMessage());
                nfe.printStackTrace();
            }
            catch (StringIndexOutOfBoundsException sioobe)
            {
                sioobe.printStackTrace();
                System.out.println("Malformed Server Configuration (on line " + lineCount + "): " + baseDir + configFile + serverSuffix + "\r \r" + sioobe.getMessage());
            }

            try
            {
                // Closing the reader also closes the file stream beneath it.
                isReader.close();
            }
            catch (IOException e2)
            {
            }
        }
        else
        {
            System.err.println("No Server Configuration File Found!");
        }
        return serverConfigFound;
    }

    /**
     * Parses the full configuration from the local or server copy, filling the file lists, launch
     * settings and window settings. A line may start with an OS tag such as [linux], and untagged
     * lines apply on every OS. Any read error or malformed number stops parsing at that line and
     * returns false, keeping whatever was set before it.
     */
    private boolean loadConfig(boolean forceLocal)
    {
        InputStream config = null;
        String line = "";
        int lineCount = 0;
        boolean configFound = false;
        BufferedReader bReader = null;
        InputStreamReader isReader = null;

        try
        {
            if (forceLocal)
            {
                config = new FileInputStream(baseDir + configFile);
            }
            else
            {
                config = new FileInputStream(baseDir + configFile + serverSuffix);
            }
            isReader = new InputStreamReader(config);
            bReader = new BufferedReader(isReader);
            configFound = true;
        }
        catch (IOException e)
        {
            configFound = false;
        }

        if (configFound)
        {
            // --------- Read Properties File --------------
            // start of with no files, we'll add these as we read from the configuration file
            preFiles.clear();
            files.clear();
            codeFiles.clear();
            classArgs.clear();

            try
            {
                while ((line = bReader.readLine()) != null)
                {
                    lineCount++;

                    line = line.trim();

                    if (line.length() > 0)// if something was read in the line
                    {

                        int lineOsType = osType;
                        if (line.startsWith("["))// there is an os specifier in the beginning of the line
                        {
                            // The tag is everything up to the first ], e.g. [mac] code=x.jar gives
                            // the tag [mac] and the line code=x.jar, while a line with [ but no ]
                            // gives an empty tag, which counts as unknown.
                            String osSpecifier = line.substring(0, line.indexOf("]") + 1).trim();

                            if (osSpecifier.equalsIgnoreCase("[windows]"))
                            {
                                lineOsType = OS_WINDOWS;
                            }
                            else
                            {
                                if (osSpecifier.equalsIgnoreCase("[mac]"))
                                {
                                    lineOsType = OS_MAC;
                                }
                                else
                                {
                                    if (osSpecifier.equalsIgnoreCase("[linux]"))
                                    {
                                        lineOsType = OS_LINUX;
                                    }
                                    else
                                    {
                                        lineOsType = OS_UNKNOWN;
                                    }
                                }
                            }

                            // remove the os-specifier
                            line = line.substring(line.indexOf("]") + 1);
                            line = line.trim();
                        }

                        // Untagged lines keep lineOsType equal to osType and so always pass, while
                        // unknown tags never match.
                        if (lineOsType == osType)
                        {
                            // nogui counts only as a whole line, after any OS tag is removed.
                            if (line.trim().equalsIgnoreCase("nogui"))
                            {
                                noGui = true;
                                System.out.println("Configuration Specifies No GUI");
                            }

                            String[] splits = line.split("=");

                            if (splits.length >= 2)
                            {
                                String sprop = splits[0].trim();// set the key and the string value
                                String stemp = "";
                                for (int t = 1; t < splits.length; t++)
                                {
                                    if (t != 1)
                                    {
                                        stemp += "=";
                                    }
                                    stemp += splits[t];
                                }
                                stemp = stemp.trim();

                                // Load custom interface setting as read in from config file
                                if (sprop.equalsIgnoreCase("gui.title"))
                                {
                                    title = stemp;
                                }

                                // Image paths are also queued as pre-files so they are fetched
                                // before the window is built.
                                if (sprop.equalsIgnoreCase("gui.background"))
                                {
                                    backgroundPath = stemp;

                                    // add background image to pre-files list
                                    preFiles.add(stemp);

                                    // local folder definition
                                    if (stemp.indexOf("/") != -1)
                                    {
                                        String[] splitDirs = stemp.split("/");

                                        String folders = "";
                                        for (int q = 0; q < splitDirs.length - 1; q++)
                                        {
                                            folders += splitDirs[q] + "/";
                                        }
                                        createDirectories(folders);
                                    }
                                }

                                if (sprop.equalsIgnoreCase("gui.progressimage"))
                                {
                                    progressImagePath = stemp;
                                    // add progress image to pre-files list
                                    preFiles.add(stemp);

                                    // local folder definition
                                    if (stemp.indexOf("/") != -1)
                                    {
                                        String[] splitDirs = stemp.split("/");

                                        String folders = "";
                                        for (int q = 0; q < splitDirs.length - 1; q++)
                                        {
                                            folders += splitDirs[q] + "/";
                                        }
                                        createDirectories(folders);
                                    }
                                }

                                if (sprop.equalsIgnoreCase("gui.progressbackground"))
                                {
                                    progressBackgroundPath = stemp;
                                    // add progress background image to pre-files list
                                    preFiles.add(stemp);
                                    // local folder definition
                                    if (stemp.indexOf("/") != -1)
                                    {
                                        String[] splitDirs = stemp.split("/");

                                        String folders = "";
                                        for (int q = 0; q < splitDirs.length - 1; q++)
                                        {
                                            folders += splitDirs[q] + "/";
                                        }
                                        createDirectories(folders);
                                    }
                                }

                                if (sprop.equalsIgnoreCase("gui.progressbar"))
                                {
                                    String[] backSplit = stemp.split(",");

                                    // Needs exactly x,y,width,height,colour, e.g.
                                    // 10,100,130,40,88FF88; any other count is ignored, and spaces
                                    // around a number cause NumberFormatException.
                                    if (backSplit.length == 5)
                                    {
                                        progressX = Integer.valueOf(backSplit[0]);
                                        progressY = Integer.valueOf(backSplit[1]);
                                        progressWidth = Integer.valueOf(backSplit[2]);
                                        progressHeight = Integer.valueOf(backSplit[3]);
                                        progressColor = backSplit[4];
                                    }
                                }

                                if (sprop.equalsIgnoreCase("gui.progresstext"))
                                {
                                    String[] backSplit = stemp.split(",");

                                    // Size then colour, e.g. 18,000000.
                                    if (backSplit.length == 2)
                                    {
                                        progressTextSize = Integer.valueOf(backSplit[0]);
                                        progressTextColor = backSplit[1];
                                    }
                                }

                                if (sprop.equalsIgnoreCase("gui.info"))
                                {
                                    String[] infoSplit = stemp.split(",");

                                    // x,y,size,colour, e.g. 10,90,12,FFFFFF.
                                    if (infoSplit.length == 4)
                                    {
                                        infoX = Integer.valueOf(infoSplit[0]);
                                        infoY = Integer.valueOf(infoSplit[1]);
                                        infoSize = Integer.valueOf(infoSplit[2]);
                                        infoColor = infoSplit[3];
                                    }
                                }

                                // files to download
                                if (sprop.equalsIgnoreCase("prefile"))
                                {
                                    preFiles.add(stemp);

                                    // add local folder definition
                                    if (stemp.indexOf("/") != -1)
                                    {
                                        String[] splitDirs = stemp.split("/");

                                        String folders = "";
                                        for (int s = 0; s < splitDirs.length - 1; s++)
                                        {
                                            folders += splitDirs[s] + "/";
                                        }
                                        createDirectories(folders);
                                    }
                                }

                                if (sprop.equalsIgnoreCase("file"))
                                {
                                    files.add(stemp);

                                    // add local folder definition
                                    if (stemp.indexOf("/") != -1)
                                    {
                                        String[] splitDirs = stemp.split("/");

                                        String folders = "";
                                        for (int s = 0; s < splitDirs.length - 1; s++)
                                        {
                                            folders += splitDirs[s] + "/";
                                        }
                                        createDirectories(folders);
                                    }

                                }
                                if (sprop.equalsIgnoreCase("code"))
                                {
                                    codeFiles.add(stemp);

                                    // add local folder definition
                                    if (stemp.indexOf("/") != -1)
                                    {
                                        String[] splitDirs = stemp.split("/");

                                        String folders = "";
                                        for (int s = 0; s < splitDirs.length - 1; s++)
                                        {
                                            folders += splitDirs[s] + "/";
                                        }
                                        createDirectories(folders);
                                    }
                                }

                                // Each classarg line adds one argument, kept in file order.
                                if (sprop.equalsIgnoreCase("classarg"))
                                {
                                    classArgs.add(stemp);
                                }

                                if (sprop.equalsIgnoreCase("totalkb"))
                                {
                                    // Kilobytes times 1000, e.g. totalkb=2048 gives 2048000 bytes
                                    // as the progress bar's full mark.
                                    totalBytes = Integer.valueOf(stemp) * 1000;
                                }

                                if (sprop.equalsIgnoreCase("applocation"))
                                {
                                    appLocation = stemp;
                                }
                                if (sprop.equalsIgnoreCase("appversion"))
                                {
                                    localVersion = stemp;
                                }
                                // classrun, apprun and customrun may all be set, and
                                // launchApplication decides which one is used.
                                if (sprop.equalsIgnoreCase("classrun"))
                                {
                                    classToRun = stemp;
                                }
                                if (sprop.equalsIgnoreCase("apprun"))
                                {
                                    appToRun = stemp;
                                }
                                if (sprop.equalsIgnoreCase("customrun"))
                                {
                                    customRun = stemp;
                                }
                                if (sprop.equalsIgnoreCase("timeout"))
                                {
                                    timeout = String.valueOf(Integer.valueOf(stemp.trim()));
                                }
                            }
                        }// end operating system specific lines only
                    }// line.length
                }
            }
            catch (IOException e)
            {
                System.out.println("Failed to read file: " + baseDir + configFile);
                configFound = false;
            }
            catch (NumberFormatException nfe)
            {
                System.out.println("Malformed Configuration (on line " + lineCount + "): " + baseDir + configFile + "\r \r" + nfe.getMessage());
                nfe.printStackTrace();
                configFound = false;
            }
            catch (StringIndexOutOfBoundsException sioobe)
            {
                sioobe.printStackTrace();
                configFound = false;
                System.out.println("Malformed Configuration (on line " + lineCount + "): " + baseDir + configFile + "\r \r" + sioobe.getMessage());
            }
            try
            {
                isReader.close();
            }
            catch (IOException e2)
            {
            }
            // --------- end Reading Properties File --------------
        }
        else
        {
            System.err.println("No Configuration File Found!");
        }
        return configFound;
    }

    /**
     * Creates baseDir plus the given relative folder path, with any missing parents, after turning
     * slashes into backslashes on Windows. The mkdirs result is not checked, so a folder that
     * already exists causes no error.
     */
    private void createDirectories(String folders)
    {
        if (osType == OS_WINDOWS)
        {
            folders = folders.replaceAll("[/\\\\]+", "\\\\");
        }

        File dirMake = new File(baseDir + folders);
        dirMake.mkdirs();
    }

    /**
     * Command-line arguments are joined with no separator into the configuration file name, e.g.
     * my and app.cfg give myapp.cfg.
     */
    public static void main(String argv[])
    {

        DradeLio installer = new DradeLio();

        // allow user to change configFile from command line
        if (argv.length > 0)
        {
            String configFileName = "";
            for (int q = 0; q < argv.length; q++)
            {
                configFileName += argv[q];
            }
            configFileName = configFileName.trim();
            if (configFileName.length() > 0)
            {
                installer.configFile = configFileName;
            }
        }

        // get the OS type
        if (System.getProperty("os.name").startsWith("Windows"))
        {
            installer.osType = OS_WINDOWS;
        }
        else
        {
            if (System.getProperty("os.name").startsWith("Linux"))
            {
                installer.osType = OS_LINUX;
            }
            else
            {
                installer.osType = OS_MAC;
            }
        }

        // *class* names are defined in dots, resource paths by slashes.
        // So we transform the class name into a slash format so we can find out
        // where our *.jar (or class folder) is located
        String thisClassName = installer.getClass().getName();
        String thisClassPath = thisClassName.replaceAll("\\.", "/");

        // jarPath will contain the URL of this class file (inside the jar, if any)
        // fileName will contain the path of this class-or-jar
        String jarPath = ClassLoader.getSystemResource(thisClassPath + ".class").toString();
        String fileName = jarPath.replaceFirst("jar:", "");
        fileName = fileName.replaceFirst("file:", "");
        fileName = fileName.replaceAll("%20", " ");// for when folder locations contain spaces.
        if (installer.osType == OS_WINDOWS)
        {
            if (fileName.startsWith("/"))// remove extra / from the front of the windows path
            {
                fileName = fileName.substring(1);
            }
        }

        if (fileName.indexOf(".jar") != -1)
        {
            fileName = fileName.substring(0, fileName.lastIndexOf(".jar"));
            fileName = fileName.substring(0, fileName.lastIndexOf("/"));
        }
        else
        {
            // From a class folder, /home/u/bin/dradelio/DradeLio.class leaves
            // /home/u/bin/dradelio, so baseDir is the package folder rather than the classpath
            // root.
            if (fileName.indexOf(".class") != -1)
            {
                fileName = fileName.substring(0, fileName.lastIndexOf(".class"));
                fileName = fileName.substring(0, fileName.lastIndexOf("/"));
            }
        }
        installer.baseDir = fileName + "/";

        System.out.println(installer.baseDir);

        // the first item we *always* pull down is the configuration file from the server
        boolean configFound = false;

        // get the local configuration
        configFound = installer.loadVersionInfo(true);
        if (configFound)
        {
            boolean updated = false;

            // fetch the remote configuration
            System.setProperty("sun.net.client.defaultReadTimeout", installer.timeout);
            System.setProperty("sun.net.client.defaultConnectTimeout", installer.timeout);
            // The server copy is saved as japp.cfgserv beside the local file, and runInstaller
            // renames it over the local file only after a fully successful update.
            if (installer.downloadFile(installer.appLocation + installer.configFile, installer.baseDir + installer.configFile + installer.serverSuffix))
            {
                // get the server configuration
                installer.loadVersionInfo(false);
                if (installer.serverConfigFound)
                {
                    // Any difference in the version strings counts as newer, e.g. 1.0 against
                    // 1.00.
                    if (!installer.serverVersion.equalsIgnoreCase(installer.localVersion))
                    {
                        // the server file exists and its version differs from the local one
                        System.out.println("Newer Version Available...");
                        installer.loadConfig(false);

                        // kick off the fetch and run installer if there are new files
                        updated = true;
                        installer.runInstaller();
                    }
                }
            }
            // No update, an unreachable server and a missing server copy all fall back to the
            // local configuration.
            if (!updated)
            {
                installer.loadConfig(true);
            }
        }
        else
        {
            System.exit(0);
        }
        // Also reached after an update, since runInstaller returns only on success.
        installer.launchApplication();
    }/* end main() */

}
