/*
 * Stand-in for okhttp3.b0_2, a class that no okhttp release holds: the no-argument constructor
 * that OrderRequestRunnable calls, nothing more.
 */
package okhttp3;

public class b0_2 {
}
