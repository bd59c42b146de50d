package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;

/**
 * <pre>
 * JunctionPseudoStateクラスです。
 * </pre>
 */

public final class JunctionPseudoState extends BaseHasNullTransactionsState {
    /**
     * <pre>
     * コンストラクタ
     * </pre>
     *
     * @param parentRegion           親領域
     * @param name                   名前
     */
    public JunctionPseudoState(Region parentRegion, String name) {
        // Reaching this junction does not follow its transactions by itself, because
        // collectTransactions does nothing here.
        super(parentRegion, name);
    }

    /**
     * <pre>
     * 何もしません。
     * </pre>
     */
    @Override
    protected final void collectTransactions(ArrayList<ArrayList<Transaction>> transactionLists) {
    }
}
