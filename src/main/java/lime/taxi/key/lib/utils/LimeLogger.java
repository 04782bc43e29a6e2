/*
 * Sends app log messages to logcat and, when the logging string resource is "1", also appends them
 * with a timestamp to an error.log file in external app storage or a private "log" directory. Each
 * message is tagged with the class, method and line of the first stack frame outside this class.
 * Warnings and errors always reach the file, and verbose messages reach it only with debug-verbose
 * logging on. One instance is created lazily by getLog(), and it can also act as an
 * uncaught-exception handler.
 */
package lime.taxi.key.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.ngui.ClientApplication;

public class LimeLogger implements Thread.UncaughtExceptionHandler {
    private static LimeLogger Logger;

    private BufferedWriter bos;

    /**
     * When true, verbose messages and verbose exceptions are also written to the file.
     */
    private boolean isDebugVerboseLog = false;
    private boolean isLoggingEnabled = false;

    /**
     * The default handler captured at construction, which uncaughtException forwards to after
     * logging.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    private int MB = 1024 * 1024;
    private String fileName = "";

    public LimeLogger() {
        MB = 1024*1024;

        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // File logging is on only when the resource is exactly "1"; otherwise no file is opened
        // and writeToFile is never called.
        isLoggingEnabled = "1".equals(ClientApplication.getInstance().getResources().getString(R.string.logging));

        if (isLoggingEnabled) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                fileName = ClientApplication.getInstance().getExternalFilesDir(null) + "/error.log";
                File logFile = new File(fileName);

                logFile.getParentFile().mkdirs();
            } else {
                // Without mounted external storage the log goes under the app's private "log"
                // directory, which getDir creates.
                final File file = ClientApplication.getInstance().getDir("log", Context.MODE_PRIVATE);
                fileName = file.getAbsolutePath() + "/error.log";
            }

            try {
                // Append mode keeps earlier entries; if opening fails, bos stays null and
                // writeToFile retries the open on each write.
                bos = new BufferedWriter(new FileWriter(fileName, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    public void Log(boolean level, String logStr) {
        if("".equals(logStr))
            logStr = "<empty>";
        // level true is verbose and goes to Log.i, and false goes to Log.w; the caller location is
        // the tag.
        if (level)
            Log.i(LimeLogger.getLocation(), logStr);
        else
            Log.w(LimeLogger.getLocation(), logStr);

        // Example: with file logging on and verbose off, warning("x") writes "[Caller:method:42]:
        // x", while verbose("x") stays in logcat only.
        if (isLoggingEnabled && ( isDebugVerboseLog || !level)) {
            writeToFile(getLocation() + logStr);
        }
    }


    public void trace(){
        Log(true, "trace "+LimeLogger.getLocation());
    }

    public void verbose(String logStr){
        Log(true, logStr);
    }
    public void verbose(String logStr, Throwable e){
        LogExeption(true, logStr, e);
    }
    public void warning(String logStr){
        Log(false, logStr);
    }
    public void warning(String logStr, Throwable e){
        LogExeption(false, logStr, e);
    }
    public void error(String logStr){
        Log(false, logStr);
    }
    public void error(String logStr, Throwable e){
        LogExeption(false, logStr, e);
    }


    // Лог исключений
    public void LogExeption(boolean level, String logStr, Throwable e) {
        // Verbose exceptions are dropped completely, even from logcat, unless debug-verbose is on;
        // the stack trace is appended after the message.
        if (isDebugVerboseLog || !level) {
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            String stacktrace = result.toString();
            printWriter.close();
            Log(level, logStr + "\n\r" + stacktrace);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logs first so the entry is flushed before control passes to the previous default
        // handler.
        error( "UncaughtException: ",e);
        defaultUEH.uncaughtException(t, e);
    }

    // запись в файл; открытие, запись и close идут под одной блокировкой
    private synchronized void writeToFile(String logStr) {
        try {
            if (bos == null) {
                bos = new BufferedWriter(new FileWriter(fileName, true));
            }

            if (null != bos) {
                synchronized (this) {
                    // Each entry starts on a new line with the local date and time, and is flushed
                    // right away.
                    bos.write("\n" + Calendar.getInstance().getTime().toLocaleString() + " ");
                    bos.write(logStr);
                    bos.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // закрываем файл
    public synchronized void close() {
        if (bos != null) {
            try {
                bos.close();
                // Setting the writer to null lets the next writeToFile reopen the file, so logging
                // still works after close.
                bos = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    // возвращает экземпляр логгера
    public static LimeLogger getLog() {
        if (Logger == null) {
            Logger = new LimeLogger();
        }

        return Logger;
    }


    // determine the source of the logging request from the calling thread's stack trace
    private static String getLocation() {
        final String className = LimeLogger.class.getName();
        // Frames are skipped until the first LimeLogger frame; startsWith also counts nested
        // classes such as LimeLogger$X as the logger.
        final StackTraceElement[] traces = Thread.currentThread().getStackTrace();

        boolean found = false;
        for (int i = 0; i < traces.length; i++) {
            final StackTraceElement trace = traces[i];

            try {
                final String traceClassName = trace.getClassName();
                if (!found) {
                    if (traceClassName.startsWith(className)) {
                        found = true;
                    }
                } else if (!traceClassName.startsWith(className)) {
                    // A frame whose class cannot be loaded is skipped, and the search continues
                    // with the next frame.
                    final Class<?> clazz = Class.forName(traceClassName);
                    return "[" + getClassName(clazz) + ":" + trace.getMethodName() + ":" + trace.getLineNumber() + "]: ";
                }
            } catch (final ClassNotFoundException e) {
            }
        }

        return "[]: ";
    }

    // получить имя класса
    private static String getClassName(final Class<?> clazz) {
        if (clazz != null) {
            if (clazz.getSimpleName() != null && clazz.getSimpleName() != "") {
                return clazz.getSimpleName();
            }
            // Climbs outward to the enclosing class; a null class ends the recursion with an empty
            // string.
            return getClassName(clazz.getEnclosingClass());
        }
        return "";
    }

    public void setDebugVerboseLog(boolean isDebugVerboseLog) {
        this.isDebugVerboseLog = isDebugVerboseLog;
    }

    public boolean isDebugVerboseLog() {
        return isDebugVerboseLog;
    }

    // получить полный путь к файлу с ошибками
    public String getFileName(){
        return fileName;
    }
}
