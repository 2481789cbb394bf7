// Stand-in for a callback the app gives the Hiido statistics SDK (it keeps them; no call reaches one here).
package callback;

public interface StatisCallback {
}
