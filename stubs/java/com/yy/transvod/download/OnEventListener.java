// Stand-in for the transvod download manager's event listener, which no registry serves; the stand-in
// manager sends no events.
package com.yy.transvod.download;

public interface OnEventListener {
}
