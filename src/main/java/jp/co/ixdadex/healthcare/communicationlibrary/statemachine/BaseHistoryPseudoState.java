package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;

/**
 * <pre>
 * 履歴疑似状態の基底クラスです。
 * </pre>
 */
public class BaseHistoryPseudoState extends BaseState {

    /**
     * 履歴状態のためのトランザクション.
     */
    protected TransactionWithoutGuard historyTransaction = null;

    /**
     * <pre>
     * コンストラクタ
     * </pre>
     *
     * @param region      親領域
     * @param name        名前
     */
    protected BaseHistoryPseudoState(Region region, String name) {
        super(region, name);
    }

    /**
     * <pre>
     * setTransaction
     * </pre>
     *
     * @param nextState 次の状態
     * @param action    アクション
     * @param name      名前
     */
    public final void setTransaction(BaseState nextState, IAction action, String name) {
        if (nextState == null) {
            throw new IllegalArgumentException("setTransaction's argument is illegal");
        }
        // This is the default target, used when the region holds no last state to return to; a
        // later call replaces it. A region may hold only one history pseudo-state.
        historyTransaction = new TransactionWithoutGuard(this, nextState, action, name);
        return;
    }

}
