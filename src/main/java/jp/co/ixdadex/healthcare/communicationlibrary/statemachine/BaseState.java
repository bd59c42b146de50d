package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;
import java.util.Objects;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Exception.IllegalStateMachineException;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.UtilityDebugLog;

/**
 * <pre>
 * 各種状態の基底クラスです。
 * </pre>
 */
public abstract class BaseState {
    /**
     * ステートマシン.
     */
    protected StateMachine stateMachine = null;
    /**
     * 領域.
     */
    protected Region region = null;
    /**
     * 名前.
     */
    protected String name = null;

    /**
     * <pre>
     * コンストラクタ
     * </pre>
     *
     * @param parentRegion           親領域
     * @param name                   名前
     */
    protected BaseState(Region parentRegion, String name) {
        // A state must be created under an existing region, and only while the machine is stopped.
        Objects.requireNonNull(parentRegion, "parentRegion is null.");
        if (parentRegion.isActive()) {
            throw new IllegalStateException("State Machine is active");
        }
        this.name = name;
        this.region = parentRegion;
        this.stateMachine = region.getStateMachine();

        // These checks run inside the base constructor, before subclass field initializers, so
        // anything set here on the subclass must live in a field without an initializer.
        if (this instanceof SinkState) {
            // BaseStateを継承する子クラスがSinkStateの場合
            parentRegion.hasSinkState = true;
        } else if (this instanceof BaseHistoryPseudoState) {
            // BaseStateを継承する子クラスがBaseHistoryPseudoStateの場合
            if (parentRegion.historyState != null) {
                // Each region may own at most one history pseudo-state, shallow or deep.
                throw new IllegalStateMachineException("State has already history pseudo state");
            }
            parentRegion.historyState = (BaseHistoryPseudoState)this;
        } else if (this instanceof JunctionPseudoStateForFork) {
            // BaseStateを継承する子クラスがJunctionPseudoStateForForkの場合
            parentRegion.forks.add((JunctionPseudoStateForFork) this );
            ((JunctionPseudoStateForFork) this ).setTransaction(parentRegion.states.get(0), null, null);
        }
        // The region's BeginState is always states[0], so size 1 means this is the first ordinary
        // state, and it becomes the begin state's target. For BeginState itself the size is 0, so
        // this is skipped.
        if(parentRegion.states.size() == 1){//現在の状態が一番目の状態の場合
            parentRegion.beginState.setTransaction(null, this, null, null);
        }
        // Registration order matters: index 0 is the begin state and index 1 the initial state.
        parentRegion.states.add(this);
        parentRegion.setupForks();
    }

    /**
     * <pre>
     * 状態に登録されたトランザクション情報を収集します。
     * </pre>
     *
     * @return 次の遷移先リストのNULLを返します。サブクラスでのオーバーライドで実装してください。
     */
    protected ArrayList<Transaction> getTransactions() {
        // Default: no outgoing transactions, so the region stays in this state.
        return null;
    }

    /**
     * <pre>
     * 状態に登録されたトランザクション情報を収集します。
     * サブクラスでのオーバーライドで実装してください。
     * </pre>
     *
     * @param o イベントオブジェクト
     * @return 次の遷移先リストのNULLを返します。
     */
    protected ArrayList<Transaction> getTransactionsFor(Object o) {
        return null;
    }

    /**
     * <pre>
     * 遷移後に続くトランザクションを収集します。
     * サブクラスでのオーバーライドで実装してください。
     * </pre>
     *
     * @param transactionLists トランザクションリストのリスト
     */
    protected void collectTransactions(ArrayList<ArrayList<Transaction>> transactionLists) {
    }

    /**
     * <pre>
     * フォーク用のトランザクションを収集します。サブクラスでのオーバーライドで実装してください。
     * データ型明示のためにここで宣言だけ行います。
     * </pre>
     *
     * @param nextStates 次状態
     * @param transactionLists トランザクションリストのリスト
     */
    protected void collectForkTransactions(ArrayList<BaseState> nextStates, ArrayList<ArrayList<Transaction>> transactionLists) {
    }

    /**
     * <pre>
     * ステートマシンの状態で発生したイベントに対する処理を行います。
     * </pre>
     *
     * @param eventObject 発生したイベント
     * @param transactionLists トランザクションリストのリスト
     */
    protected boolean handleEvent(Object eventObject, ArrayList<ArrayList<Transaction>> transactionLists) {
        // false means the event was not consumed, and the region then falls back to
        // getTransactionsFor.
        return false;
    }

    /**
     * <pre>
     * Stateのオーバーライドで実装してください。
     * データ型明示のためにここで宣言だけ行います。
     * </pre>
     *
     * @param transactionLists トランザクションリストのリスト
     */
    protected void collectExitTransactions(ArrayList<ArrayList<Transaction>> transactionLists) {
    }

    /**
     * <pre>
     * Stateのオーバーライドで実装してください。
     * データ型明示のためにここで宣言だけ行います。
     * </pre>
     *
     * @param nextTransactions 次の遷移先リスト
     * @param transactionLists トランザクションリストのリスト
     */
    protected void passTransactions(ArrayList<Transaction> nextTransactions,
                                    ArrayList<ArrayList<Transaction>> transactionLists) {
    }

    /**
     * <pre>
     * 遷移可能かを返します。デフォルトでは常にtrueを返します。
     * </pre>
     *
     * @return ステート遷移できる場合、true
     */
    protected boolean canTransition() {
        return true;
    }

    /**
     * <pre>
     * ステートマシン状態の入口で共通に行う処理を記述します。
     * </pre>
     */
    protected void onEnter() {
        // 状態の名前をログ出力する
        UtilityDebugLog.v("BaseState", DebugLog.eLogKind.M, name);
    }

    /**
     * <pre>
     * ステートマシン状態の出口で共通に行う処理を記述します。
     * </pre>
     */
    protected void onExit() {
        // 状態の名前をログ出力する
        UtilityDebugLog.v("BaseState", DebugLog.eLogKind.M, name);
    }

    //----------------------------------------------------
    // アクセサ
    //----------------------------------------------------

    /**
     * <pre>
     * ステートが属しているステートマシンを取得します。
     * </pre>
     *
     * @return ステートマシン
     */
    protected final StateMachine getStateMachine() {
        return stateMachine;
    }

    /**
     * <pre>
     * ステートが属している領域を取得します。
     * </pre>
     *
     * @return 領域
     */
    protected final Region getRegion() {
        return region;
    }

    /**
     * <pre>
     * この領域が属する親ステートを取得します。
     * </pre>
     *
     * @return 親ステート
     */
    protected final State getParentState() {
        // null when the state is not attached to a region.
        return (region == null ? null : region.parentState);
    }

    /**
     * <pre>
     * 状態の名前を取得します。
     * </pre>
     *
     * @return 名前
     */
    protected String getName() {
        return name;
    }
}
