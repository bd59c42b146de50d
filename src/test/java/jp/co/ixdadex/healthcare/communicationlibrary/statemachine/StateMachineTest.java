package jp.co.ixdadex.healthcare.communicationlibrary.statemachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IDoAction;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IGuard;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.ITimeout;

/**
 * A machine wired the way the device classes wire theirs: a choice at activation, an outer state
 * with a sub-region ending in a sink, a guarded event transition, a do action, a timer.
 */
@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {
    private final List<String> trace = new ArrayList<>();
    private final CountDownLatch doneEntered = new CountDownLatch(1);
    private final CountDownLatch offEntered = new CountDownLatch(1);
    private Object[] doArgs;
    private boolean doSawStop;

    private IAction log(final String text) {
        return new IAction() {
            @Override
            public void callback(Object event, Object... args) {
                synchronized (trace) {
                    trace.add(text + (event instanceof String ? ":" + event : ""));
                }
            }
        };
    }

    private StateMachine sm;
    private State off, on, idle, busy, done;

    private void build() {
        sm = new StateMachine("test");
        ChoicePseudoState branch = new ChoicePseudoState(sm, "BRANCH");
        off = new State(sm, log("enter OFF"), null, null, "OFF").addEntry(new IAction() {
            @Override
            public void callback(Object event, Object... args) {
                offEntered.countDown();
            }
        });
        on = new State(sm, log("enter ON"), null, log("exit ON"), "ON");
        Region region = on.addRegion();
        idle = new State(region, null, null, null, "IDLE");
        busy = new State(region, null, new IDoAction() {
            @Override
            public void callback(Status status, Object event, Object... args) {
                doArgs = args;
                // A negative count means: run until the state is left.
                if ((Integer) args[0] < 0) {
                    status.waitStop(60000);
                    doSawStop = status.isStop();
                }
            }
        }, null, "BUSY");
        done = new State(region, new IAction() {
            @Override
            public void callback(Object event, Object... args) {
                doneEntered.countDown();
            }
        }, null, null, "DONE");
        SinkState end = new SinkState(region, "END");

        branch.setTransaction(new IGuard() {
            @Override
            public boolean callback(Object event, Object... args) {
                return true;
            }
        }, on, null, null, off, null, null);
        off.setTransaction("EVT_ON", null, on, null, null);
        on.setTransaction("EVT_OFF", null, off, log("action"), null);
        on.setTransaction(null, off, log("completion"), null);
        idle.setTransaction("CMD_START", new IGuard() {
            @Override
            public boolean callback(Object event, Object... args) {
                return StateMachine.checkEventArgs(new Class[]{Integer.class}, args);
            }
        }, busy, log("start"), null);
        busy.setTransaction(null, done, null, null);
        done.setTransaction(null, end, log("timeout"), new ITimeout() {
            @Override
            public int get() {
                return 500;
            }
        }, null, "TIMEOUT_DONE");
        sm.active();
    }

    @Test
    public void runsThroughChoiceGuardDoActionTimerAndSink() throws Exception {
        build();
        // The choice picked ON at activation, and its region entered its first state.
        assertTrue(on.isCurrentState());
        assertTrue(idle.isCurrentState());

        // The guard rejects arguments of the wrong type.
        assertEquals(EIssueEventResult.IGNORE, sm.issueEventSync("CMD_START", "x"));
        assertEquals(EIssueEventResult.IGNORE, sm.issueEventSync("UNKNOWN"));
        assertTrue(idle.isCurrentState());

        // The do action gets the event's arguments; when it returns, the completion
        // transition leads on to DONE.
        assertEquals(EIssueEventResult.SUCCESS, sm.issueEventSync("CMD_START", 7));
        assertTrue(doneEntered.await(10, TimeUnit.SECONDS));
        assertArrayEquals(new Object[]{7}, doArgs);
        assertTrue(done.isCurrentState());

        // The timer fires only once its time has passed; reaching the sink lets ON complete.
        shadowOf(sm.handler.getLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(done.isCurrentState());
        shadowOf(sm.handler.getLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(offEntered.await(10, TimeUnit.SECONDS));
        assertTrue(off.isCurrentState());
        assertEquals(List.of("enter ON", "start:CMD_START", "timeout", "exit ON", "completion", "enter OFF"), trace);

        // An async event reports its result to the callback; ON starts again in IDLE.
        final EIssueEventResult[] result = new EIssueEventResult[1];
        final CountDownLatch reported = new CountDownLatch(1);
        sm.issueEventAsync("EVT_ON", new IIssueEventResult() {
            @Override
            public void callback(Object event, EIssueEventResult r) {
                result[0] = r;
                reported.countDown();
            }
        });
        assertTrue(reported.await(10, TimeUnit.SECONDS));
        assertEquals(EIssueEventResult.SUCCESS, result[0]);
        assertTrue(idle.isCurrentState());
    }

    @Test
    public void leavingAStateStopsItsRunningDoAction() {
        build();
        assertEquals(EIssueEventResult.SUCCESS, sm.issueEventSync("CMD_START", -1));
        assertTrue(busy.isCurrentState());
        // The exit waits for the do action, which returns as soon as it is told to stop.
        assertEquals(EIssueEventResult.SUCCESS, sm.issueEventSync("EVT_OFF"));
        assertTrue(doSawStop);
        assertTrue(off.isCurrentState());
        assertEquals(List.of("enter ON", "start:CMD_START", "exit ON:EVT_OFF", "action:EVT_OFF", "enter OFF:EVT_OFF"), trace);
    }
}
