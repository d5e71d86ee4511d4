/*
 * Runs handler actions according to what a value is: true or false, null or undefined, the sign of
 * a number, an empty or non-empty string, an object or a function. setup turns each configured
 * handler into a test-and-run pair, so it must run before execute. execute evaluates the value and
 * exposes it both as "value" and as the result. It then runs every matching handler, not just the
 * first, and runs onOther only when none matched.
 */
package com.norteren.app;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;

import java.util.ArrayList;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class CheckValue extends AppObject implements Action {

  private Action onNull;
  private Action onNonNull;
  private Action onUndefined;
  private Action onNullOrUndefined;
  private Action onZero;
  private Action onFalse;
  private Action onTrue;
  private Action onEmptyString;
  private Action onNonEmptyString;
  private Action onNegative;
  private Action onPositive;
  private Action onNonPositive;
  private Action onNonNegative;
  private Action onNonZero;
  private Action onObject;
  private Action onFunction;
  private Action onOther;

  private Action value;

  private OpRunner[] ops;

  public void setup(Easy easy) {
    super.setup(easy);
    ArrayList<OpRunner> opList = new ArrayList<OpRunner>();
    // The order of this list is the order in which handlers run when several match: booleans, then
    // null and undefined checks, numeric checks, strings, and finally objects and functions.
    if (onTrue != null) opList.add(new OpRunner(onTrue) {
      boolean check(Object value) {return value instanceof Boolean && (Boolean) value;}});
    if (onFalse != null) opList.add(new OpRunner(onFalse){
      boolean check(Object value) {return value instanceof Boolean && !(Boolean) value;}});
    if (onNull != null) opList.add(new OpRunner(onNull){
      boolean check(Object value) {return CommonNode.isNull(value);}});
    if (onNonNull != null) opList.add(new OpRunner(onNonNull){
      boolean check(Object value) {return !CommonNode.isNull(value);}});
    if (onUndefined != null) opList.add(new OpRunner(onUndefined){
      boolean check(Object value) {return value instanceof Undefined;}});
    if (onNullOrUndefined != null) opList.add(new OpRunner(onNullOrUndefined){
      boolean check(Object value) {return CommonNode.isNull(value) || !CommonNode.isDefined(value);}});
    if (onZero != null) opList.add(new OpRunner(onZero){
      // Numeric checks compare as double, so 0 and -0.0 both match onZero, while NaN matches only
      // onNonZero.
      boolean check(Object value) {return value instanceof Number && ((Number) value).doubleValue() == 0.0;}});
    if (onNonZero != null) opList.add(new OpRunner(onNonZero){
      boolean check(Object value) {return value instanceof Number && ((Number) value).doubleValue() != 0.0;}});
    if (onNegative != null) opList.add(new OpRunner(onNegative){
      boolean check(Object value) {return value instanceof Number && ((Number) value).doubleValue() < 0.0;}});
    if (onPositive != null) opList.add(new OpRunner(onPositive){
      boolean check(Object value) {return value instanceof Number && ((Number) value).doubleValue() > 0.0;}});
    if (onNonNegative != null) opList.add(new OpRunner(onNonNegative){
      boolean check(Object value) {return value instanceof Number && ((Number) value).doubleValue() >= 0.0;}});
    if (onNonPositive != null) opList.add(new OpRunner(onNonPositive){
      boolean check(Object value) {return value instanceof Number && ((Number) value).doubleValue() <= 0.0;}});
    if (onEmptyString != null) opList.add(new OpRunner(onEmptyString){
      // Only real Java Strings count, so numbers and other values match neither string handler.
      boolean check(Object value) {return value instanceof String && value.toString().length() == 0;}});
    if (onNonEmptyString != null) opList.add(new OpRunner(onNonEmptyString){
      boolean check(Object value) {return value instanceof String && value.toString().length() != 0;}});
    if (onObject != null) opList.add(new OpRunner(onObject) {
      boolean check(Object value) {return value instanceof Scriptable;}});
    if (onFunction != null) opList.add(new OpRunner(onFunction) {
      boolean check(Object value) {return value instanceof org.mozilla.javascript.Function;}});

    ops = new OpRunner[opList.size()];
    opList.toArray(ops);
  }

  public Object execute(Scope scope) {

    Object val = getValue(scope);
    scope.put("value", val);
    scope.putResult(val);
    boolean anyMatched = false;
    // The |= keeps going after a match, so a value of 5 with onPositive, onNonZero and
    // onNonNegative set runs onNonZero, onPositive and onNonNegative, in that order.
    for (int i = 0; i < ops.length; i++)
      anyMatched |= ops[i].execute(scope, val);
    if (!anyMatched && onOther != null) easy.execute(onOther, scope);
    debug("val=" + val + ", type=" + (val == null? "null" : val.getClass().getName()) + ", yes=" + anyMatched + ", result=" + scope.result());
    // Returns whatever the handlers left as the result, or the value itself if no handler changed
    // it.
    return scope.result();
  }

  /**
   * Overridable source of the tested value; here it evaluates the value action.
   */
  Object getValue(Scope scope) {
    return executeIfAction(value, scope);
  }

  private abstract class OpRunner {

    Action action;

    OpRunner(Action action) { this.action = action;}

    /**
     * Reports whether the check matched, so execute can decide whether to run onOther.
     */
    boolean execute(Scope scope, Object value) {
      if (check(value)) {
        easy.execute(action, scope);
        return true;
      }
      return false;
    }

    abstract boolean check(Object value);
  }
}
