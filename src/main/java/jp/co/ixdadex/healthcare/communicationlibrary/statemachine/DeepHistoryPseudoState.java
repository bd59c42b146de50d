/*
 * Resumes the region's last entered State when one is recorded, and otherwise follows the default
 * historyTransaction. getTransactions reports null when region.lastState is set.
 * collectTransactions treats that null as the signal to call resumeLastState, which re-enters the
 * recorded state and lets it collect its own continuing transitions.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;

/**
 * <pre>
 * DeepHistoryPseudoStateクラスです。
 * </pre>
 */

public final class DeepHistoryPseudoState extends BaseHistoryPseudoState {
    private static final String TAG = "Region";
    /**
     * <pre>
     * コンストラクタ
     * </pre>
     *
     * @param region       親領域
     * @param name         疑似状態の名前
     */
    public DeepHistoryPseudoState(Region region, String name) {
        super(region, name);
    }

    /**
     * getTransactionsをオーバーライドします。
     * 本ステートでは、自身の親Regionに対して、直前の状態を保持しているか否かを確認し、
     * 保持している場合は、nullを返します。
     * @return null(保持している場合)または次遷移先を返します。
     */
    @Override
    protected final ArrayList<Transaction> getTransactions() {
        // lastState is set only when a State, not a pseudo-state, is entered, and exitCurrentState
        // leaves it in place, so it survives leaving the region.
        if (region.lastState != null) {
            return null;
        }
        return historyTransaction.collectTransactions();
    }
    /**
     * <pre>
     * super.collectTransactionsに介入し、getTransactionによって
     * historyTransactionを取得し、次遷移先がない場合は直前の状態を再開します。
     * </pre>
     *
     * @param transactionLists ホールド用のトランザクションリスト
     */
    @Override
    protected final void collectTransactions(ArrayList<ArrayList<Transaction>> transactionLists) {
        // 次遷移先が取得できる場合
        ArrayList<Transaction> transactionList = getTransactions();
        // A non-null list means there was no recorded state, so the default route is taken instead
        // of resuming.
        if (transactionList != null) {
            passTransactions(transactionList, transactionLists);
            return;
        }
        // 次遷移先が取得できない場合
        region.resumeLastState(transactionLists);
    }

}
