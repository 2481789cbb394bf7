// Part of the vod player library (package playercallback), which no registry serves: a PlayerCallback
// to extend with only the methods one needs.
package playercallback;

public class PlayerCallbackAdapter implements PlayerCallback {
}
