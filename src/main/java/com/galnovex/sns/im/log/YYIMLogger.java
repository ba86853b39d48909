/*
 * Filters each message against a shared minimum level, joins the message and any stack trace into
 * one text, then prints it to logcat and/or appends it to a log file, as the static switches set
 * by config say. The switches are plain static fields read on every call, so config takes effect
 * from the next log call. File writes hold the class lock and open and close the file once per
 * line. Nothing reaches the file until the chat singleton returns an app context.
 */
package com.galnovex.sns.im.log;

import android.content.Context;
import android.util.Log;

import com.galnovex.sns.im.core.YYIMChat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * IM日志：按级别输出到控制台（android.util.Log）和/或应用files目录下的日志文件
 */
public class YYIMLogger {

    private static final String DEFAULT_TAG = "YYIM";

    /** 日志文件名，位于应用的files目录 */
    private static final String LOG_FILE_NAME = "yyim.log";

    /** 最低输出级别，取值同android.util.Log.VERBOSE..ASSERT */
    private static int level = Log.VERBOSE;

    private static boolean consoleEnable = true;

    private static boolean fileEnable = false;

    /**
     * 配置日志
     *
     * @param logLevel         最低输出级别（android.util.Log常量）
     * @param isConsoleEnable 是否输出到控制台
     * @param isFileEnable    是否写入日志文件
     * @param isNetEnable     是否上传日志；SDK未配置日志服务器，此项不起作用
     */
    public static void config(int logLevel, boolean isConsoleEnable, boolean isFileEnable, boolean isNetEnable) {
        // A priority below the new level is dropped by log; for example, with level INFO (4) a
        // DEBUG (3) message is skipped.
        level = logLevel;
        consoleEnable = isConsoleEnable;
        fileEnable = isFileEnable;
    }

    public static void d(String msg) {
        log(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void d(Throwable tr) {
        log(Log.DEBUG, DEFAULT_TAG, null, tr);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, Throwable tr) {
        log(Log.DEBUG, tag, null, tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void e(String tag, Throwable tr) {
        log(Log.ERROR, tag, null, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void v(Throwable tr) {
        log(Log.VERBOSE, DEFAULT_TAG, null, tr);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        // Log priorities rise from VERBOSE (2) to ASSERT (7), so a message passes only when its
        // priority is at least the configured level.
        if (priority < level) {
            return;
        }
        // A null message becomes empty, so a throwable alone is logged as just its stack trace,
        // with no leading newline.
        String text = msg == null ? "" : msg;
        if (tr != null) {
            text = text.length() == 0 ? Log.getStackTraceString(tr) : text + '\n' + Log.getStackTraceString(tr);
        }
        if (consoleEnable) {
            Log.println(priority, tag, text);
        }
        if (fileEnable) {
            writeFile(priority, tag, text);
        }
    }

    /**
     * Lines are appended as "time level/tag: text"; nothing is written before YYIMChat.init has
     * stored the context.
     */
    private static synchronized void writeFile(int priority, String tag, String text) {
        Context context = YYIMChat.getInstance().getAppContext();
        if (context == null) {
            return;
        }
        // The timestamp is taken before the file is opened, so it records when the line was
        // logged.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        PrintWriter writer = null;
        try {
            // FileWriter's append flag keeps earlier lines; without it each line would replace the
            // whole file.
            writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), LOG_FILE_NAME), true));
            // The priority is clamped to 2..7 before 2 is subtracted, so the index stays within
            // the six letters even for an out-of-range priority; ERROR (6) gives index 4, 'E'.
            writer.println(time + " " + "VDIWEA".charAt(Math.min(Math.max(priority, 2), 7) - 2) + "/" + tag + ": " + text);
        } catch (IOException e) {
            // The failure goes straight to Log.w rather than through log, so a failing file write
            // does not try to write the file again.
            Log.w(DEFAULT_TAG, "write log file failed", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
