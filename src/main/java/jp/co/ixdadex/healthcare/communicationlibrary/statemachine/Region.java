/*
 * Holds the states of one region of a hierarchical state machine and moves its current state.
 * Every BaseState adds itself to states when constructed, with the BeginState first. Transitions
 * arrive as lists. processTransactions takes the head and changes state through changeState, then
 * passes the rest down to the entered state or parks it in the shared hold list.
 * processHeldTransactions then drains at most one held list and asks the new current state for
 * follow-on transitions. A transition whose target lies outside this region is held for the caller
 * instead.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Exception.IllegalStateMachineException;

/**
 * <pre>
 * 領域クラスです。
 * 親のステートによって作成されることで存在する領域です。
 * 状態クラス、疑似状態クラスと、深い親子関係を構築します。
 * </pre>
 */

public class Region {
    private static final String TAG = "Region";

    protected BaseState currentState = null;//現在の状態
    /**
     * Updated only when a State is entered, never for a pseudo-state, and kept when the region is
     * exited, so history pseudo-states can resume it.
     */
    protected BaseState lastState = null;   //以前の状態

    /**
     * Index 0 is the begin state, because the constructor creates it before any other state can
     * register.
     */
    ArrayList<BaseState> states = new ArrayList<>();
    /**
     * Fork junctions of this region, which BaseState adds when each one is constructed.
     */
    ArrayList<JunctionPseudoStateForFork> forks = new ArrayList<>();
    protected State parentState = null;

    /**
     * A region allows one history pseudo-state; BaseState throws if a second is constructed.
     */
    BaseHistoryPseudoState historyState = null;
    BeginState beginState = null;
    /**
     * Set when a SinkState is constructed in this region; it narrows canTransition.
     */
    boolean hasSinkState = false;

    /**
     * <pre>
     * 必ずStateのコンストラクタから呼び出されます。
     * </pre>
     * @param parentState 親ステート
     */
    public Region(State parentState) {
        // Must be assigned before the begin state is created, because BaseState's constructor
        // reaches the state machine through parentState.
        this.parentState = parentState;
        beginState = new BeginState(this);
    }

    /**
     * 状態を進めます。従来に存在していたものを終了させ、新規のステートを入力します。
     * @param nextTransaction 次遷移先
     * @return 次の状態
     */
    private final BaseState changeState(Transaction nextTransaction) {
        // Resolves the target to this region's level: the target itself, or the ancestor State
        // that belongs here. A null result means the target lies outside, so nothing changes.
        BaseState nextState = findStateInRegion(nextTransaction.mDestState);
        if (nextState == null) {
            return null;
        }
        // currentStateがSinkの場合も出口処理は行う
        if (currentState != null) {
            // The exit handler runs before the transition's action. On first entry, with no
            // current state, neither the exit handler nor the action runs.
            currentState.onExit();
            nextTransaction.doTransaction();
        }
        currentState = nextState;
        if (currentState instanceof State) {
            lastState = currentState;
        }
        currentState.onEnter();
        return currentState;
    }
    /**
     * <pre>
     * 状態を直接的に遷移させるための処理です。
     * </pre>
     * @param nextState 設定したい状態
     * @return 次の状態
     */
   private BaseState transitTo(BaseState nextState) {
       // Builds a transition with no action, so only the exit and entry handlers run.
       return changeState(new Transaction(currentState, nextState, null, null, null));
    }
    /**
     * <pre>
     * 状態を直接的に遷移させ、続くトランザクションを処理します。
     * </pre>
     *
     * @param nextState 設定したい状態
     * @param holdTransactionLists ホールド用のトランザクションリスト
     * @return トランザクションを処理した場合true
     */
    private boolean transitAndCollect(BaseState nextState, ArrayList<ArrayList<Transaction>> holdTransactionLists) {
        Transaction transaction = new Transaction(currentState, nextState, null, null, null);
        ArrayList<Transaction> transactionList = new ArrayList<>();
        transactionList.add(transaction);
        // Routing through processTransactions means the follow-on transitions of the entered state
        // are collected as well.
        return processTransactions(transactionList, holdTransactionLists);
    }

    /**
     * 引数の状態またはその祖先のうち、この領域に属する状態を探します。
     * @param state 確認対象の状態
     * @return この領域に属する状態、見つからない場合はnull
     */
    private final BaseState findStateInRegion(BaseState state) {
        BaseState myState = state;
        while (null != myState)//nullになるまで親ステートをたどる
        {
            if (myState.region == this)//状態がこの領域に属する場合
            {
                return myState;
            }
            // Climbs one level, to the State that owns the current region. The walk stops when a
            // region has no parent state.
            myState = myState.region.parentState;
        }
        return null;
    }
    /**
     * 現在の状態で保持されているstateMachineのホールドトランザクションがあれば消化します。
     * @param holdTransactionLists ホールドリスト
     */
    private final void processHeldTransactions(ArrayList<ArrayList<Transaction>> holdTransactionLists) {

        if (holdTransactionLists == null) {
            throw new IllegalStateMachineException("holdTransactionLists is null");
        }
        // The hold list may carry at most one pending list; two pending at once is rejected.
        if (holdTransactionLists.size() > 1) {
            throw new IllegalStateMachineException("StateMachine is illegal");
        }
        if (holdTransactionLists.size() == 1) {
            ArrayList<Transaction> transactionList = holdTransactionLists.get(0);
            // Cleared before processing, because processTransactions may add a new leftover list.
            holdTransactionLists.clear();
            processTransactions(transactionList, holdTransactionLists);
        }
        if (currentState != null) {
            // Lets the state that is now current emit its completion transitions, so a begin or
            // junction state chains straight on.
            currentState.collectTransactions(holdTransactionLists);
        }
    }
    /**
     * 指定された状態がこの領域に直接属するか否かを確認します。
     * @param hasState 確認対象の状態
     * @return 指定された状態がこの領域に直接属する場合はtrueを返します。
     */
    private final boolean isInRegion(BaseState hasState) {
        if (hasState == null) {
            return false;
        }
        // True only when the state's own region is this one; a nested descendant resolves to its
        // ancestor and fails the equality.
        return (findStateInRegion(hasState) == hasState);
    }

    //------------------------------------------------------------
    // アクセサ
    //------------------------------------------------------------
    /**
     * <pre>
     * 領域の所有者のステートマシンを取得します。
     * </pre>
     *
     * @return ステートマシン
     */
    protected StateMachine getStateMachine() {
        // The region delegates to its parent State, so parentState must be non-null here.
        return parentState.getStateMachine();
    }
    /**
     * 現在の状態がない場合、beginStateへ遷移させトランザクションを処理します。
     *
     * @param transactionLists マルチのステート遷移許すので引数をリストのリストにします
     */
    protected final void enterBeginState(ArrayList<ArrayList<Transaction>> transactionLists) {
        // Does nothing while a state is current, so a repeated entry keeps the existing state.
        if (currentState == null) {
            if (beginState != null) {
                transitAndCollect(beginState, transactionLists);
            }
        }
    }
    /**
     * <pre>
     * fork処理を処理します。
     * </pre>
     *
     * @param sourceFork           sourceFork
     * @param holdTransactionLists ホールド用のトランザクションリスト
     */
    protected final void enterFork(ForkPseudoState sourceFork, ArrayList<ArrayList<Transaction>> holdTransactionLists) {
        // Enters the fork's owner State in this region, lets it collect the junction transitions
        // for each subregion, then drains whatever was held.
        transitTo(sourceFork.owner);
        currentState.collectForkTransactions(sourceFork.junctions, holdTransactionLists);
        processHeldTransactions(holdTransactionLists);
    }
    /**
     * <pre>
     * StateMachineからの呼び出しインターフェースです。
     * </pre>
     *
     * @param eventObject          eventObject
     * @param holdTransactionLists ホールド用のトランザクションリスト
     * @return イベントを処理した場合true
     */
    protected final boolean dispatchEvent(Object eventObject,
                                          ArrayList<ArrayList<Transaction>> holdTransactionLists) {
        if (currentState == null) {
            return false;
        } else {
            // 現在の状態で処理すべきか
            if (currentState.handleEvent(eventObject, holdTransactionLists)) {
                processHeldTransactions(holdTransactionLists);
                return true;
            }
            // 現在の状態に遷移リストがあるか
            ArrayList<Transaction> transactionList = currentState.getTransactionsFor(eventObject);
            // Returns false when the state has no list for this event.
            return processTransactions(transactionList, holdTransactionLists);
        }
    }
    /**
     * トランザクションリストの先頭のトランザクションを取得し、状況に応じて遷移/処理を行います。
     * @param nextTransactionList トランザクションリスト
     * @param holdTransactionLists ホールド用のトランザクションリスト
     * @return nextTransactionList にトランザクションがある場合はtrue
     */
    protected final boolean processTransactions(ArrayList<Transaction> nextTransactionList,
                                                ArrayList<ArrayList<Transaction>> holdTransactionLists) {
        if (nextTransactionList == null || nextTransactionList.size() == 0) {
            return false;
        }
        Transaction nextTransaction = nextTransactionList.get(0);
        // どの状態へも遷移しなくてもトランザクションを実行する。
        if (nextTransaction.mDestState == null) {
            nextTransaction.doTransaction();
            nextTransactionList.remove(0);
            return true;
        } else {
            if (changeState(nextTransaction) != null) {
                // The target sits directly in this region, so any rest of the list is held for the
                // next drain.
                if (currentState == nextTransaction.mDestState) {
                    currentState.passTransactions(null, holdTransactionLists);
                    nextTransactionList.remove(0);
                    if (nextTransactionList.size() != 0) {
                        holdTransactionLists.add(nextTransactionList);
                    }
                } else {
                    // The target is deeper. For a list [X→C] where C lies inside State P of this
                    // region, changeState enters P, P differs from C, and P receives the whole
                    // list to hand to its subregions.
                    currentState.passTransactions(nextTransactionList, holdTransactionLists);
                }
                processHeldTransactions(holdTransactionLists);
            } else {
                // 遷移先がこの領域にない場合はホールドする
                holdTransactionLists.add(nextTransactionList);
            }
            return true;
        }
    }
    /**
     * <pre>
     * 指定されたオブジェクトが状態もしくは疑似状態に存在する場合はtrueを返します。
     * </pre>
     *
     * @param hasState 確認対象の状態
     * @return 指定されたオブジェクトが状態もしくは疑似状態に存在するか
     */
    protected final boolean contains(BaseState hasState) {
        if (hasState == null) {
            return false;
        }
        // Unlike isInRegion, this is also true for states nested below this region's states.
        return (findStateInRegion(hasState) != null);
    }
    /**
     * 現在の状態がない場合、指定された状態に遷移させ、そのトランザクションを処理します。
     * @param nextState 次状態
     * @param holdTransactionLists ホールド用のトランザクションリスト
     * @return ステートの状態遷移ができた場合true
     */
    protected final boolean enterState(BaseState nextState,
                                       ArrayList<ArrayList<Transaction>> holdTransactionLists) {
        // Entry happens only when the region is idle and the state is a direct member.
        if (nextState != null && isInRegion(nextState) && currentState == null) {
            if (isInRegion(nextState)) {
                return transitAndCollect(nextState, holdTransactionLists);
            }
        }
        return false;
    }
    /**
     * 状態が一つだけ登録されている場合、フォーク用ジャンクションの遷移先をその状態に設定します。
     */
    final void setupForks() {
        // Acts only while exactly one state is registered, pointing every fork junction at that
        // single state.
        if (states.size() == 1) {
            for (JunctionPseudoStateForFork forkJunction : forks) {
                forkJunction.setTransaction(states.get(0), null, null);
            }
        }
    }
    /**
     * 直前に保持していた状態へ遷移し、トランザクションを処理します。
     * @param holdTransactionLists ホールド用のトランザクションリスト
     */
    protected final void resumeLastState(ArrayList<ArrayList<Transaction>> holdTransactionLists) {

        // Exits the current state, enters lastState, lets it collect its exit transitions, then
        // drains the hold list.
        transitTo(lastState);
        // ポリモーフィズムによるコレクションの実行
        currentState.collectExitTransactions(holdTransactionLists);
        processHeldTransactions(holdTransactionLists);
    }
    /**
     * <pre>
     * 遷移可能かをチェックします。
     * シンク状態を持つ領域では、現在の状態がシンク状態の場合のみtrueを返します。
     * </pre>
     *
     * @return 遷移可能な場合true
     */
    protected final boolean canTransition() {
        if (currentState == null) {
            // An idle region does not block a transition.
            return true;
        }
        // In a region that has a sink state, the sink decides: any other current state blocks,
        // whatever its own canTransition says.
        if (hasSinkState) {
            return (currentState instanceof SinkState);
        }
        return currentState.canTransition();
    }

    /**
     * 現在の状態の入口処理を行います。
     */
    protected final void onEnter() {
        if (currentState != null) {
            currentState.onEnter();
        }
    }

    /**
     * 領域の現在のステートの状態を切り出します。
     * @return 文字列
     */
    public final String debugString() {
        if (states.size() == 0) {
            return "";
        }
        if (currentState == null) {
            return "";
        }
        // A current state named "Idle" gives "[Idle]".
        return '[' + currentState.getName() + ']';
    }

    /**
     * 現在のステートを退出し、現在の状態をnullにします。
     */
    protected final void exitCurrentState() {
        if (currentState != null) {
            currentState.onExit();
            // lastState is left untouched, so history can still resume it.
            currentState = null;
        }
    }
    /**
     * 領域が属しているステートマシンが動作中かを調査します。
     * @return ステートマシンが動作中の場合true
     */
    protected synchronized boolean isActive() {
        // Synchronized on this region while it asks the state machine.
        return getStateMachine().isActive();
    }
}
