// Stand-in for the NV linker (dianping.com.nvlinker), which connects the maker's debugging tools to the network and
// log SDKs. No such tool is installed here, so there is no Quakerbird log mirror.
package dianping.com.nvlinker;

public final class NVLinker {

    /**
     * The log mirror of the Quakerbird debugging tool.
     */
    public interface Quakerbird {
        void writeLog(String content, boolean flush, long time, String thread, long flushTime, long threadId,
                int logType, String[] tags);
    }

    private NVLinker() {
    }

    public static Quakerbird getQuakerbird() {
        return null;
    }
}
