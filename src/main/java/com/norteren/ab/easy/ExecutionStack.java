/*
 * Tracks the chain of Actions being executed, and each entry records how deep the Rhino script
 * stack was when it was pushed. executeAction pushes an entry, runs the action, unwraps a
 * Java-wrapped result back into the scope and always pops. Any failure that is not already an
 * ExecutionError or ReturnException is wrapped in an ExecutionError. At construction, that error
 * merges the live script frames and the action entries into one trace.
 */
package com.norteren.ab.easy;

import android.util.Log;

import com.norteren.app.Action;
import com.norteren.app.CommonNode;

import java.util.Stack;

import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptStackElement;

public class ExecutionStack {

    public Object executeAction(Action action, Scope scope) {
        // Counts script frames by building an exception and reading its script stack; the count is
        // zero when there are none.
        int jsStackSize = getJavascriptStackSize();
        stack.push(new StackEntry(action, scope, jsStackSize, null));
        Object result;
        try {
            action.execute(scope);
            result = scope.result();
            if (result instanceof NativeJavaObject) {
                result = ((NativeJavaObject) result).unwrap();
                scope.putResult(result);
            }
        } catch (Throwable ex) {
            // Rethrowing these unchanged keeps the trace captured at the innermost failing action
            // instead of wrapping it again at each outer level.
            if (ex instanceof ExecutionError || ex instanceof ReturnException)
                throw ex;
            // The error is built in the catch, before the finally pops, so the failing action's
            // entry is still on the stack and appears in the trace.
            throw new ExecutionError(ex);
        } finally {
            stack.pop();
        }
        return result;
    }


    private Stack<StackEntry> stack = new Stack<StackEntry>();


    public Stack<StackEntry> getStack() {
        return stack;
    }

    public StackEntry peek() {
        return stack.peek();
    }

    /**
     * Returns null when fewer than two entries are present.
     */
    public StackEntry peekBelow() {
        return stack.size() < 2 ? null : stack.get(stack.size() - 2);
    }

    private int getJavascriptStackSize() {
        EvaluatorException ee = new EvaluatorException("console");
        ScriptStackElement[] frames = ee.getScriptStack();
        return frames == null ? 0 : frames.length;
    }

    /**
     * Manual counterpart to executeAction; each push needs a matching pop so entries stay aligned
     * with the actions that pushed them.
     */
    public void push(Action action, Scope scope, Object extra) {
        stack.push(new StackEntry(action, scope, getJavascriptStackSize(), extra));
    }

    public void pop() {
        stack.pop();
    }

    public int getTopNodeId() {
        if (stack.size() == 0)
            return 0;
        StackEntry entry = peek();
        return entry != null && entry.action != null ? entry.action.getNodeId() : 0;
    }

    public class StackEntry {

        StackEntry(Action action, Scope scope, int jsStackSize, Object extra) {
            // The action must be a CommonNode or null, or this cast fails.
            this.action = (CommonNode) action;
            this.scope = scope;
            this.jsStackSize = jsStackSize;
            this.extra = extra;
        }

        public final int jsStackSize;
        public final Scope scope;
        public final CommonNode action;
        public final Object extra;

        @Override
        public String toString() {
            return action != null ? action.getTraceText() : extra != null ? extra.toString() : "(unknown)";
        }
    }


    public class ExecutionError extends JavaScriptException {

        private ExecutionError(Throwable throwable) {
            super(throwable);
            this.throwable = throwable;
            EvaluatorException ee = new EvaluatorException("console");
            scriptStack = ee.getScriptStack();
            // Sized for every entry plus every script frame, and filled from the front.
            stackState = new Object[stack.size() + scriptStack.length];
            Log.i("ExecutionStack", "stack.size=" + stack.size() + ", scriptStack.length=" + scriptStack.length);
            int curScriptStackIndex = scriptStack.length, index = 0;
            // Walks entries from top to bottom. Example: with five script frames and entries
            // recorded at depths 3 (top) and 1, the loop copies frames 4 and 3, then the top
            // entry, then frames 2 and 1, then the bottom entry, leaving the last of seven slots
            // null.
            for (int i = stack.size() - 1; i >= 0; i--) {
                StackEntry entry = stack.get(i);
                while (entry.jsStackSize < curScriptStackIndex) // copy the javascript frames above this entry
                    stackState[index++] = scriptStack[--curScriptStackIndex];
                stackState[index++] = entry;
            }
            Log.i("ExecutionStack", "curScriptStackIndex=" + curScriptStackIndex + ", index=" + index);
        }

        private Throwable throwable;
        public final ScriptStackElement[] scriptStack;
        public final Object[] stackState;// ScriptStackElement and StackEntry items interleaved.
        // Ordered the same way as in ScriptStackElement[] -- the most recent is first.

        public Throwable getThrowable() {
            return throwable;
        }

        @Override
        public String toString() {
            StringBuilder msg = new StringBuilder();
            for (int i = 0; i < stackState.length; i++) {
                if (stackState[i] != null) // the frames below the bottom entry are left unfilled
                    msg.append(stackState[i].toString()).append("\n");
            }
            return msg.toString();
        }

        public Object[] getStack() {
            return stackState;
        }


        /**
         * Set only through setReported and never cleared.
         */
        private boolean reported;

        public boolean isReported() {
            return reported;
        }

        public void setReported() {
            reported = true;
        }

        @Override
        public ScriptStackElement[] getScriptStack() {
            // Returns a copy so callers cannot change the stored frames.
            return scriptStack.clone();
        }

    }
}
