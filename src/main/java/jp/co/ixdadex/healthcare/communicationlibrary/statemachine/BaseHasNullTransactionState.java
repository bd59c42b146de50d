/*
 * Gives a state exactly one unguarded outgoing transition, stored in nullTransaction and installed
 * through setTransaction while the machine is stopped. getTransactions returns the list that
 * transition collects. collectTransactions feeds that same list, with the shared hold list, to the
 * owning region's processTransactions, so the region moves on as soon as this state is reached.
 * Both overrides are final, so a subclass can change the target only through setTransaction.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;

/**
 * <pre>
 * BaseState派生クラスでこのクラスを継承することで、ガードのないトランザクションを持つことが出来ます。
 * </pre>
 */
public abstract class BaseHasNullTransactionState extends BaseState {
    /**
     * nullTransaction.
     */
    private TransactionWithoutGuard nullTransaction;

    /**
     * <pre>
     * コンストラクタ
     * </pre>
     *
     * @param parentRegion           親領域
     * @param name                   名前
     */
    protected BaseHasNullTransactionState(Region parentRegion, String name) {
        super(parentRegion, name);
    }

    /**
     * <pre>
     * super.getTransactions()をオーバーライドます。
     * 導出クラスではこのメソッドでなくsetTransactionを使用して下さい。
     * </pre>
     *
     */
    @Override
    protected final ArrayList<Transaction> getTransactions() {
        // Reads nullTransaction directly, so setTransaction must have run before the region asks
        // this state for its transitions.
        return nullTransaction.collectTransactions();
    }

    /**
     * <pre>
     * super.collectTransactionsに介入し、nullTransactionをstateMachineホールドるリストに反映します。
     * </pre>
     *
     * @param holdTransactionLists   trasactionListに分岐があった場合のホールドリスト
     */
    @Override
    protected final void collectTransactions(ArrayList<ArrayList<Transaction>> holdTransactionLists) {
        ArrayList<Transaction> transactionList = nullTransaction.collectTransactions();
        // A null list is not forwarded to the region.
        if (transactionList != null) {
            region.processTransactions(transactionList, holdTransactionLists);
        }
    }

    /**
     * <pre>
     * nullTransactionを設定します。
     * </pre>
     *
     * @param nextState              次の状態
     * @param action                 アクション
     * @param name                   名前
     */
    public final TransactionWithoutGuard setTransaction(BaseState nextState, IAction action, String name) {
        if (nextState == null) {
            throw new IllegalArgumentException("setNullTransaction's argument is illegal");
        }
        // Wiring is refused while the machine is running, so the target cannot change mid-run.
        if (stateMachine.isActive()) {
            throw new IllegalStateException("State Machine is active");
        }
        // Each call replaces the previous transition, so only the last target set is used.
        nullTransaction = new TransactionWithoutGuard(this, nextState, action, name);
        return nullTransaction;
    }
}
