/*
 * Called with a task when it ends, whether it finished or was cancelled.
 */
package lime.taxi.key.lib.service.asynctask;

public interface OnTaskCompleteListener {
    public void onTaskComplete(BaseTask task);
}
