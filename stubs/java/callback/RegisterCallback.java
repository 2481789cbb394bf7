// Stand-in for a callback the app registers with the Hiido statistics SDK (see StatisCallback).
package callback;

public interface RegisterCallback extends StatisCallback {
}
