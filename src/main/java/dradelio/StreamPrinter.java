/*
 * Thread that copies each line of a child process stream to standard output until the stream ends,
 * so the process never stalls on a full pipe.
 */
package dradelio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamPrinter extends Thread 
{
    private InputStream stream;

    public StreamPrinter(InputStream stream, String name)
    {
        this.stream = stream;
    }

    @Override
    public final void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(stream);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            // readLine returns null once the process closes the stream, which ends the thread.
            while ( (line = br.readLine()) != null)
            {
                System.out.println(line);
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }
}
