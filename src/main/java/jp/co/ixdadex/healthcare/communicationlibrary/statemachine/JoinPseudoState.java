/*
 * Merges several concurrent subregions of one State into a single outgoing transition. Each source
 * state is registered with its own input transition, and setTransaction sets one trigger event
 * plus a guarded output transition. When the region passes the trigger to getTransactionsFor, the
 * join fires only if the output transition yields a list and every source state is the current
 * state of its own region. It then prepends a transition whose action runs all input transitions
 * before the output list is processed.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;

/**
 * <pre>
 * JoinPseudoStateクラスです。
 * </pre>
 */

public final class JoinPseudoState extends BaseState {

    /**
     * サブリージョンのステート.
     */
    private State state = null;
    /**
     * 入力遷移のハッシュマップ.
     */
    private HashMap<State, TransactionWithoutGuard> inputTransactions = new HashMap<>();
    /**
     * イベントオブジェクト.
     */
    private Object trigger = null;
    /**
     * 出力遷移.
     */
    private Transaction outputTransaction = null;

    /**
     * コンストラクタ.
     * @param myState 状態
     * @param name     名前
     */
    public JoinPseudoState(State myState, String name) {
        super(myState.getRegion(), name);
        state = myState;
        // Adding to joinStates links the join to its State; the join itself sits in that State's
        // parent region.
        state.joinStates.add(this);
    }

    /**
     *  すべてのサブリージョンが要求された状態に遷移した後に、入力遷移を行い、出力遷移します。
     * @param eventObject イベントオブジェクト
     * @return  すべてのsubRegionが要求された状態の場合は遷移リスト、それ以外はnull
     */
    @Override
    protected final ArrayList<Transaction> getTransactionsFor(Object eventObject) {
        // The comparison is by identity, so an equal but distinct event object does not trigger
        // the join.
        if (eventObject != trigger) {
            return null;
        }

        Set<State> srcStates = inputTransactions.keySet();
        ArrayList<Transaction> nextTransactions = outputTransaction.collectTransactions();

        // A null output list makes the flag false before any source is checked.
        boolean isAllRequestedState = (nextTransactions != null);

        for (State srcState : srcStates) {
            if (!isAllRequestedState) {
                break;
            }
            // With sources A and B, if A's region is in A but B's region is elsewhere, the flag
            // turns false and the method returns null.
            isAllRequestedState = (isAllRequestedState && (srcState.region.currentState == srcState));
        }
        if (isAllRequestedState) {
            // This transition goes in at index 0, with the join as both source and target, so its
            // action runs the input transitions ahead of the output transition.
            nextTransactions.add(0, new Transaction(this, this, new IAction() {
                @Override
                public void callback(Object eventObject, Object... args) {
                    // 入力遷移
                    for (State state : inputTransactions.keySet()) {
                        // HashMap iteration order is unspecified, so the input transitions fire in
                        // no guaranteed order.
                        TransactionWithoutGuard t = inputTransactions.get(state);
                        t.doTransaction();
                    }
                }
            }, null, null));
            return nextTransactions;
        }
        return null;
    }

    /**
     * 入力遷移に登録するsubState
     * @param srcState             srcState
     * @param transactionWithoutGuard GUARDなし　 Transaction
     * @throws IllegalArgumentException 　エラー
     */
    public final void setInputTransaction(State srcState,
                                          TransactionWithoutGuard transactionWithoutGuard)
            throws IllegalArgumentException {
        if (srcState == null) {
            throw new IllegalArgumentException("state is null");
        }
        // A source must belong to the owning State, as checked by containsState.
        if (!state.containsState(srcState)) {
            throw new IllegalArgumentException("SrcState has not state("+ srcState.name +")");
        }
        // Registering the same source again replaces its input transition.
        inputTransactions.put(srcState, transactionWithoutGuard);
    }

    /**
     * 出力遷移を登録する。
     * @param eventObject      イベントオブジェクト
     * @param guard            ガード
     * @param nextState        nextState
     * @param action           action
     * @param name             name
     */
    public final void setTransaction(Object eventObject, IGuard guard,
                                     BaseState nextState, IAction action, String name) {
        if (nextState == null) {
            throw new IllegalArgumentException("setTransactions's argument is illegal");
        }
        // A later call replaces both the trigger and the output transition.
        trigger = eventObject;
        outputTransaction = new Transaction(this, nextState, action, guard, name);
    }
}
