/*
 * Builds log text. formatMessage applies MessageFormat when arguments are given.
 * formatWithThrowable adds a stack trace, and buildLogMessage also adds a header with caller
 * location and thread name for Logcat. stackTraceOf returns nothing when an UnknownHostException
 * is anywhere in the cause chain.
 */
package com.rentenia.android.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Set;

public class LogFormatter {

    /**
     * Formats log message.
     *
     * @return Formatted log message
     */
    public static String buildLogMessage(Set<String> ignoredClasses,Throwable throwable, String message,  Object... args) {
        StringBuilder builder = new StringBuilder();

        // from : <calling_class.calling_method>
        builder.append("【◎From: ").append(callerLocation(ignoredClasses));
        // The header reads From then Class.method with file and line, then the current thread's
        // name, all on one line before the message.
        builder.append(" ☰Thread: ").append(Thread.currentThread().getName()).append("】").append('\n');
        builder.append(formatMessage(message, args));
        if (throwable!=null){
            builder.append('\n').append(stackTraceOf(throwable));
        }
        return builder.toString();
    }

    public static String formatMessage(String message,Object... args){
        // With no arguments the text is returned untouched, so braces and single quotes stay
        // literal. With arguments MessageFormat applies: "id={0}" with 5 gives "id=5", and 1234 is
        // formatted with grouping, for example "1,234" in an English locale.
        if (null != args && args.length != 0) {
            try {
                message = MessageFormat.format(message, args);
            } catch (Exception e) {
                // A bad pattern such as "x {a}" still logs: the exception message, an arrow, then
                // the raw message and the argument array in brackets.
                message=e.getMessage()+" -> 【"+message+Arrays.toString(args)+"】";
            }
        }
        return message;
    }

    /**
     * 将格式化后的消息与异常堆栈拼接为日志内容
     *
     * @return Formatted log message
    */
    public static String formatWithThrowable(Throwable throwable, String message, Object... args) {
        StringBuilder builder = new StringBuilder();
        builder.append(formatMessage(message,args));

        if (throwable!=null){
            builder.append('\n').append(stackTraceOf(throwable));
        }
        return builder.toString();
    }

    // 异常链中含 UnknownHostException 时不输出堆栈
    public static String stackTraceOf(Throwable throwable) {
        if (throwable == null){
            return "";
        }

        Throwable searchThrowable = throwable;
        // Walks the whole cause chain, not just the top throwable.
        while (searchThrowable != null){
            if (searchThrowable instanceof UnknownHostException){
                return "";
            }
            searchThrowable = searchThrowable.getCause();
        }

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    public static String callerLocation(Set<String> ignoredClasses) {
        // The first frame belongs to this method; it and other logging frames are skipped only
        // when their fully qualified class name is exactly in the set.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            if (ignoredClasses.contains(element.getClassName())) {
                continue;
            }

            return simpleClassName(element.getClassName()) + "." + methodNameOf(element.getMethodName()) + "☞(" + element.getFileName() + ":" + element.getLineNumber() + ")";
        }

        // Returned when every frame belongs to an ignored class.
        return "EMPTY STACK";
    }


    public static String methodNameOf(String rawName) {
        // Frame method names that start with a dash are shown as a lambda label instead.
        return rawName.startsWith("-") ? "{lambda method}" : rawName;
    }


    public static String simpleClassName(String name) {
        int indexOfLastDot = name.lastIndexOf(".");

        // "com.x.Foo$Bar" gives "Foo$Bar"; a name with no dot has lastIndexOf -1, so the whole
        // name is kept.
        return name.substring(indexOfLastDot + 1, name.length());
    }
}
