package ir.middleware.Common;

import java.util.UUID;

/**
 * Stand-in for the middleware's context manager, which cannot be had here: each thread holds the
 * context it set until it frees it, and a context generates unique correlation ids of 32
 * hexadecimal characters.
 */
public class MWContextManager {

    private static final MWContextManager INSTANCE = new MWContextManager();

    private final ThreadLocal<MWContext> context = new ThreadLocal<MWContext>();

    public static MWContextManager getInstance() {
        return INSTANCE;
    }

    public void setMWContext(String name) {
        context.set(new MWContext(name));
    }

    public MWContext getMWContext() {
        MWContext current = context.get();
        if (current == null) {
            throw new IllegalStateException("No middleware context set on this thread");
        }
        return current;
    }

    public void freeMWContext() {
        context.remove();
    }

    /**
     * A named middleware context.
     */
    public static class MWContext {

        private final String name;

        MWContext(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String generateCorrelationID() {
            return UUID.randomUUID().toString().replace("-", "").toUpperCase();
        }
    }
}
