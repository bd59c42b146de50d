/*
 * Top-level region that owns a handler thread, on which events are processed one at a time.
 * active() must be called first: it starts the thread, enters the begin state and runs a null
 * event synchronously. issueEventAsync posts events to the handler, and issueEventSync posts them
 * and waits for the result. Both paths end in processEvent, which records the event and arguments
 * for actions to read, dispatches the event once, then keeps dispatching null events until no
 * completion transition fires.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Exception.IllegalStateMachineException;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.UtilityDebugLog;

public class StateMachine extends Region {
    private final static String TAG2 = "StateMachine";
    /**
     * Counts instances to number both the id and the thread names.
     */
    private static int instanceCount = 0;

    HandlerThread handlerThread = null;
    Handler handler = null;
    private int threadPriority = Process.THREAD_PRIORITY_DEFAULT;
    private boolean active = false;
    private String threadName = null;
    /**
     * Shared name of every do thread started by this machine's states; issueEventSync compares the
     * current thread's name against it.
     */
    String doThreadName = null;

    private int id = 0;
    // イベント処理中のイベントと引数
    protected Object eventObject = null;
    protected Object[] eventArgs = null;
    /**
     * Debug string of the whole machine, taken just before each dispatch.
     */
    public String mBeforeState = null;

    /* イベント処理結果のコールバック インターフェイス設定 */
    private IIssueEventResult resultCallback = null;

    public StateMachine() {
        // Uses the default name, so the handler thread is named
        // "StateMachine:StateMachine(STATE))(n)".
        this(TAG2 + "(STATE))");
    }

    public StateMachine(String name) {
        // A top-level region, so there is no owning state. Example: name "Foo" with count 0 gives
        // "StateMachine:Foo(0)" and "StateMachine(DO):Foo(0)".
        super(null);
        this.id = instanceCount;
        this.threadName = TAG2 + ":" + name + "(" + instanceCount + ")";
        this.doThreadName = TAG2 + "(DO):" + name + "(" + instanceCount + ")";
        instanceCount++;
    }

    public StateMachine(String name, int threadPriority) {
        // Same naming as the one-argument constructor; threadPriority is applied to the handler
        // thread in active().
        super(null);
        this.id = instanceCount;
        this.threadName = TAG2 + ":" + name + "(" + instanceCount + ")";
        this.doThreadName = TAG2 + "(DO):" + name + "(" + instanceCount + ")";
        this.threadPriority = threadPriority;
        instanceCount++;
    }

    /**
     * Returns true only when both arrays are non-null, their lengths match, every class is
     * non-null and each non-null argument is an instance of its class; null arguments pass.
     * Example: {String, Integer} with ("a", null) gives true, while ("a", 1L) gives false.
     */
    public static Boolean checkEventArgs(Class[] cla, Object... eventArgs) {
        if(eventArgs != null && cla != null ) {
            if (eventArgs.length != cla.length) {
                UtilityDebugLog.e(TAG2, DebugLog.eLogKind.M, "eventArgs length is not match.");
                return false;
            } else {
                for (int i = 0; i < cla.length; i++) {
                    if(cla[i] == null){
                        return false;
                    }
                    if (eventArgs[i] != null && !cla[i].isInstance(eventArgs[i])) {
                        return false;
                    }
                }
                return true;
            }
        }else{
            UtilityDebugLog.d(TAG2, DebugLog.eLogKind.M, "eventArgs is null.");
            return false;
        }
    }


    /**
     * Synchronized, so the event fields are not overwritten mid-dispatch. The result is SUCCESS if
     * the issued event fired a transition, IGNORE if not, and ABNORMAL_STATE on the caught
     * exceptions.
     */
    protected final synchronized EIssueEventResult processEvent(Object event, Object... o) {
        EIssueEventResult result;
        try {
            ArrayList<ArrayList<Transaction>> allTransactions;

            this.eventObject = event;
            this.eventArgs = o;
            this.mBeforeState = this.toString();
            allTransactions = new ArrayList<>();
            boolean enabledtrans = this.dispatchEvent(event, allTransactions);
            if (enabledtrans) {
                result = EIssueEventResult.SUCCESS;
                UtilityDebugLog.v(TAG2, DebugLog.eLogKind.M, event, "/", this.debugString());
            }else{
                result = EIssueEventResult.IGNORE;
            }

            // Drains completion transitions. If event E moves A to B and B has a null transition
            // to C, the second dispatch reaches C and the third returns false.
            while (this.dispatchEvent(null, allTransactions)) {
                UtilityDebugLog.v(TAG2, DebugLog.eLogKind.M, "null/" + this.debugString());
            }
            if (event == null && this.resultCallback != null) {
                this.resultCallback.callback(event, result);
            }

        } catch (IllegalStateMachineException | IllegalThreadStateException e) {
            UtilityDebugLog.e(TAG2, DebugLog.eLogKind.M, e, new Object[]{"StateMachine is abnormal. " , e.getMessage()});
            result = EIssueEventResult.ABNORMAL_STATE;
        }
        // Cleared on both normal and caught-exception paths; State copies these values before its
        // do thread starts.
        this.eventArgs = null;
        this.eventObject = null;
        return result;
    }

    @Override
    protected final StateMachine getStateMachine() {
        return this;
    }

    /**
     * Order: start the handler thread, create its handler, enter the begin state, mark the machine
     * active, then run completion transitions.
     */
    public final void active() {
        this.handlerThread = new HandlerThread(this.threadName, this.threadPriority);
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());

        super.enterBeginState(new ArrayList<ArrayList<Transaction>>());
        this.active = true;
        // Waits for the handler thread, so active() throws if called from this machine's handler
        // or do thread.
        this.issueEventSync(null, new Object[0]);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (this.handlerThread != null) {
                this.handlerThread.quitSafely();
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public final synchronized boolean isActive() {
        return this.active;
    }


    /**
     * イベントを非同期に発行する
     * @param event 処理を行うEvent
     */
    public void issueEventAsync(final Object event, final IIssueEventResult resultCallback, final Object... args) {
        // Before active() there is no handler, so the event is dropped with a warning.
        if (this.handler == null) {
            UtilityDebugLog.w(TAG2, DebugLog.eLogKind.M, "Handler is null");
            return;
        }

        // processEvent and resultCallback both run on the handler thread.
        Runnable runner = new Runnable() {
            @Override
            public final void run() {
                EIssueEventResult result = StateMachine.this.processEvent(event, args);
                if (resultCallback != null) {
                    resultCallback.callback(event, result);
                }
            }
        };

        this.handler.post(runner);
    }

    /**
     * イベントをStateMachine上で同期的に発行する。
     * doActionのスレッドおよびStateMachineのスレッドから呼ぶと例外になる
     */
    public EIssueEventResult issueEventSync(final Object event, final Object... args) {
        // Both the do thread and the handler thread are refused: waiting on the handler from its
        // own thread would never return, and waiting from a do thread would block onExit's join.
        if (Thread.currentThread().getName().compareTo(this.doThreadName) == 0) {
            throw new IllegalThreadStateException("Cannot call method(issueEventSync) in do callback thread.");
        } else if (Thread.currentThread().getName().compareTo(this.threadName) == 0) {
            throw new IllegalThreadStateException("Cannot call method(issueEventSync) in " + this.threadName);
        }

        final SyncResult<Object> syncResult = new SyncResult<>();
        Runnable runner = new Runnable() {
            @Override
            public final void run() {
                EIssueEventResult result = StateMachine.this.processEvent(event, args);

                // The value is set under the lock before notify, so the waiter's loop sees it even
                // on a spurious wakeup.
                synchronized(syncResult) {
                    syncResult.value = result;
                    syncResult.notify();
                }
            }
        };

        // The runner is built first, but without a handler it is never posted.
        if (this.handler == null) {
            UtilityDebugLog.w(TAG2, DebugLog.eLogKind.M, "Handler is null");
            return EIssueEventResult.ABNORMAL_STATE;
        }

        this.handler.post(runner);

        try {
            synchronized(syncResult) {
                /*
                 * Issueが終了したことを検知する変数で動作する
                 */
                while(syncResult.value == null) {
                    syncResult.wait();
                }
            }
        } catch (InterruptedException e) {
            UtilityDebugLog.e(TAG2, DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
            // If the runner has not started yet it is removed and UNKNOWN is returned; if it is
            // already running, it still completes but its result is discarded.
            this.handler.removeCallbacks(runner);
            return EIssueEventResult.UNKNOWN;
        }

        return (EIssueEventResult) syncResult.value;
    }

    @Override
    public String toString() {
        try {
            return this.debugString();
        } catch (Exception e) {
            UtilityDebugLog.e(TAG2, DebugLog.eLogKind.M, e, new Object[]{e.getMessage()});
            return "ERROR";
        }
    }

    /**
     * Serves as both the result holder and the monitor for issueEventSync; a null value means the
     * dispatch has not finished.
     */
    static final class SyncResult<E> {
        public E value;

        public SyncResult() {
        }
    }
}
