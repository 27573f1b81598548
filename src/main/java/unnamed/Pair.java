package unnamed;

/**
 * Generalized pair of like or unlike objects
 *
 */
public final class Pair {
  /**
   * Both fields are public and mutable, and either may be null.
   */
  public Object first = null;
  public Object second = null;

  public Pair(Object obj1, Object obj2) {
    first = obj1;
    second = obj2;
  }
}
