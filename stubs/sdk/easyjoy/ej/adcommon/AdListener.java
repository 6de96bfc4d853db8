// Stand-in for easyjoy.ej.adcommon.AdListener, the ad library's listener base class: not the
// real library; written from this app's callers, which subclass it and call super.
package easyjoy.ej.adcommon;

public class AdListener {
    public void adLoad() {
    }

    public void adError(String msg) {
    }

    public void onRewarded() {
    }

    public void adClose() {
    }
}
