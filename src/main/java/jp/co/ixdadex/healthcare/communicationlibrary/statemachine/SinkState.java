package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

/**
 * <pre>
 * A final state with no outgoing transitions. A region that holds one lets its parent state
 * leave only once the region has reached it.
 * </pre>
 */
public final class SinkState extends BaseState {

    /**
     * @param parentRegion the region the state belongs to
     * @param name         the state name
     */
    public SinkState(Region parentRegion, String name) {
        super(parentRegion, name);
    }
}
