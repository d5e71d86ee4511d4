/*
 * Runs node trees built with the Nodes helpers through start, and checks the logic nodes by the
 * words their branches push onto a script array. The array is joined into the last toast. Each
 * expected string is a trace of which branch ran, in order.
 */
package com.renbetro.phthnh;

import static com.renbetro.phthnh.Nodes.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogicTest {

    /**
     * Builds a script node that appends word to log. The word goes into the quotes unescaped, so
     * it must contain no quote.
     */
    static String say(String word) {
        return js("log.push('" + word + "')");
    }

    @Test
    public void branchesLoopsAndTryChooseWhatRuns() throws Exception {
        start(seq(js("var log = []"),
                n("ForEach", "object", expr("({x: 1, y: 2})"), "action",
                        seq(n("LocalVariable", "name", s("k"), "init", n("forEach.Key")),
                                n("LocalVariable", "name", s("v"), "init", n("forEach.Item")), js("log.push(k + '=' + v)"))),
                n("Conditional", "condition", n("And", "a", n("Equal", "a", i(2), "b", i(2)),
                        "b", n("Not", "value", n("IsNull", "value", s("x")))), "onTrue", say("and"), "onFalse", say("not")),
                n("Compare", "a", i(1), "b", i(2), "onLess", say("less"), "onGreater", say("greater")),
                n("CheckValue", "value", i(0), "onZero", say("zero"), "onPositive", say("positive")),
                expr("''"), n("CheckResult", "onEmptyString", say("empty"), "onNull", say("null")),
                n("Try", "body", seq(say("try"), expr("nothing.here")), "onError", say("caught"), "onDone", say("done")),
                toast(expr("log.join(' ')"))));
        // Trace: ForEach gives x=1 and y=2. 2 equals 2 and x is not null, giving and. 1 < 2 gives
        // less. The value 0 gives zero. The empty string result just before CheckResult gives
        // empty. The failing expression gives try, then caught, then done.
        assertEquals("x=1 y=2 and less zero empty try caught done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comparisonsOrAndReturnThroughTry() throws Exception {
        String pick = n("Function", "name", s("pick"), "body", seq(
                n("Try", "body", seq(n("Return", "value", s("returned")), say("after")), "onError", say("error"), "onDone", say("done"))));
        start(new String[]{pick},
                seq(js("var log = []"),
                        n("Conditional", "condition", n("Or", "a", b(false), "b", n("IsNotNull", "value", s("x"))),
                                "onTrue", say("or"), "onFalse", say("not")),
                        n("Compare", "a", s("A"), "b", s("a"), "ignoreCase", b(true), "onEqual", say("same"), "onNotEqual", say("differ")),
                        n("Try", "body", n("Compare", "a", i(1), "b", s("1")), "onError", js("log.push(error.getThrowable().getMessage())")),
                        n("Compare", "a", i(1), "b", s("1"), "onWrongType", say("wrong"), "onEqual", say("equal")),
                        n("Try", "body", n("And", "a", b(true), "b", s("yes")), "onError", js("log.push(error.getThrowable().getMessage())")),
                        js("log.push(pick())"),
                        toast(expr("log.join(' ')"))));
        // Without onWrongType, comparing 1 with "1" throws, and the Try logs its message; with
        // onWrongType, the wrong branch runs instead. In pick, Return stops the body before after
        // is pushed, yet onDone still runs, so done comes before returned.
        assertEquals("or same Cannot compare these types: java.lang.Integer and java.lang.String wrong Invalid argument done returned",
                ShadowToast.getTextOfLatestToast());
    }
}
