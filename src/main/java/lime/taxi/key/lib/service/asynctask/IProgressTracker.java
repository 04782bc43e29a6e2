/*
 * Callbacks a task uses to report its progress and its end.
 */
package lime.taxi.key.lib.service.asynctask;

public interface IProgressTracker {

	public void onProgress(String message, int progress);

	public void onComplete();

}
