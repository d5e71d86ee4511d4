package com.norteren.ab.easy;

import com.norteren.app.AppObject;

import java.util.Collection;
import java.util.Stack;

import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptStackElement;
import org.mozilla.javascript.Scriptable;

public class EasyConsole {
    private Easy easy;

    public EasyConsole(Easy easy) {
        this.easy = easy;
    }

    /**
     * deep allows only one level of expansion, because nested values are always rendered with deep
     * false. Example: the script array ["a", ["b","c"]] rendered deep gives "[a, [2 elements]]".
     */
    public static String objectToString(Object obj, boolean deep) {
        String ret;
        if (obj == null)
            ret = "null";
        else if (!AppObject.isDefined(obj))
            ret = "undefined";
        else if (obj instanceof NativeArray) {
            // NativeArray is tested before Scriptable because script arrays are also Scriptable
            // and would otherwise be shown as property lists.
            NativeArray arr = (NativeArray) obj;
            StringBuffer msg = new StringBuffer();
            msg.append("[");
            int n = (int) arr.size();
            if (deep)
                for (int i = 0; i < n; i++) {
                    Object value = arr.get(i, arr);
                    String valueText = objectToString(value, false);
                    if (i != 0)
                        msg.append(", ");
                    msg.append(valueText);
                }
            else
                msg.append(n + " element" + (n == 1 ? "" : "s"));
            msg.append("]");
            ret = msg.toString();
        } else if (obj instanceof Scriptable) {
            Scriptable scriptable = (Scriptable) obj;
            StringBuffer msg = new StringBuffer();
            msg.append("{");
            Object[] ids = scriptable.getIds();
            if (ids != null) {
                int n = ids.length;
                if (deep) {
                    // Deep rendering lists at most 20 properties; for example, 25 ids give 20
                    // key=value pairs followed by " ...(5 more items)".
                    if (n > 20)
                        n = 20;
                    for (int i = 0; i < n; i++) {
                        String key = "" + ids[i];
                        Object value = scriptable.get(key, scriptable);
                        String valueText = objectToString(value, false);
                        if (i != 0) msg.append(",");
                        msg.append(key);
                        msg.append("=");
                        msg.append(valueText);
                    }
                    if (n < ids.length)
                        msg.append(" ...(" + (ids.length - n) + " more items)");
                } else {
                    msg.append(n);
                    if (n == 1)
                        msg.append(" property");
                    else
                        msg.append(" properties");
                }
            }
            msg.append("}");
            ret = msg.toString();
        } else if (obj instanceof Collection) {
            StringBuffer msg = new StringBuffer();
            msg.append("[");
            boolean needComma = false;
            for (var item: (Collection<?>)obj) {
                if (needComma)
                    msg.append(",");
                else
                    needComma = true;
                msg.append("" + item);
                // The loop stops once the text passes 1000 characters; the item that crossed the
                // limit is kept and the closing bracket is still appended.
                if (msg.length() > 1000)
                    break;
            }
            msg.append("]");
            ret = msg.toString();
        }
        else
            ret = "" + obj;
        return ret;
    }

    /**
     * Joins the deep renderings of all arguments with single spaces, and an empty array gives "".
     * The separator depends on msg being empty, so an argument that renders as "" adds no space
     * before the next one.
     */
    public static String paramsToMessage(Object[] data) {
        String msg = "";
        for (int i = 0; i < data.length; i++) {
            String text = objectToString(data[i], true);
            if (msg.length() == 0)
                msg = text;
            else
                msg = msg + " " + text;
        }
        return msg;
    }

    private ScriptStackElement topStackElement() {
        // Constructing the exception captures the current script stack; its first element is taken
        // as the script frame that called the console.
        EvaluatorException ee = new EvaluatorException("console");
        ScriptStackElement[] stack = ee.getScriptStack();
        if (stack.length == 0) return null;
        return stack[0];
    }

    public void log(Object... data) {
        var msg = paramsToMessage(data);
        String fileName = "console";
        int line = 1;
        ScriptStackElement stackElem = topStackElement();
        if (stackElem != null) {
            fileName = stackElem.fileName;
            line = stackElem.lineNumber;
        }
        easy.log(msg, fileName, line);
    }

    public void error(Object... data) {
        var msg = paramsToMessage(data);
        String src = "console";
        int line = 1;
        ScriptStackElement stackElem = topStackElement();
        if (stackElem != null) {
            src = stackElem.fileName;
            line = stackElem.lineNumber;
        }
        // Errors are wrapped in an EvaluatorException that carries the caller's file and line, so
        // they reach the console through the exception path rather than through the plain log.
        easy.sendExceptionToConsole(new EvaluatorException(msg, src, line));
    }

    public static final String classPrefix = "com.norteren.app.";

    public void trace() {
        EvaluatorException ee = new EvaluatorException("console");
        ScriptStackElement[] scriptStack = ee.getScriptStack();
        var msg = new StringBuilder();
        Stack<ExecutionStack.StackEntry> stack = easy.getStack().getStack();
        // The execution stack is walked from its top down. Before each entry's own text, script
        // frames are printed from curScriptStackIndex-1 down to the entry's jsStackSize, so each
        // frame appears at most once. Example: with 5 frames and entries of jsStackSize 3 then 1,
        // frames 4 and 3 come before the first entry, frames 2 and 1 before the second, and frame
        // 0 is not printed.
        int curScriptStackIndex = scriptStack.length;
        int n = stack.size();
        for (int i = n - 1; i >= 0; i--) {
            ExecutionStack.StackEntry entry = stack.get(i);
            for (; entry.jsStackSize < curScriptStackIndex; curScriptStackIndex--) {
                scriptStack[curScriptStackIndex - 1].renderJavaStyle(msg);
                msg.append("\n");
            }
            if (entry.action != null) {
                msg.append(entry.action.getTraceText());
                msg.append("\n");
            }
        }
        easy.log(msg.toString(), "console", 0);
    }
}
