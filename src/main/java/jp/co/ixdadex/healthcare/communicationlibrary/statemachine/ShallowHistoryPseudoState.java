/*
 * Chooses the history target when the region is entered. If region.lastState is set, a fresh
 * unguarded transition to it is built; otherwise the default historyTransaction is used. Either
 * way, that transition's collected list is returned.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;

/**
 * <pre>
 * シャローヒストリー疑似状態クラスの実装です。
 * </pre>
 */

public final class ShallowHistoryPseudoState extends BaseHistoryPseudoState {

    private static final String TAG = "Region";
    /**
     * 引数付きコンストラクタ.
     * @param parentRegion 親領域
     * @param name 名前
     */
    public ShallowHistoryPseudoState(Region parentRegion, String name) {
        super(parentRegion, name);
    }

    /**
     * リージョンの履歴に従って遷移先のトランザクションを取得します。
     * @return 次の状態
     */
    @Override
    protected final ArrayList<Transaction> getTransactions() {
        Transaction nextTransaction =
                (region.lastState != null ? new TransactionWithoutGuard(this, region.lastState, null, null)
                        : historyTransaction);
        return nextTransaction.collectTransactions();
    }

}
