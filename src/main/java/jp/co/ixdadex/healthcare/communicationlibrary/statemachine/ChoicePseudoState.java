/*
 * Branches on a single guard. Whenever the region asks this pseudo-state for its transitions, the
 * guard is called with the event object and arguments stored on the state machine, and the list
 * from trueTransaction or falseTransaction is returned to match. setTransaction installs both
 * branches and the guard together and replaces any earlier setting, so the choice keeps exactly
 * two targets.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;

/**
 * <pre>
 * ChoicePseudoStateクラスです。
 * </pre>
 */

public final class ChoicePseudoState extends BaseState {
    /**
     *  trueTransaction.
     */
    TransactionWithoutGuard trueTransaction = null;
    /**
     *  falseTransaction.
     */
    TransactionWithoutGuard falseTransaction = null;
    /**
     *  guard.
     */
    IGuard guard = null;

    /**
     * コンストラクタ.
     * @param parentRegion 親領域
     * @param name 名前
     */
    public ChoicePseudoState(Region parentRegion, String name) {
        super(parentRegion, name);
    }

    /**
     * super.getTransactions()をオーバーライドます。
     * 導出クラスではこのメソッドでなくsetTransactionを使用して下さい。
     * @return トランザクション
     */
    @Override
    protected final ArrayList<Transaction> getTransactions() {
        // The guard picks whose collected list is returned: a guard returning false sends control
        // toward falseNextState. The guard runs on every lookup, so its answer can differ from one
        // event to the next.
        return (guard.callback(stateMachine.eventObject, stateMachine.eventArgs) ? trueTransaction :
                falseTransaction).collectTransactions();
    }

    /**
     * super.getTransactionsFor()をオーバーライドます。
     * 導出クラスではこのメソッドでなくsetTransactionを使用して下さい。
     * @param eventObject イベントオブジェクト
     * @return トランザクション
     */
    @Override
    protected final ArrayList<Transaction> getTransactionsFor(Object eventObject) {
        // The eventObject parameter is not used. The guard sees the machine's stored eventObject
        // and eventArgs, exactly as in getTransactions.
        return (guard.callback(stateMachine.eventObject, stateMachine.eventArgs) ? trueTransaction :
                falseTransaction).collectTransactions();
    }

    /**
     * setTransactionsを呼び出すと、このstateからの条件遷移することができます。<br>
     * ガードはboolを返しチェックするメソッドを渡します。
     * trueの場合、trueNextStateに遷移し、falseの場合、falseNextStateに遷移します。<br>
     * トランザクションが発生する前に、アクションがあればcallbackが呼びだされます。
     * @param guard         ガード
     * @param trueNextState trueNextState
     * @param trueAction    trueAction
     * @param trueName      trueName
     * @param falseNextState  falseNextState
     * @param falseAction   falseAction
     * @param falseName     falseName
     * @return トランザクション
     */
    public final Transaction[] setTransaction(IGuard guard,
                                              BaseState trueNextState, IAction trueAction, String trueName,
                                              BaseState falseNextState, IAction falseAction, String falseName) {
        // Both targets are required because either branch may be picked at run time.
        if ((trueNextState == null) || (falseNextState == null)) {
            throw new IllegalArgumentException("setTransaction's argument is illegal");
        }
        trueTransaction = new TransactionWithoutGuard(this, trueNextState, trueAction, trueName);
        falseTransaction = new TransactionWithoutGuard(this, falseNextState, falseAction, falseName);
        this.guard = guard;
        // The array order is fixed: index 0 is the true branch and index 1 the false branch.
        return new Transaction[] { trueTransaction, falseTransaction };
    }
}
