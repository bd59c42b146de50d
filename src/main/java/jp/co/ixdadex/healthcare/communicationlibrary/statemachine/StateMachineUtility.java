/*
 * Checks that a built state machine holds the states, transitions, guards and actions a caller
 * expects, by reading private fields through Reflection.getObjectField. Each check method first
 * reads the expected guard and action objects from fields of targetInstance named by the caller.
 * It then finds states by name with searchState and compares them with the fields of the found
 * state or transition. States, destinations and single guards are compared by reference. Action
 * and guard lists are compared with containsAll, so order is not checked and the actual list may
 * hold extra entries. An expected field that reads as null, or a state name that is not found,
 * makes the check return false.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IDoAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.Reflection;

public class StateMachineUtility
{
    /**
     * Checks a branch state: its guard, its trueTransaction (A) and its falseTransaction
     * transition (B). A null guard name or a null next state name means that field must also be
     * null.
     */
    public static boolean checkBranchTransaction( final Object targetInstance, final StateMachine stateMachine, final String srcStateName
                                                , final String branchGuardInstanceName
                                                , final String[] actionToNextA, final String nextStateNameA
                                                , final String[] actionToNextB, final String nextStateNameB ) throws Exception
    {
        // The expected lists stay empty when the name arrays are null, and containsAll on an empty
        // list is true, so a null array accepts any actions on that branch.
        ArrayList<IAction> expectedActionsA = new ArrayList<IAction>();
        ArrayList<IAction> expectedActionsB = new ArrayList<IAction>();
        IGuard expectedBranchGuard = null;
        BaseState expectedSrcState = null;
        BaseState expectedNexStateA = null;
        BaseState expectedNexStateB = null;

        // Each name must name a field of targetInstance holding a non-null IAction; a single null
        // field fails the whole check.
        if( actionToNextA != null )
        {
            for( String instanceName : actionToNextA ){
                IAction action = (IAction)Reflection.getObjectField( targetInstance, instanceName);
                if( action == null ) return false;
                expectedActionsA.add(action);
            }
        }

        if( actionToNextB != null )
        {
            for( String instanceName : actionToNextB ){
                IAction action = (IAction)Reflection.getObjectField( targetInstance, instanceName);
                if( action == null ) return false;
                expectedActionsB.add(action);
            }
        }

        if( branchGuardInstanceName != null )
        {
            expectedBranchGuard = (IGuard)Reflection.getObjectField(targetInstance, branchGuardInstanceName);

            if( expectedBranchGuard == null )
            {
                return false;
            }
        }

        // The source state must always be found, since this lookup has no null-name branch.
        if( (expectedSrcState = StateMachineUtility.searchState(stateMachine, srcStateName)) == null )
        {
            return false;
        }

        // A null name leaves expectedNexStateA null, which later requires the true branch's
        // mDestState to be null as well.
        if( nextStateNameA != null )
        {
            if( (expectedNexStateA = StateMachineUtility.searchState(stateMachine, nextStateNameA)) == null )
            {
                return false;
            }
        }

        if( nextStateNameB != null )
        {
            if( (expectedNexStateB = StateMachineUtility.searchState(stateMachine, nextStateNameB)) == null )
            {
                return false;
            }
        }

        // This is a reference comparison: the guard stored in the branch state must be the exact
        // object read from targetInstance, or both must be null.
        IGuard branchGuard = (IGuard)Reflection.getObjectField(expectedSrcState, "guard");
        if( branchGuard != expectedBranchGuard ){
            return false;
        }

        // Both branches are checked the same way: the source must be the branch state itself, the
        // destination must match the expected state, and mActions must contain every expected
        // action.
        Transaction trasactionA = (Transaction)Reflection.getObjectField( expectedSrcState, "trueTransaction" );
        BaseState actualSrcStateA = (BaseState)Reflection.getObjectField(trasactionA, "mSrcState");
        BaseState actualNextStateA = (BaseState)Reflection.getObjectField(trasactionA, "mDestState");
        ArrayList<IAction> actualActionA = (ArrayList<IAction>)Reflection.getObjectField(trasactionA, "mActions");
        if( (actualSrcStateA != expectedSrcState) || (actualNextStateA != expectedNexStateA) || (!actualActionA.containsAll(expectedActionsA)) )
        {
            return false;
        }

        Transaction trasactionB = (Transaction)Reflection.getObjectField( expectedSrcState, "falseTransaction" );
        BaseState actualSrcStateB = (BaseState)Reflection.getObjectField(trasactionB, "mSrcState");
        BaseState actualNextStateB = (BaseState)Reflection.getObjectField(trasactionB, "mDestState");
        ArrayList<IAction> actualActionB = (ArrayList<IAction>)Reflection.getObjectField(trasactionB, "mActions");
        if( (actualSrcStateB != expectedSrcState) || (actualNextStateB != expectedNexStateB) || (!actualActionB.containsAll(expectedActionsB)) )
        {
            return false;
        }

        return true;

    }

    /**
     * Returns true when the named state exists and its doActions list contains every IDoAction
     * read from targetInstance by the given names. A null name array checks only that the state
     * exists, and a name whose field reads as null returns false.
     */
    public static boolean checkDo( final Object targetInstance, final StateMachine stateMachine, final String expectedSrcStateName, final String[] expectedDoInstanceNames ) throws Exception
    {

        ArrayList<IDoAction> expectedDos = new ArrayList<IDoAction>();
        BaseState expectedSrcState = null;

        if( expectedDoInstanceNames != null )
        {
            for(String instanceName : expectedDoInstanceNames ){

                IDoAction action = (IDoAction)Reflection.getObjectField(targetInstance, instanceName);
                if( action == null )
                {
                    return false;
                }

                expectedDos.add(action);
            }
        }

        if( (expectedSrcState = StateMachineUtility.searchState(stateMachine, expectedSrcStateName)) == null )
        {
            return false;
        }

        // containsAll ignores order and extra entries, so an expected [d1] passes against an
        // actual [d0, d1].
        ArrayList<IDoAction> actualDos = (ArrayList<IDoAction>)Reflection.getObjectField(expectedSrcState, "doActions");

        return actualDos.containsAll(expectedDos);

    }

    /**
     * Same rules as checkDo, applied to the state's entryActions list.
     */
    public static boolean checkEntry( final Object targetInstance, final StateMachine stateMachine, final String expectedSrcStateName
                                    , final String[] expectedEntryInstanceNames ) throws Exception
    {

        ArrayList<IAction> expectedEntries = new ArrayList<IAction>();
        BaseState expectedSrcState = null;

        if( expectedEntryInstanceNames != null )
        {
            for(String instanceName : expectedEntryInstanceNames ){

                IAction action = (IAction)Reflection.getObjectField(targetInstance, instanceName);
                if( action == null )
                {
                    return false;
                }

                expectedEntries.add(action);
            }
        }

        // Expected actions are resolved before the state lookup, so either kind of failure returns
        // false.
        if( (expectedSrcState = StateMachineUtility.searchState(stateMachine, expectedSrcStateName)) == null )
        {
            return false;
        }

        // Entry actions are held as IAction, while do actions are held as IDoAction.
        ArrayList<IAction> actualEntries = (ArrayList<IAction>)Reflection.getObjectField(expectedSrcState, "entryActions");

        return actualEntries.containsAll(expectedEntries);

    }

    /**
     * Same rules as checkDo, applied to the state's exitActions list.
     */
    public static boolean checkExit( final Object targetInstance, final StateMachine stateMachine, final String expectedSrcStateName
                                   , final String[] expectedExitInstanceNames ) throws Exception
    {

        ArrayList<IAction> expectedExits = new ArrayList<IAction>();
        BaseState expectedSrcState = null;

        if( expectedExitInstanceNames != null )
        {
            for(String instanceName : expectedExitInstanceNames ){

                IAction action = (IAction)Reflection.getObjectField(targetInstance, instanceName);
                if( action == null )
                {
                    return false;
                }

                expectedExits.add(action);
            }
        }

        if( (expectedSrcState = StateMachineUtility.searchState(stateMachine, expectedSrcStateName)) == null )
        {
            return false;
        }

        // Read from the found state, then compared the same way as the entry and do lists.
        ArrayList<IAction> actualExits = (ArrayList<IAction>)Reflection.getObjectField(expectedSrcState, "exitActions");

        return actualExits.containsAll(expectedExits);

    }

    /**
     * Finds the transition out of the source state whose mTransactionName equals timerEventName,
     * ignoring case. That transition must have the same source and the expected destination; a
     * null next-state name requires a null destination. Its action and guard lists must also
     * contain every expected entry.
     */
    public static boolean checkTimerEvent( final Object targetInstance, final StateMachine stateMachine
                                         , final String expectedSrcStateName, final String timerEventName, final String[] expectedGuardInstanceNames
                                         , final String[] expectedActionInstanceNames, final String expectedNextStateName ) throws Exception
    {
        ArrayList<IAction> expectedActions = new ArrayList<IAction>();
        ArrayList<IGuard> expectedGuards = new ArrayList<IGuard>();
        BaseState expectedSrcState = null;
        BaseState expectedNexState = null;
        Transaction transaction = null;

        if( expectedActionInstanceNames != null )
        {
            for( String instanceName : expectedActionInstanceNames ){
                IAction action = (IAction)Reflection.getObjectField( targetInstance, instanceName);
                if( action == null ) return false;
                expectedActions.add(action);
            }
        }

        // Guards are resolved the same way as actions, and a null field fails the check.
        if( expectedGuardInstanceNames != null )
        {
            for( String instanceName : expectedGuardInstanceNames ){
                IGuard action = (IGuard)Reflection.getObjectField( targetInstance, instanceName);
                if( action == null ) return false;
                expectedGuards.add(action);
            }
        }


        if( (expectedSrcState = StateMachineUtility.searchState(stateMachine, expectedSrcStateName)) == null )
        {
            return false;
        }

        if( expectedNextStateName != null )
        {
            if( (expectedNexState = StateMachineUtility.searchState(stateMachine, expectedNextStateName)) == null )
            {
                return false;
            }
        }

        // Timer transitions are matched by name through the map's values, not by key. HashMap
        // iteration order is unspecified, so if several names match case-insensitively, which one
        // is picked is not fixed.
        HashMap<Object, Transaction> eventMap = (HashMap<Object, Transaction>)Reflection.getObjectField(expectedSrcState, "transactionMap");
        for( Map.Entry<Object, Transaction> entry : eventMap.entrySet() )
        {
            Transaction tmpTransaction = entry.getValue();
            String transactionName = (String)Reflection.getObjectField(tmpTransaction, "mTransactionName");
            if( (transactionName != null) && (transactionName.equalsIgnoreCase(timerEventName)) )
            {
                transaction = tmpTransaction;
                break;
            }
        }

        // Only the first name match is compared; if it differs, the result is false without trying
        // any other entry.
        if( transaction != null )
        {
            BaseState actualSrcState = (BaseState)Reflection.getObjectField(transaction, "mSrcState");
            BaseState actualNextState = (BaseState)Reflection.getObjectField(transaction, "mDestState");
            ArrayList<IAction> actualActions = (ArrayList<IAction>)Reflection.getObjectField(transaction, "mActions");
            ArrayList<IGuard> actualGuards = (ArrayList<IGuard>)Reflection.getObjectField(transaction, "mGuards");
            if( (actualSrcState == expectedSrcState) && (actualNextState == expectedNexState) && (actualActions.containsAll(expectedActions)) && (actualGuards.containsAll(expectedGuards)) )
            {
                return true;
            }
        }

        return false;

    }

    /**
     * Passes if any candidate transition matches. A null event key checks every transition in
     * transactions. Otherwise only the transition mapped to that key is checked.
     */
    public static boolean checkTransaction( final Object targetInstance, final StateMachine stateMachine, final String expectedSrcStateName
                                          , final Object expectedEventKey, final String[] expectedGuardInstanceNames
                                          , final String[] expectedActionInstanceNames, final String expectedNextStateName ) throws Exception
    {

        ArrayList<IAction> expectedActions = new ArrayList<IAction>();
        ArrayList<IGuard> expectedGuards = new ArrayList<IGuard>();
        BaseState expectedSrcState = null;
        BaseState expectedNexState = null;
        ArrayList<Transaction> expectedTransactions = null;

        if( expectedActionInstanceNames != null )
        {
            for( String instanceName : expectedActionInstanceNames ){
                IAction action = (IAction)Reflection.getObjectField( targetInstance, instanceName);
                if( action == null ) return false;
                expectedActions.add(action);
            }
        }

        if( expectedGuardInstanceNames != null )
        {
            for( String instanceName : expectedGuardInstanceNames ){
                IGuard action = (IGuard)Reflection.getObjectField( targetInstance, instanceName);
                if( action == null ) return false;
                expectedGuards.add(action);
            }
        }

        if( (expectedSrcState = StateMachineUtility.searchState(stateMachine, expectedSrcStateName)) == null )
        {
            return false;
        }

        if( expectedNextStateName != null )
        {
            if( (expectedNexState = StateMachineUtility.searchState(stateMachine, expectedNextStateName)) == null )
            {
                return false;
            }
        }

        // A null key scans the whole transactions list. For example, with [t1, t2] where only t2
        // matches, the loop returns true on t2.
        if( expectedEventKey == null )
        {
            expectedTransactions = (ArrayList<Transaction>)Reflection.getObjectField(expectedSrcState, "transactions");
        }
        else
        {
            HashMap<Object, Transaction> eventMap = (HashMap<Object, Transaction>)Reflection.getObjectField(expectedSrcState, "transactionMap");
            // The key is looked up with HashMap.get, so it must equal the stored key by equals and
            // hashCode.
            Transaction transaction = eventMap.get(expectedEventKey);
            expectedTransactions = new ArrayList<Transaction>();
            expectedTransactions.add(transaction);
        }

        // Returns on the first matching candidate; false only after every candidate fails.
        for( Transaction transaction : expectedTransactions )
        {
            BaseState actualSrcState = (BaseState)Reflection.getObjectField(transaction, "mSrcState");
            BaseState actualNextState = (BaseState)Reflection.getObjectField(transaction, "mDestState");
            ArrayList<IAction> actualActions = (ArrayList<IAction>)Reflection.getObjectField(transaction, "mActions");
            ArrayList<IGuard> actualGuards = (ArrayList<IGuard>)Reflection.getObjectField(transaction, "mGuards");
            if( (actualSrcState == expectedSrcState) && (actualNextState == expectedNexState) && (actualActions.containsAll(expectedActions)) && (actualGuards.containsAll(expectedGuards)) )
            {
                return true;
            }
        }

        return false;

    }

    /**
     * Depth-first search that walks the regions of the given state in list order and returns the
     * first state with a matching name found beneath it, or null. The check methods pass the
     * StateMachine itself as the root.
     */
    public static BaseState searchState( BaseState pseudoState, final String stateName ) throws Exception
    {
        BaseState result;
        ArrayList<Region> regions = (ArrayList<Region>)Reflection.getObjectField(pseudoState, "regions");

        for( Region region : regions )
        {
            result = StateMachineUtility.searchState(region, stateName);
            if( result != null ) return result;
        }

        return null;
    }

    /**
     * Within a region, each state's name is tested before descending into it, and only State
     * instances are descended into. For example, in a region [A (a State whose region holds B)], a
     * search for "B" misses A, recurses into A, and returns B. The comparison uses equals, so it
     * is case-sensitive.
     */
    public static BaseState searchState( Region rg, final String stateName ) throws Exception
    {
        BaseState result;
        ArrayList<BaseState> states = (ArrayList<BaseState>)Reflection.getObjectField(rg, "states");
        for( BaseState state : states )
        {
            // Null entries in the states list are skipped.
            if( state == null ) continue;
            String name = String.valueOf( Reflection.getObjectField(state, "name") );
            if( name == null ) continue;

            if( name.equals(stateName) )
            {
                return state;
            }
            else if( state instanceof State )
            {
                result = StateMachineUtility.searchState(state, stateName);
                if( result != null ) return result;
            }


        }
        return null;
    }
}
