/*
 * Splits control into several subregions of its owner State. The constructor registers the fork in
 * the owner's region and with the owner, and the per-subregion junctions arrive through
 * addJunction. setTransaction routes each target to the junction whose region contains it. When
 * the fork is reached, collectTransactions hands over to Region.enterFork, which enters the owner
 * and lets it collect transitions from all junctions.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;

/**
 * <pre>
 * ForkPseudoStateクラスです。
 * </pre>
 */

public final class ForkPseudoState extends BaseState {

    /**
     * 親ステート.
     */
    protected State owner = null;
    /**
     * Junctionステート.
     */
    protected ArrayList<BaseState> junctions = new ArrayList<>();

    /**
     * コンストラクタ.
     * @param ownerState 所有者
     * @param name       名前
     */
    public ForkPseudoState(State ownerState, String name) {
        super(ownerState.getRegion(), name);
        owner = ownerState;
        owner.addForkPseudoState(this);
    }

    /**
     * collectTransactionsをオーバーライドします。
     * @param transactionLists  トランザクションのリスト
     */
    @Override
    protected final void collectTransactions(ArrayList<ArrayList<Transaction>> transactionLists) {
        region.enterFork(this, transactionLists);
    }

    /**
     * junctionを追加します。
     * @param junction junction
     */
    protected final void addJunction(JunctionPseudoStateForFork junction) {
        // Only JunctionPseudoStateForFork instances are added here, which keeps the cast in
        // setTransaction valid.
        junctions.add(junction);
    }

    /**
     * nextStateに遷移するためのトランザクション生成をjunctionに丸投げします。
     * @param nextState nextState
     * @param action    action
     * @param name      name
     */
    public final void setTransaction(BaseState nextState, IAction action, String name) {
        if (nextState == null) {
            throw new IllegalArgumentException("setTransactions's argument is illegal");
        }
        for (BaseState junction : junctions) {
            // contains also accepts states nested deeper, so a target inside a sub-state still
            // matches the junction of its enclosing subregion. The first match wins.
            if (junction.region.contains(nextState)) {
                ((JunctionPseudoStateForFork) junction).setTransaction(nextState, action, name);
                return;
            }
        }
        // Reached when no junction's region holds the target.
        throw new IllegalArgumentException("nextState is illegal");
    }
}
