// Stand-in for the Hiido statistics SDK's listener, through which the SDK asks the app who the user is.
package listener;

public interface OnStatisListener {
    /** The signed-in user's uid, 0 for nobody. */
    long getCurrentUid();
}
