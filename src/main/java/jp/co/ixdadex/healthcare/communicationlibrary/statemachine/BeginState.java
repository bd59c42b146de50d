/*
 * Serves as each region's entry pseudo-state: the Region constructor creates it first, and the
 * first state registered after it becomes its target. When the region enters it,
 * collectTransactions takes the first available transition list and hands it to the region to
 * process.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;

/**
 * <pre>
 * 初期化用疑似状態クラスです。
 * </pre>
 */

public final class BeginState extends BaseHasNullTransactionsState {

    /**
     * <pre>
     * コンストラクタ
     * </pre>
     *
     * @param region 親領域
     */
    protected BeginState(Region region) {
        // The entry pseudo-state carries no name.
        super(region, null);
    }

    /**
     * <pre>
     * super.collectTransactionsに介入し、getTransactionによって
     * nullTransactionを取得し、stateMachineホールドるリストに反映します。
     * </pre>
     *
     * @param transactionLists trasactionListに分岐があった場合のホールドトランザクションリスト
     */
    @Override
    protected final void collectTransactions(ArrayList<ArrayList<Transaction>> transactionLists) {
        ArrayList<Transaction> transactionList = getTransactions();
        if (transactionList != null) {
            region.processTransactions(transactionList, transactionLists);
        }
    }
}
