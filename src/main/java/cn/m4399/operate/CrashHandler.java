/*
 * Records uncaught exceptions as crash files and uploads them later. install makes a CrashHandler
 * the default handler, wrapping whichever default was set before, and queues a ReportTask on the
 * AppConfig executor to send files left by earlier crashes. On a crash, uncaughtException turns
 * the stack trace into JSON, writes it to a timestamped .crash file and then hands the exception
 * to the wrapped handler. ReportTask reads each .crash file, reports it and deletes it.
 */
package cn.m4399.operate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Logger;

/**
 * Collect unhandled exceptions, and submit as crash report.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Shared by the writer (crashFilePath) and the reader (listCrashFiles); both must use it for
     * saved files to be found.
     */
    static final String CRASH_SUFFIX = ".crash";

    /**
     * A trace is saved only if this text appears anywhere in it, frames or message, so other
     * crashes go straight to the previous handler.
     */
    private static final String PACKAGE_PREFIX = "cn.m4399";

    private final String crashDir;
    /**
     * The default handler in place at install time, possibly null.
     */
    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler(String crashDir, Thread.UncaughtExceptionHandler previous) {
        this.crashDir = crashDir;
        this.previousHandler = previous;
    }

    public static void install() {
        final String crashDir = AppConfig.getInstance().getStoragePath() + File.separator + "crash";
        // If this check fails, no handler is installed and earlier crash files are not reported.
        if (FileUtils.ensureDirectory(crashDir)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(crashDir,
                  Thread.getDefaultUncaughtExceptionHandler()));

            // Report the crashes saved earlier.
            if (!AppConfig.isReportingDisabled()) {
                // ReportTask runs once per install, so a crash file written later waits for the
                // next install.
                AppConfig.executor().submit(new ReportTask(crashDir));
            }
        }
    }

    @Override
    public void uncaughtException(Thread t, final Throwable e) {
        final String trace = stackTraceOf(e);
        if (isReportable(trace)) {
            try {
                long timestamp = System.currentTimeMillis();
                JSONObject data = new JsonBuilder().withType("crash")
                          .put("stackTrace", trace)
                          .build();
                // With timestamp 1234 the path is crashDir/1234.crash; false overwrites an
                // existing file of that name instead of appending.
                FileWriter fw = new FileWriter(crashFilePath(timestamp), false);
                fw.write(data.toString());
                fw.close();
            } catch (IOException fe) {
                fe.printStackTrace();
                Logger.error("Write trace message failed, %s", fe.getMessage());
            }
        }
        // Pass on to the previous handler.
        if (previousHandler != null) {
            // Runs even when the trace was not reportable or writing it failed.
            previousHandler.uncaughtException(t, e);
        }
    }

    private boolean isReportable(String trace) {
        // The directory check is repeated at crash time; if it fails, nothing is written but the
        // exception is still passed on.
        return trace.contains(PACKAGE_PREFIX) && FileUtils.ensureDirectory(crashDir);
    }

    private String crashFilePath(long timestamp) {
        return crashDir + File.separator + timestamp + CRASH_SUFFIX;
    }

    private String stackTraceOf(Throwable e) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // Writes the whole trace, causes included, into the in-memory buffer, which toString
            // decodes with the platform default charset.
            e.printStackTrace(new PrintStream(os));
        } finally {
            try {
                os.close();
            } catch (IOException ioe) {
                Logger.error("Close stream failed: %s", ioe.getMessage());
            }
        }
        return os.toString();
    }

    /**
     * Report the crashes actually.
     */
    private static class ReportTask implements Runnable {
        private final String reportDir;

        public ReportTask(String reportDir) {
            this.reportDir = reportDir;
        }

        private File[] listCrashFiles(String crashLoc) {
            File dir = new File(crashLoc);
            if (!dir.exists()) {
                Logger.info("Parent of exception files not exists: %s", crashLoc);
                return new File[]{};
            }

            return dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().endsWith(CRASH_SUFFIX);
                }
            });
        }

        private void reportCrashes(String loc) {
            File[] files = listCrashFiles(loc);
            // listFiles returns null when the directory can't be read, so null and empty both mean
            // nothing to report.
            if (files == null || files.length <= 0) {
                return;
            }

            for (final File f : files) {
                String content = FileUtils.readText(f);
                try {
                    // Deletion follows only a report call that returns normally; unparsable
                    // content throws first, so that file stays and is retried by the next
                    // ReportTask.
                    CrashReporter.report(new JSONObject(content));
                    boolean deleted = f.delete();
                    Logger.info("Report crash %s, %s", f.getAbsolutePath(), deleted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            reportCrashes(reportDir);
        }
    }
}
