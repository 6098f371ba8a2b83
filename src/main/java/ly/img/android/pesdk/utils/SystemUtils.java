package ly.img.android.pesdk.utils;

/** Facts about the running system. */
public final class SystemUtils {

    private SystemUtils() {
    }

    public static final class MemoryInfo {

        private MemoryInfo() {
        }

        /** The bytes the heap can still grow by: maximum heap size minus the bytes in use. */
        public static long getFreeMemory() {
            Runtime runtime = Runtime.getRuntime();
            return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        }
    }
}
