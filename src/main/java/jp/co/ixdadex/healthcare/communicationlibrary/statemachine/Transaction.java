/*
 * A transition from a source state to a destination state, holding a name and ordered lists of
 * actions and guards. The constructor stores at most one action and one guard. addAction and
 * addGuard append more entries and return the same object, so calls can be chained.
 * collectTransactions evaluates the guards against the state machine's current eventObject and
 * eventArgs and returns the chain of transitions to follow. doTransaction runs the actions with
 * the same event data.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.UtilityDebugLog;

public class Transaction
{
    // These field names are looked up by name in StateMachineUtility
    private String mTransactionName = null;
    private BaseState mSrcState = null;
    BaseState mDestState = null;
    private ArrayList<IAction> mActions = new ArrayList<IAction>();
    private ArrayList<IGuard> mGuards = new ArrayList<IGuard>();

    // Constructor
    protected Transaction( final BaseState srcState, final BaseState destState, final IAction action, final String transactionName )
    {
        // Delegates with a null guard, so the guard list starts empty.
        this( srcState, destState, action, null, transactionName );
    }

    protected Transaction( final BaseState srcState, final BaseState destState, final IAction action, final IGuard guard, final String transactionName )
    {
        mSrcState = srcState;
        mDestState = destState;
        // A null action or guard is never stored, so both lists start with only non-null entries.
        if( action != null )
        {
            mActions.add( action );
        }
        if( guard != null )
        {
            mGuards.add( guard );
        }

        mTransactionName = transactionName;
    }

    protected final void doTransaction()
    {
        UtilityDebugLog.v( "Transaction", DebugLog.eLogKind.M, "doTransaction : " + mTransactionName );

        for( IAction action : mActions )
        {
            if( action != null )
            {
                // Each action runs in its own try block, so an exception is logged with the source
                // and destination names and the remaining actions still run.
                try
                {
                    action.callback( mSrcState.getStateMachine().eventObject, mSrcState.getStateMachine().eventArgs );
                }
                catch( Exception ex )
                {
                    String destStateName = null;
                    String srcStateName = null;

                    if( mDestState != null )
                    {
                        destStateName = mDestState.name;
                    }

                    if( mSrcState != null )
                    {
                        srcStateName = mSrcState.name;
                    }

                    UtilityDebugLog.e( "Transaction", DebugLog.eLogKind.M, ex, new Object[]{ srcStateName, " -> ", destStateName, " transaction action occur Exception.", ex.getMessage() } );
                }
            }
        }
    }

    public Transaction addAction( final IAction action )
    {
        if( action != null )
        {
            mActions.add( action );
        }

        return this;
    }

    public Transaction addGuard( final IGuard guard )
    {
        if( guard != null )
        {
            mGuards.add( guard );
        }

        return this;
    }

    /**
     * Guards run in list order and stop at the first false, which returns null without calling
     * later guards. An empty guard list passes, and the returned list always starts with this
     * transition.
     */
    protected final ArrayList<Transaction> collectTransactions()
    {
        boolean checkGuards = true;

        for( IGuard tmpGuard : mGuards )
        {
            if( tmpGuard != null )
            {
                if( !tmpGuard.callback( mSrcState.getStateMachine().eventObject, mSrcState.getStateMachine().eventArgs ) )
                {
                    checkGuards = false;
                    break;
                }
            }
        }

        if( checkGuards )
        {
            if( mDestState != null )
            {
                // These destination kinds end the chain, so only this transition is returned.
                if( (mDestState instanceof State) || (mDestState instanceof SinkState)
                        || (mDestState instanceof ForkPseudoState) || (mDestState instanceof ChoicePseudoState) )
                {
                    ArrayList<Transaction> transactions = new ArrayList<Transaction>();
                    transactions.add( this );
                    return transactions;
                }

                // Other pseudo states pass through: chain the transactions that follow them
                ArrayList<Transaction> transactionsOnEndMost = mDestState.getTransactions();
                // If the pass-through state returns null, the whole chain is dropped.
                if( transactionsOnEndMost == null )
                {
                    return null;
                }

                // For example, A->J where J is another pseudo state whose getTransactions returns
                // [J->B] gives [A->J, J->B].
                ArrayList<Transaction> transactions = new ArrayList<Transaction>();
                transactions.add( this );
                transactions.addAll( transactionsOnEndMost );
                return transactions;
            }

            // With no destination, the transition alone is returned once its guards pass.
            ArrayList<Transaction> transactions = new ArrayList<Transaction>();
            transactions.add( this );
            return transactions;
        }

        return null;
    }

    @Override
    public String toString()
    {
        // Returns the name given at construction, which may be null.
        return mTransactionName;
    }

}
