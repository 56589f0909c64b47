/*
 * Single-method interface for an action that takes and returns nothing.
 */
package playcore;

public interface Invocable {
  void invoke();
}
