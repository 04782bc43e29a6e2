/*
 * Declares one callback that takes an x and y coordinate pair.
 */
package lime.taxi.key.lib.ngui.map;

public interface IOnScrollFinish {
    void onScrollFinish(int x, int y);
}
