/*
 * Holds at most one pending call against a target, identified by an operation code plus the
 * arguments captured for it. A deferOpType method records the call and execute later replays it.
 * Recording a new call before execute replaces the earlier one, because every deferOpType
 * overwrites pendingOp.
 */
package ZenriRel;

// Stores one pending call on the target and runs it later.
class DeferredCall {
	private BindTarget target = null;
    private Object resource = null;
    /**
     * 0 means idle; 1 to 4 pick which target method execute calls.
     */
    private int pendingOp = 0;
    private int intArg = 0;
    private String stringArg1 = "";
    private String stringArg2 = "";
    private boolean flagArg = false;
    private long longArg1 = 0;
    private long longArg2 = 0;
    /**
     * Operations 1, 3 and 4 all share intArg, so the last recorded value is the one replayed.
     */
    private byte[] bytesArg = ThreadUtil.EMPTY_BYTES;
    private String stringArg3 = "";

    DeferredCall(BindTarget cyAdapter, Object source) {
        target = cyAdapter;
        resource = source;
    }

    void execute() {
        int op = pendingOp;
        // The code is cleared before dispatch. A call deferred while the target method runs
        // therefore survives, and is not wiped once the switch ends.
        pendingOp = 0;
        switch (op) {
            case 1:
                target.setIndex(intArg);
                break;
            case 2:
                target.setValue(stringArg1, stringArg2, flagArg, longArg1, stringArg3);
                break;
            case 3:
                target.setData(intArg, longArg2, bytesArg);
                break;
            case 4:
                target.clearIndex(intArg);
                break;
            default:
                break;
        }

        // The resource is released even when no call was pending, so execute always releases the
        // resource.
        NetUtil.release(resource);
    }

    boolean isIdle() {
        return pendingOp == 0;
    }

    /**
     * Each deferOpType method stores its arguments first and sets the operation code last.
     */
    void deferOpType1(int param) {
        intArg = param;
        pendingOp = 1;
    }

    void deferOpType2(String numericParam, String formatParam, boolean flagParam, long lengthParam, String dateParam) {
        stringArg1 = numericParam;
        stringArg2 = formatParam;
        flagArg = flagParam;
        longArg1 = lengthParam;
        stringArg3 = dateParam;
        pendingOp = 2;
    }

    void deferOpType3(int paramIndex, long paramLength, byte[] paramData) {
        intArg = paramIndex;
        longArg2 = paramLength;
        bytesArg = paramData;
        pendingOp = 3;
    }

    void deferOpType4(int paramIndex) {
        intArg =  paramIndex;
        pendingOp = 4;
    }
}
