package io.galvafen.library.util.log;

/**
 * Logger 工厂
 */
public class LoggerFactory {

    /**
     * A Logger tagged with the class's simple name.
     */
    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }
}
