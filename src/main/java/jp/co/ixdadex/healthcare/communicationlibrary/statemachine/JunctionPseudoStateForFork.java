package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

/**
 * <pre>
 * フォーク用のジャンクション疑似状態クラスです。
 * </pre>
 */

public final class JunctionPseudoStateForFork extends BaseHasNullTransactionState {
    /**
     * 　コンストラクタ
     * @param parentRegion 親領域
     */
    protected JunctionPseudoStateForFork(Region parentRegion) {
        // BaseState's constructor adds it to the region's forks and points it at states[0].
        super(parentRegion, null);
    }
}
