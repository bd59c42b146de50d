/*
 * A Transaction constructed with no guard, whose constructor rejects a JunctionPseudoState
 * destination by throwing IllegalArgumentException.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;

public class TransactionWithoutGuard extends Transaction
{

    protected TransactionWithoutGuard( final BaseState srcState, final BaseState destState, final IAction action, final String transactionName )
    {
        super( srcState, destState, action, transactionName );

        // The check runs after super, and a null destination passes it.
        if( (destState != null) && (destState instanceof JunctionPseudoState) )
        {
            throw new IllegalArgumentException( "TransactionWithoutGuard can not have next state of JunctionPseudoState." );
        }
    }

}
