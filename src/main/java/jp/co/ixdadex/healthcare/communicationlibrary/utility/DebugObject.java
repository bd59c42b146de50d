package jp.co.ixdadex.healthcare.communicationlibrary.utility;

/**
 * A marker object kept in fields for debugging; it carries no state.
 */
public class DebugObject {
}
