/*
 * Drains an input stream on its own thread, echoing each line to standard output with a "type>"
 * prefix and collecting the same lines into a string that getMessage returns once the thread has
 * finished.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamGobbler extends Thread
{
    InputStream is;
    String type;
    /**
     * Starts as a newline; each line read appends "type>line\n", so type "ERR" and line "x" give
     * "\nERR>x\n".
     */
    String message="\n";
    
    StreamGobbler(InputStream is, String type)
    {
        this.is = is;
        this.type = type;
    }
    
    public String getMessage()
    {
    	return message;
    }
    
    public void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line=null;
            // Reading stops at end of stream or on an IOException, keeping the lines gathered so
            // far.
            while ( (line = br.readLine()) != null) {
                System.out.println(type + ">" + line);   
                message +=type + ">" + line+"\n";
            }
            } catch (IOException ioe)
              {
                ioe.printStackTrace();  
              }
    }
}
