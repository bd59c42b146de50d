/*
 * Implements a composite state for the state machine: its own event-keyed transitions, nested
 * regions, entry/do/exit actions and timeout timers. Entering it (onEnter) runs entry actions on
 * the caller's thread, starts the do-actions on a separate thread, enters every nested region and
 * schedules the timers. Exiting it (onExit) undoes this in reverse: it cancels timers, exits
 * regions, stops and joins the do thread, drops any pending completion callback, then runs exit
 * actions. Events are passed down to every nested region, and each region appends the transaction
 * lists it finds to a list shared by the caller.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import android.os.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IDoAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.ITimeout;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.UtilityDebugLog;

public class State extends BaseHasNullTransactionsState {

    /**
     * Fork pseudo-states owned by this state; addRegion gives each of them a junction for every
     * region created later.
     */
    private ArrayList<ForkPseudoState> forkStates = new ArrayList<>();

    /**
     * Join pseudo-states of this state; a child's setTransaction(JoinPseudoState, ...) requires
     * the target to be in its parent's list, and getTransactionsFor falls back to these.
     */
    ArrayList<JoinPseudoState> joinStates = new ArrayList();

    /**
     * Keyed either by an event object or, for timer transitions, by the Transaction itself;
     * putting an existing key replaces the earlier transition, so there is one transition per key.
     */
    private HashMap<Object, Transaction> transactionMap = new HashMap<>();

    protected ArrayList<Region> regions = new ArrayList<>();

    private ArrayList<IAction> entryActions = new ArrayList<>();
    // doActionは登録順に実行し、停止されたらそこで終了する
    ArrayList<IDoAction> doActions = new ArrayList<>();

    private ArrayList<IAction> exitActions = new ArrayList<>();

    // 状態へのエントリー時に開始し、イグジット時に停止するタイムアウト
    private ArrayList<TransactionTimer> timers = new ArrayList<>();

    /**
     * Stays null until an entry with do-actions; canTransition refuses to leave while it exists
     * and is not stopped.
     */
    IDoAction.Status doStatus = null;
    private Thread doThread = null;
    /**
     * Posted to the machine's handler when the do-actions finish without being stopped, so that
     * null-event (completion) transitions are evaluated on the state machine thread.
     */
    Runnable eventRunnable = new Runnable() {
        @Override
        public final void run() {
            stateMachine.processEvent(null);
        }
    };

    /**
     * Null actions are skipped, so each list holds only non-null callbacks.
     */
    public State(Region region, IAction entryAction, IDoAction doAction, IAction exitAction, String stateName) {
        super(region, stateName);

        if (entryAction != null) {
            this.entryActions.add(entryAction);
        }
        if (doAction != null) {
            this.doActions.add(doAction);
        }
        if (exitAction != null) {
            this.exitActions.add(exitAction);
        }
    }

    @Override
    protected final ArrayList<Transaction> getTransactionsFor(Object event) {
        Transaction useTransaction = this.transactionMap.get(event);
        if (useTransaction != null) {
            return useTransaction.collectTransactions();
        }

        // Fetched for every event but returned only for a null event; a non-null event that is not
        // in the map goes on to the join states.
        ArrayList<Transaction> collectTransactions = super.getTransactions();
        if (event == null && collectTransactions != null) {
            return collectTransactions;
        }

        for (JoinPseudoState jp : this.joinStates) {
            ArrayList<Transaction> transactions = jp.getTransactionsFor(event);
            if (transactions != null) {
                return transactions;
            }
        }

        return null;
    }

    @Override
    protected final void collectTransactions(ArrayList<ArrayList<Transaction>> collectedTransactions) {
        ArrayList<Transaction> transactions = super.getTransactions();
        if (transactions != null) {
            this.region.processTransactions(transactions, collectedTransactions);
        }
    }

    @Override
    protected final void collectForkTransactions(ArrayList<BaseState> beginStates,
                                                 ArrayList<ArrayList<Transaction>> collectedTransactions) {
        if (beginStates == null) {
            return;
        }

        for (Region r : this.regions) {
            boolean isEnterred = false;
            Iterator<BaseState> iterator = beginStates.iterator();
            while (iterator.hasNext()) {
                BaseState state = iterator.next();
                boolean enter = r.enterState(state, collectedTransactions);
                // A non-short-circuit OR, so every begin state is still offered to the region
                // after one has been accepted.
                isEnterred |= enter;
            }

            if (!isEnterred) {
                r.enterBeginState(collectedTransactions);
            }
        }

    }

    /**
     * Covers only the regions that exist now; addRegion wires regions added later into this fork.
     */
    protected final void addForkPseudoState(ForkPseudoState state) {
        for (Region r : this.regions) {
            state.addJunction(new JunctionPseudoStateForFork(r));
        }
        this.forkStates.add(state);
    }

    @Override
    protected final boolean handleEvent(Object event, ArrayList<ArrayList<Transaction>> collectedTransactions) {
        boolean ret = false;
        for (Region r : this.regions) {
            ArrayList<ArrayList<Transaction>> alltrans = new ArrayList<>();
            boolean enabledtrans = r.dispatchEvent(event, alltrans);

            ret |= enabledtrans;
            collectedTransactions.addAll(alltrans);
        }
        return ret;
    }

    /**
     * True as soon as one nested region reports that it contains next.
     */
    protected final boolean containsState(BaseState next) {
        for (Region r : this.regions) {
            if (r.contains(next)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nulls are ignored, and the method returns this so registrations can be chained.
     */
    public State addDo(IDoAction doAction) {
        if (doAction != null) {
            doActions.add(doAction);
        }
        return this;
    }

    public State addEntry(IAction entryAction) {
        if (entryAction != null) {
            entryActions.add(entryAction);
        }
        return this;
    }

    public State addExit(IAction exitAction) {
        if (exitAction != null) {
            exitActions.add(exitAction);
        }
        return this;
    }

    /**
     * The new region is owned by this state, and each existing fork gets a junction into it.
     */
    public final Region addRegion() {
        Region region = new Region(this);
        this.regions.add(region);

        for (ForkPseudoState fs : this.forkStates) {
            JunctionPseudoStateForFork junction = new JunctionPseudoStateForFork(region);
            fs.setTransaction(junction, null, null);
        }
        return region;
    }

    @Override
    protected final void collectExitTransactions(ArrayList<ArrayList<Transaction>> collectedTransactions) {

        Iterator<Region> iterator = this.regions.iterator();

        while (iterator.hasNext()) {
            Region r = iterator.next();
            r.resumeLastState(collectedTransactions);
        }
    }

    @Override
    protected final void passTransactions(ArrayList<Transaction> transactions, ArrayList<ArrayList<Transaction>> resultTransactions) {
        Transaction forkpassTransaction;
        if (transactions != null && transactions.size() > 0) {
            Transaction transaction = (Transaction) transactions.get(0);
            forkpassTransaction = transaction;
        } else {
            forkpassTransaction = null;
        }

        for (Region r : this.regions) {
            ArrayList<ArrayList<Transaction>> alltrans = new ArrayList<>();
            if (forkpassTransaction != null && r.contains(forkpassTransaction.mDestState)) {
                r.processTransactions(transactions, alltrans);
            } else {
                r.enterBeginState(alltrans);
            }

            resultTransactions.addAll(alltrans);
        }
    }

    @Override
    protected final boolean canTransition() {
        if (doStatus != null && !doStatus.isStop()) {
            return false;
        }
        boolean result = true;
        for (Region r : this.regions) {
            result &= r.canTransition();
        }
        return result;
    }

    @Override
    protected final void onEnter() {
        UtilityDebugLog.v("State", DebugLog.eLogKind.M, name);

        Iterator it = this.entryActions.iterator();
        while (true) {
            IAction entryAction;
            do {
                if (!it.hasNext()) {
                    //Do
                    if (this.doActions != null && !doActions.isEmpty()) {
                        // A fresh status on each entry, so a stop from a previous visit does not
                        // carry over.
                        this.doStatus = new IDoAction.Status();
                        // Copied into locals before the thread starts, because processEvent clears
                        // stateMachine.eventObject and eventArgs once dispatch ends.
                        Object event = this.stateMachine.eventObject;
                        Object[] args = this.stateMachine.eventArgs;
                        this.doThread = new Thread(this.stateMachine.doThreadName) {
                            @Override
                            public final void run() {
                                for (IDoAction doAction : doActions) {
                                    // The priority is set per action, on the do thread itself.
                                    Process.setThreadPriority(doAction.getPriority());
                                    try {
                                        doAction.callback(doStatus, event, args);
                                    } catch (Exception e) {
                                        UtilityDebugLog.e("State", "startDoAction", DebugLog.eLogKind.M, e, new Object[]{name});
                                    }

                                    // The stop flag is checked after each callback, so a stop set
                                    // by onExit or by an action skips the remaining do-actions.
                                    if (doStatus.isStop()) {
                                        break;
                                    }
                                }

                                // Reached without a stop, meaning all do-actions returned. Marking
                                // the status stopped lets canTransition succeed, and the posted
                                // eventRunnable then re-runs completion transitions.
                                if (!doStatus.isStop()) {
                                    doStatus.setStop();
                                    stateMachine.handler.post(eventRunnable);
                                }
                            }
                        };
                        this.doThread.start();
                    }

                    Iterator iterator = this.regions.iterator();

                    while (iterator.hasNext()) {
                        Region r = (Region) iterator.next();
                        // Nested regions are entered after the do thread has started and before
                        // any timer is armed.
                        r.onEnter();
                    }

                    iterator = this.timers.iterator();

                    while (iterator.hasNext()) {
                        TransactionTimer t = (TransactionTimer) iterator.next();
                        // Timers are armed last, each from its current timeout source value.
                        t.schedule();
                    }

                    return;
                }

                entryAction = (IAction) it.next();
            } while (entryAction == null);

            try {
                entryAction.callback(this.stateMachine.eventObject, this.stateMachine.eventArgs);
            } catch (Exception e) {
                UtilityDebugLog.e("State", DebugLog.eLogKind.M, e, new Object[]{name});
            }
        }
    }

    @Override
    protected final void onExit() {

        for (TransactionTimer timer : this.timers) {
            timer.cancel();
        }

        for (Region r : this.regions) {
            r.exitCurrentState();
        }

        UtilityDebugLog.v("State", DebugLog.eLogKind.M, name);

        if (this.doThread != null){
            this.doStatus.setStop();
            try {
                this.doThread.join();
            } catch (InterruptedException e) {
                UtilityDebugLog.e("State", DebugLog.eLogKind.M, e, new Object[0]);
            }
            this.doThread = null;
        }
        // Done after join, so a completion that the do thread posted just before finishing is
        // still removed.
        this.stateMachine.handler.removeCallbacks(this.eventRunnable);

        Iterator iterator = this.exitActions.iterator();

        while (iterator.hasNext()) {
            IAction exitAction = (IAction) iterator.next();
            if (exitAction != null) {
                try {
                    exitAction.callback(this.stateMachine.eventObject, this.stateMachine.eventArgs);
                } catch (Exception e) {
                    UtilityDebugLog.e("State", DebugLog.eLogKind.M, e, new Object[]{name});
                }
            }
        }

    }

    @Override
    protected final String getName() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.name);

        for (Region r : this.regions) {
            sb.append(r.debugString());
        }

        return sb.toString();
    }

    /**
     * Compares identity with the owning region's current state.
     */
    public boolean isCurrentState() {
        return this.region.currentState == this;
    }

    /**
     * An event-triggered transition with no timer; calling it again with the same event replaces
     * the previous one.
     */
    public final Transaction setTransaction(Object event, IGuard guard, BaseState nextState, IAction action, String label) {
        Transaction t = new Transaction(this, nextState, action, guard, label);
        this.transactionMap.put(event, t);
        return t;
    }

    public final Transaction setTransaction(IGuard guard, BaseState nextState, IAction action, int firstTimeout, int secondTimeout, String label) {
        // Same as the full overload, with no result callback.
        return this.setTransaction(guard, nextState, action, firstTimeout, secondTimeout, null, label);
    }

    /**
     * @param guard         タイムアウト時のイベント＋その値を確認するガード
     * @param nextState     タイムアウト後の遷移先
     * @param action        遷移時のアクション
     * @param firstTimeout  初回タイムアウトの時間 負の値の場合はタイムアウトしない
     * @param secondTimeout 2回目以降のタイムアウトの時間 タイムアウトが複数回ある場合は数値を指定する
     *                      複数回ない場合は-1を指定しておく
     * @param resultCallback    イベント処理結果のコールバック
     * @param label         ログ用ラベル
     * @return 作成したTransactionインスタンスを返す
     */
    public final Transaction setTransaction(IGuard guard, BaseState nextState, IAction action, int firstTimeout, int secondTimeout, IIssueEventResult resultCallback,
                                            String label) {
        // The transaction is its own key, because the timer issues it as the event and
        // getTransactionsFor then finds exactly this transition.
        Transaction t = new Transaction(this, nextState, action, guard, label);
        this.transactionMap.put(t, t);

        // The timer is armed on every entry and cancelled on every exit of this state.
        TransactionTimer tt = new TransactionTimer(t, firstTimeout, secondTimeout, resultCallback);
        this.timers.add(tt);

        return t;
    }

    public final Transaction setTransaction(IGuard guard, BaseState nextState, IAction action, int firstTimeout, String label) {
        // One-shot: a repeat value of -1 means the timer is not re-armed.
        return this.setTransaction(guard, nextState, action, firstTimeout, -1, label);
    }

    /**
     * setTransactionのタイムアウト時間を個別に設定するためのメソッド群
     * @param guard         タイムアウト時のイベント＋その値を確認するガード
     * @param nextState     タイムアウト後の遷移先
     * @param action        遷移時のアクション
     * @param timeoutSource 初回タイムアウトの時間 負の値の場合はタイムアウトしない
     * @param timeout 2回目以降のタイムアウトの時間 タイムアウトが複数回ある場合は数値を指定する
     *                      複数回ない場合は-1を指定しておく
     * @param label         ログ用ラベル
     * @return 作成したTransactionインスタンスを返す
     */
    public final Transaction setTransaction(IGuard guard, BaseState nextState, IAction action, ITimeout timeoutSource, ITimeout timeout, String label) {
        // Same as the full overload, with no result callback.
        return this.setTransaction(guard, nextState, action, timeoutSource, timeout, null, label);
    }

    /**
     * @param timeoutSource 初回タイムアウトの時間 負の値の場合はタイムアウトしない
     * @param timeout 2回目以降のタイムアウトの時間 タイムアウトが複数回ある場合は数値を指定する
     *                      複数回ない場合は-1を指定しておく
     * @param resultCallback    イベント処理結果のコールバック
     * @param label         ログ用ラベル
     * @return 作成したTransactionインスタンスを返す
     */
    public final Transaction setTransaction(IGuard guard, BaseState nextState, IAction action,
                                            ITimeout timeoutSource, ITimeout timeout, IIssueEventResult resultCallback, String label) {
        // The ITimeout sources are read when the timer is scheduled or re-armed, so the durations
        // can differ between entries.
        Transaction t = new Transaction(this, nextState, action, guard, label);
        this.transactionMap.put(t, t);

        TransactionTimer tt = new TransactionTimer(t, timeoutSource, timeout, resultCallback);
        this.timers.add(tt);

        return t;
    }

    public final Transaction setTransaction(JoinPseudoState nextState, IAction action, String label) {
        // A join transition is not put in transactionMap. Instead it is registered on the join
        // pseudo-state as that state's input from this state, and it requires this state's parent
        // State to own the join.
        if (nextState == null) {
            throw new IllegalArgumentException(this.name + " : joinTransaction's next state must be set JoinPseudoState.");
        }
        State parentState = this.getParentState();
        if (parentState == null) {
            throw new IllegalArgumentException(this.name + " : This state can not set JoinTransaction.");
        } else if (!parentState.joinStates.contains(nextState)) {
            throw new IllegalArgumentException(this.name + " : Parent state doesn't have JoinPseudoState");
        }

        TransactionWithoutGuard t = new TransactionWithoutGuard(this, nextState, action, label);
        nextState.setInputTransaction(this, t);
        return t;
    }

    /**
     * タイムアウト時間とその際に実行するイベント時のコールバックを設定する
     */
    private final class TransactionTimer {
        /**
         * The Transaction this timer fires; State passes it as both the event and the map key.
         */
        Object event = null;
        private ITimeout timeoutSource = null;
        ITimeout timeout = null;
        IIssueEventResult resultCallback = null;

        /**
         * 実行用runnable
         */
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public final void run() {
                //タイムアウトの時間の登録
                if (TransactionTimer.this.timeout != null) {
                    int timeoutVal = TransactionTimer.this.timeout.get();
                    // A zero or negative repeat value, such as -1, leaves the timer stopped after
                    // this firing.
                    if (timeoutVal > 0) {
                        stateMachine.handler.postDelayed(timeoutRunnable, timeoutVal);
                    }
                }

                //イベント発行
                EIssueEventResult result = stateMachine.processEvent(TransactionTimer.this.event, true);

                //イベント処理実行後のコールバック実行
                if (TransactionTimer.this.resultCallback != null) {
                    TransactionTimer.this.resultCallback.callback(TransactionTimer.this.event, result);
                }
            }
        };

        /**
         *
         * @param event この時間で発行するイベント
         * @param firstTimeout 1回目のタイムアウト
         * @param timeout 2回目以降のタイムアウト　非設定時は-1
         * @param resultCallback イベント処理結果のコールバック
         */
        protected TransactionTimer(Object event, final int firstTimeout, final int timeout, IIssueEventResult resultCallback) {
            // Wraps the fixed durations in constant ITimeout sources and delegates to the other
            // constructor.
            this(event,
                    /*
                    timeoutSource 1回目のタイムアウト
                     */
                    new ITimeout() {
                        @Override
                        public int get() {
                            return firstTimeout;
                        }
                    },
                    /*
                    timeout 2回目以降のタイムアウト
                     */
                    new ITimeout() {
                        @Override
                        public int get() {
                            return timeout;
                        }
                    },
                    resultCallback);
        }

        /**
         * @param event この時間で発行するイベント
         * @param timeoutSource 初回のタイムアウト時間
         * @param timeout 2回目以降のタイムアウト時間 -1時は未設定（2回目なし）
         * @param resultCallback コールバック
         */
        protected TransactionTimer(Object event, ITimeout timeoutSource, ITimeout timeout, IIssueEventResult resultCallback) {
            this.event = event;
            this.timeoutSource = timeoutSource;
            this.timeout = timeout;
            this.resultCallback = resultCallback;
        }

        /**
         * A negative value means no timeout. Zero posts the runnable to run after the current
         * handler work, and a positive value delays it in milliseconds; for example, 3000 fires
         * about three seconds after entry.
         */
        protected final void schedule() {
            int timeoutVal = -1;
            // A missing source is treated as -1, so nothing is scheduled.
            if (this.timeoutSource != null) {
                timeoutVal = this.timeoutSource.get();
            }
            //timeoutSource<0の時は即return
            if (timeoutVal < 0) {
                return;
            } else if (timeoutVal == 0) {
                stateMachine.handler.post(this.timeoutRunnable);
            } else {
                stateMachine.handler.postDelayed(this.timeoutRunnable, (long) timeoutVal);
            }
        }

        protected final void cancel() {
            // Removes both the first post and any re-armed post, since both use the same runnable
            // object.
            stateMachine.handler.removeCallbacks(this.timeoutRunnable);
        }
    }
}
