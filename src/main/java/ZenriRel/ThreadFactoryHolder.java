package ZenriRel;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadFactoryHolder {
    private static volatile ThreadFactory factory = Executors.defaultThreadFactory();

    private ThreadFactoryHolder() {
    }

    public static void setFactory(ThreadFactory threadFactory) {
        if (threadFactory != null) {
            factory = threadFactory;
        }
    }

}
