/*
 * Appends timestamped messages to a named log file, opening and closing the file on each call.
 */
package com.prirarix.netpay.infosec;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 将信息记到日志中的类
 */
public final class LogWriter {
    private static final String lineSparator = System.getProperty("line.separator");
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

    /**
     * 将信息记到日志中
     * @param logFileName 日志文件名
     * @param msg 需要记录的日志信息
     */
    public static void write ( String logFileName , String msg )
    {
        // A null or empty file name or message writes nothing.
        if ( logFileName == null || logFileName.length() == 0 )
            return ;
        if ( msg == null || msg.length() == 0 )
            return ;
        String sLine = "==============================================";
        FileWriter fw = null;
        String sDate = sdf.format( new Date() );
        try
        {
            // Append mode keeps earlier entries. Each entry is a separator line, the date to the
            // minute and the message, and each ends with the platform line separator.
            fw = new FileWriter( logFileName, true );
            fw.write( sLine + lineSparator );
            fw.write( sDate + lineSparator );
            fw.write( msg + lineSparator );
        }
        catch ( IOException e )
        {
        }
        finally{
        // If the open failed, fw is null and close throws, which this catch absorbs. No logging
        // failure reaches the caller.
        try { fw.close();}catch(Exception ex){}
        }

    }
}
