/*
 * Checks variable, storage, array, field, text, date and cache nodes. Each scenario is built from
 * Nodes helpers and run with start, and the result is the latest toast, which joins every value of
 * interest into one string. Persisted variables and storage end up in the "easy.storage"
 * SharedPreferences as JSON that wraps the value under "value". The tests therefore also seed that
 * file or read it directly.
 */
package com.renbetro.phthnh;

import static com.renbetro.phthnh.Nodes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ValuesTest {

    /**
     * local and let build the reading and declaring of a local variable, so each scenario reads as
     * a row of named steps.
     */
    static String local(String name) {
        return n("localVariable.Get", "name", s(name));
    }

    static String let(String name, String init) {
        return n("LocalVariable", "name", s(name), "init", init);
    }

    @Test
    public void variablesKeepTheirValues() throws Exception {
        // count starts at 1 and is persisted, and its onChange counts changes and records the new
        // value. m's onChange increments mChanges.
        String count = n("Variable", "name", s("count"), "init", i(1), "persist", b(true),
                "onChange", js("changes = (this.changes || 0) + 1; seen = value"));
        String m = n("Variable", "name", s("m"), "onChange", js("mChanges++"));
        // Trace: count + 1 gives 2 with one change, so changes is 1 and seen is 2, and g copies 2.
        // l reads the static sv, which is "shared". mChanges goes from 0 to 1 on the Set and to 2
        // on delete m.a, so deleting a field also fires onChange. Afterwards both m.a and m.b are
        // undefined. A stored null reads back as null, and get('never') does not make has('never')
        // true.
        start(new String[]{count, m},
                seq(js("count = count + 1; mChanges = 0"),
                        n("variable.Set", "name", s("m"), "value", n("ObservableObject", "fields", list("List", n("KeyValue", "key", s("a"), "value", i(1))))),
                        js("delete m.a; mRead = [mChanges, typeof m.a, typeof m.b]"),
                        js("storage.get('never'); storage.set('n', null); storage.set('p', {a: 1}); storage.set('q', {a: 1});"
                                + "storage.get('p').a = 2; storage.get('q').a = 2; storage.save(); sRead = [storage.get('n') === null, storage.has('never')]"),
                        n("variable.Set", "name", s("g"), "value", n("variable.Get", "name", s("count"))),
                        n("staticVariable.Set", "name", s("sv"), "value", s("shared")),
                        let("l", n("staticVariable.Get", "name", s("sv"))),
                        js("storage.set('k', {a: [1, 2]}); viewModel.setData('m', 'kept')"),
                        toast(expr("[count, changes, seen, g, l, sharedData.get('sv'), storage.get('k').a[1], viewModel.getData('m'), mRead, sRead].join(' ')"))));
        assertEquals("2 1 2 2 shared shared 2 kept 2,undefined,undefined true,false", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = Host.app().getSharedPreferences("easy.storage", 0);
        // count was saved as 2 after the increment.
        assertEquals("{\"value\":2}", prefs.getString("count", null));
        // q's object was changed in place after set and before save(), and the saved JSON holds
        // the changed field.
        assertEquals("{\"value\":{\"a\":2}}", prefs.getString("q", null));
        assertFalse(prefs.contains("never"));
    }

    @Test
    public void arraysChangeInPlace() throws Exception {
        // Trace: [1,2,3] plus 4, then 0 at index 0, gives [0,1,2,3,4]. Removing two from index 1
        // gives [0,3,4], and setting index 1 to 9 gives [0,9,4]. CopyOf from 1 is [9,4], Copy is
        // [0,9,4], the join is "0-9-4", the length is 3 and index 2 holds 4. Clear then empties
        // arr but not the copies. For r, removing two from index 3 removes only the last element,
        // and removing at index 5 changes nothing.
        start(seq(let("arr", expr("[1, 2, 3]")),
                n("array.Add", "array", local("arr"), "value", i(4)),
                n("array.Add", "array", local("arr"), "index", i(0), "value", i(0)),
                n("array.Remove", "array", local("arr"), "index", i(1), "count", i(2)),
                n("array.Set", "array", local("arr"), "index", i(1), "value", i(9)),
                let("part", n("array.CopyOf", "array", local("arr"), "fromIndex", i(1))),
                let("all", n("array.Copy", "source", local("arr"))),
                let("j", n("array.Join", "array", local("arr"), "separator", s("-"))),
                let("len", n("array.Length", "array", local("arr"))),
                let("last", n("array.Get", "array", local("arr"), "index", i(2))),
                n("array.Clear", "array", local("arr")),
                let("r", expr("[1, 2, 3, 4]")),
                n("array.Remove", "array", local("r"), "index", i(3), "count", i(2)),
                n("array.Remove", "array", local("r"), "index", i(5)),
                toast(expr("[part.join('-'), all.join('-'), j, len, last, arr.length, r.join('-')] + ''"))));
        assertEquals("9-4,0-9-4,0-9-4,3,4,0,1-2-3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textsDatesFieldsAndCache() throws Exception {
        // A missing field z gives the defaultValue, Float 1.5 prints as "1.5", and string.Empty is
        // "". new Date(2020, 0, 15) uses a zero-based month, so it formats as 2020-01-15. Reading
        // c.hi runs onPrepare with key "hi" and gives "hi!". Adding at index -1 throws, and the
        // Try keeps the message in err.
        start(seq(let("o", expr("({a: 1})")),
                n("field.Set", "object", local("o"), "name", s("b"), "value", s("x")),
                let("fb", n("field.Get", "object", local("o"), "name", s("b"))),
                let("fz", n("field.Get", "object", local("o"), "name", s("z"), "defaultValue", s("none"))),
                let("t", n("ToString", "value", n("Float", "value_", 1.5))),
                let("e", n("string.Empty")),
                let("tx", n("string.Text", "value", s("txt"))),
                let("y", n("date.Format", "date", n("CurrentTime"), "pattern", s("yyyy"))),
                let("d", n("date.Format", "date", expr("new Date(2020, 0, 15)"), "pattern", s("yyyy-MM-dd"))),
                let("c", n("Cache", "onPrepare", expr("key + '!'"))),
                n("Try", "body", n("array.Add", "array", expr("[]"), "index", i(-1), "value", i(1)),
                        "onError", let("err", expr("error.getThrowable().getMessage()"))),
                toast(expr("[fb, fz, t, '[' + e + ']', tx, y, d, c.hi, err].join(' ')"))));
        assertEquals("x none 1.5 [] txt " + new java.text.SimpleDateFormat("yyyy").format(new java.util.Date()) + " 2020-01-15 hi! The index is negative: -1",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void persistedVariablesComeBackAndCanBeDropped() throws Exception {
        // Seeds two stored values before start, so the persisted variables find them when they are
        // created.
        Host.app().getSharedPreferences("easy.storage", 0).edit()
                .putString("kept", "{\"value\":\"stored\"}").putString("dropped", "{\"value\":\"stored\"}").commit();
        // kept takes its stored value over init. dropped has removePersistedValue, so it starts
        // from init and its stored key is removed. plain is not persisted and takes init.
        start(new String[]{n("Variable", "name", s("kept"), "init", s("fresh"), "persist", b(true)),
                        n("Variable", "name", s("dropped"), "init", s("fresh"), "persist", b(true), "removePersistedValue", b(true)),
                        n("Variable", "name", s("plain"), "init", s("fresh"))},
                seq(js("keptLog = [kept]; storage.set('kept', 'changed'); keptLog.push(kept)"), js("kept = 'again'; keptLog.push(storage.get('kept'))"),
                        toast(expr("[keptLog, dropped, plain].join(' ')"))));
        assertEquals("stored,changed,again fresh fresh", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Host.app().getSharedPreferences("easy.storage", 0).getString("dropped", null));
    }
}
