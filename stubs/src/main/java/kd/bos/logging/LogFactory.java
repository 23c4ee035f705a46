/* Stand-in for the kd.bos platform: loggers that write to standard error, each {} replaced by the next argument. */
package kd.bos.logging;

import java.util.regex.Matcher;

public class LogFactory {
    public static Log getLog(Class<?> owner) {
        return (format, args) -> {
            String message = format;
            for (Object arg : args) {
                message = message.replaceFirst("\\{}", Matcher.quoteReplacement(String.valueOf(arg)));
            }
            System.err.println("INFO " + owner.getSimpleName() + " - " + message);
        };
    }
}
