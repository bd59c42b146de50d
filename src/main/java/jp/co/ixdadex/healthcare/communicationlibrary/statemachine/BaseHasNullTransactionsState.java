/*
 * Lets a state hold an ordered list of outgoing transitions, each with its own guard, added
 * through setTransaction while the machine is stopped. getTransactions walks the list in insertion
 * order and returns the first non-null list that a transition's collectTransactions produces, so
 * earlier registrations win. When the list is empty, canTransition is false, or no transition
 * yields a list, the result is null and the caller stays where it is.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;

/**
 * <pre>
 * BaseState派生クラスでこのクラスを継承することで、ガードのないトランザクションを複数持つことが出来ます。
 * </pre>
 */
public abstract class BaseHasNullTransactionsState extends BaseState {
    private static final String TAG = "BaseHasNullTransactionsState";
    /**
     * トランザクションリスト.
     */
    private ArrayList<Transaction> transactions = new ArrayList<>();
    /**
     * <pre>
     * コンストラクタ
     * </pre>
     *
     * @param parentRegion           親領域
     * @param name                   名前
     */
    protected BaseHasNullTransactionsState(Region parentRegion, String name) {
        super(parentRegion, name);
    }
    /**
     * <pre>
     * transactionsの中でnullでないものについて、遷移可能な場合に
     * そのトランザクションから次のトランザクションのリストを取得します。
     * </pre>
     *
     */
    @Override
    protected final ArrayList<Transaction> getTransactions() {
        for (Transaction transaction : transactions) {
            // canTransition does not depend on the individual transaction, so when it is false
            // every entry is skipped and the method ends with null.
            if (transaction != null && canTransition()) {
                ArrayList<Transaction> nextTransactions = transaction.collectTransactions();
                if (nextTransactions != null) {
                    return nextTransactions;
                }
            }
        }
        return null;
    }

    /**
     * <pre>
     * nullTransactionを設定します。
     * </pre>
     *
     * @param guard                  ガード
     * @param nextState              次の状態
     * @param action                 アクション
     * @param name                   名前
     */
    public final Transaction setTransaction(IGuard guard, BaseState nextState, IAction action, String name) {
        if (nextState == null) {
            throw new IllegalArgumentException("setTransaction's argument is illegal");
        }
        if (stateMachine.isActive()) {
            throw new IllegalStateException("State Machine is active");
        }
        Transaction transaction = new Transaction(this, nextState, action, guard, name);
        // Duplicates are kept, and registration order decides which transition is tried first.
        transactions.add(transaction);
        return transaction;
    }

}
